/*
 * Stand-in for net.openvpn.openvpn.ClientAPI_ConnectionInfo of the OpenVPN3 core's Java binding
 * (native, served by no registry): what the client knows about its connection; empty when unknown.
 */
package net.openvpn.openvpn;

public class ClientAPI_ConnectionInfo {
    /**
     * connect() never sets the VPN or client addresses here, so they stay empty; a live OpenVPN 3
     * session reports them.
     */
    String vpnIp4 = "";
    String vpnIp6 = "";
    String user = "";
    String clientIp = "";
    String serverHost = "";
    String serverIp = "";
    String serverPort = "";
    String serverProto = "";

    public ClientAPI_ConnectionInfo() {
    }

    public String getVpnIp4() {
        return vpnIp4;
    }

    public String getVpnIp6() {
        return vpnIp6;
    }

    public String getUser() {
        return user;
    }

    public String getClientIp() {
        return clientIp;
    }

    public String getServerHost() {
        return serverHost;
    }

    public String getServerIp() {
        return serverIp;
    }

    public String getServerPort() {
        return serverPort;
    }

    public String getServerProto() {
        return serverProto;
    }
}
