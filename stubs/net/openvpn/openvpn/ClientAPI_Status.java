/*
 * Stand-in for net.openvpn.openvpn.ClientAPI_Status of the OpenVPN3 core's Java binding (native,
 * served by no registry): how a connection ended.
 */
package net.openvpn.openvpn;

public class ClientAPI_Status {
    final boolean error;
    final String message;

    public ClientAPI_Status(boolean error, String message) {
        this.error = error;
        this.message = message;
    }

    public boolean getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
