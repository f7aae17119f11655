/*
 * Mutable holder for byte and packet counts in each direction: bytes as long, packets as int.
 */
package vpn;

public final class TrafficStats2 {
    public long bytesIn;
    public long bytesOut;
    public int packetsIn;
    public int packetsOut;
}
