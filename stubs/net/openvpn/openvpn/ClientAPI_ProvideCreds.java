/*
 * Stand-in for net.openvpn.openvpn.ClientAPI_ProvideCreds of the OpenVPN3 core's Java binding
 * (native, served by no registry): the login a connection is given.
 */
package net.openvpn.openvpn;

public class ClientAPI_ProvideCreds {
    String username = "";
    String password = "";
    String response = "";

    public ClientAPI_ProvideCreds() {
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
