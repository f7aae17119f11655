/*
 * Stand-in for net.openvpn.openvpn.ClientAPI_LogInfo of the OpenVPN3 core's Java binding (native,
 * served by no registry): one log line of a connection.
 */
package net.openvpn.openvpn;

public class ClientAPI_LogInfo {
    final String text;

    public ClientAPI_LogInfo(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
