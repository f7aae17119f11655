/*
 * Stand-in for net.openvpn.openvpn.ClientAPI_ServerEntryVector of the OpenVPN3 core's Java binding
 * (native, served by no registry): the server list of an evaluated profile.
 */
package net.openvpn.openvpn;

import java.util.ArrayList;

public class ClientAPI_ServerEntryVector {
    final ArrayList<ClientAPI_ServerEntry> entries = new ArrayList<>();

    public ClientAPI_ServerEntryVector() {
    }

    public int size() {
        return entries.size();
    }

    public ClientAPI_ServerEntry get(int i) {
        return entries.get(i);
    }
}
