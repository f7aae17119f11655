/*
 * Stand-in for net.openvpn.openvpn.ClientAPI_Event of the OpenVPN3 core's Java binding (native,
 * served by no registry): one event of a connection.
 */
package net.openvpn.openvpn;

public class ClientAPI_Event {
    final String name;
    final String info;
    final boolean error;
    final boolean fatal;

    public ClientAPI_Event(String name, String info, boolean error, boolean fatal) {
        this.name = name;
        this.info = info;
        this.error = error;
        this.fatal = fatal;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public boolean getError() {
        return error;
    }

    public boolean getFatal() {
        return fatal;
    }
}
