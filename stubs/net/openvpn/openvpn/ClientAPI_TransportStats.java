/*
 * Stand-in for net.openvpn.openvpn.ClientAPI_TransportStats of the OpenVPN3 core's Java binding
 * (native, served by no registry): bytes moved by the transport. The stand-in moves none.
 */
package net.openvpn.openvpn;

public class ClientAPI_TransportStats {
    long bytesIn;
    long bytesOut;
    // milliseconds since the last packet came in, -1 if none came
    long lastPacketReceived = -1;

    public ClientAPI_TransportStats() {
    }

    public long getBytesIn() {
        return bytesIn;
    }

    public long getBytesOut() {
        return bytesOut;
    }

    public long getLastPacketReceived() {
        return lastPacketReceived;
    }
}
