/*
 * Stand-in for net.openvpn.openvpn.ClientAPI_Config of the OpenVPN3 core's Java binding (native
 * libovpncli.so, served by no registry): the profile text and the overrides a connection uses.
 */
package net.openvpn.openvpn;

public class ClientAPI_Config {
    String content = "";
    String serverOverride = "";
    String proxyHost = "";
    String proxyPort = "";

    public ClientAPI_Config() {
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setServerOverride(String serverOverride) {
        this.serverOverride = serverOverride;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public void setProxyPort(String proxyPort) {
        this.proxyPort = proxyPort;
    }
}
