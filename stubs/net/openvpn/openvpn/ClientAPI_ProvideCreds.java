/*
 * Stand-in for net.openvpn.openvpn.ClientAPI_ProvideCreds of the OpenVPN3 core's Java binding
 * (native, served by no registry): the login a connection is given. The stand-in core keeps only the
 * user name (connection_info reports it).
 */
package net.openvpn.openvpn;

public class ClientAPI_ProvideCreds {
    String username = "";

    public ClientAPI_ProvideCreds() {
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Ignores the password; the binding stores it.
     */
    public void setPassword(String password) {
    }

    public void setResponse(String response) {
    }
}
