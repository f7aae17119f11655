/*
 * Stand-in for net.openvpn.openvpn.ClientAPI_ServerEntry of the OpenVPN3 core's Java binding
 * (native, served by no registry): one server of an evaluated profile.
 */
package net.openvpn.openvpn;

public class ClientAPI_ServerEntry {
    String server = "";
    String friendlyName = "";

    public ClientAPI_ServerEntry() {
    }

    public String getServer() {
        return server;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
