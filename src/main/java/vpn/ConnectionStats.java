/*
 * Plain holder with no logic; users read and write its fields directly.
 */
package vpn;

/**
 * Traffic of the current connection: seconds since the last packet came in (-1 none), seconds
 * connected and bytes each way.
 */
public final class ConnectionStats {
    public int lastPacketReceived;
    public int duration;
    public long bytesIn;
    public long bytesOut;
}
