/*
 * Stand-in for net.openvpn.openvpn.OpenVPNClientThread of the OpenVPN3 core's Java binding (native,
 * served by no registry): runs a ClientAPI_OpenVPNClient session on its own thread and passes its
 * events, log lines and end to an EventReceiver. The stand-in session makes no tunnel, so it never
 * asks for a TunBuilder.
 */
package net.openvpn.openvpn;

public class OpenVPNClientThread extends ClientAPI_OpenVPNClient implements Runnable {

    public interface EventReceiver {
        void event(ClientAPI_Event e);

        void log(ClientAPI_LogInfo l);

        void done(ClientAPI_Status s);

        TunBuilder tun_builder_new();
    }

    public interface TunBuilder {
        boolean tun_builder_set_remote_address(String address, boolean ipv6);

        boolean tun_builder_add_address(String address, int prefix_length, String gateway, boolean ipv6, boolean net30);

        boolean tun_builder_reroute_gw(boolean ipv4, boolean ipv6, long flags);

        boolean tun_builder_add_route(String address, int prefix_length, boolean ipv6);

        boolean tun_builder_exclude_route(String address, int prefix_length, boolean ipv6);

        boolean tun_builder_add_dns_server(String address, boolean ipv6);

        boolean tun_builder_add_search_domain(String domain);

        boolean tun_builder_set_mtu(int mtu);

        boolean tun_builder_set_session_name(String name);

        int tun_builder_establish();

        void tun_builder_teardown(boolean disconnect);
    }

    volatile EventReceiver receiver;
    Thread thread;

    public OpenVPNClientThread() {
    }

    public void connect(EventReceiver receiver) {
        this.receiver = receiver;
        thread = new Thread(this, "OpenVPNClientThread");
        thread.start();
    }

    @Override
    public void run() {
        ClientAPI_Status status = connect();
        EventReceiver r = receiver;
        if (r != null) {
            r.done(status);
        }
    }

    @Override
    public void event(ClientAPI_Event event) {
        EventReceiver r = receiver;
        if (r != null) {
            r.event(event);
        }
    }

    @Override
    public void log(ClientAPI_LogInfo logInfo) {
        EventReceiver r = receiver;
        if (r != null) {
            r.log(logInfo);
        }
    }
}
