/*
 * Turns stored tunnel options into an Android tun interface and keeps a thread reading from it.
 * startTunnel only records the options and wakes the controller's worker; the worker later calls
 * start, which configures the Builder from those fields plus its own arguments. stop and the
 * forwarding thread share the stopped flag, tun and the controller's connectLatch, so an end on
 * either side releases the waiting worker. restart depends on the fields that start left behind,
 * because it replays them through startTunnel.
 */
package app.tunnel;

import android.net.IpPrefix;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.CountDownLatch;

/**
 * The tun interface of TunnelVpnService. startTunnel keeps the options and starts the controller's
 * worker (VpnTask 0); the worker's start builds and establishes the interface and runs the
 * forwarding thread, then waits on the controller's latch until stop or an ended forwarder
 * releases it. Instances are the monitors callers synchronize on.
 */
public final class TunnelEngine {

    public static TunnelEngine instance;

    public final TunnelController controller;
    public ParcelFileDescriptor tun;
    public Thread forwarder;
    /**
     * It starts true, so an engine whose start never ran counts as stopped. It is volatile because
     * stop writes it from a different thread than the one forward runs on.
     */
    public volatile boolean stopped = true;

    // Options of the last startTunnel and start, kept for restart.
    public boolean ipv6Enabled;
    public String[] allowedApps;
    public String[] routes;
    public boolean allowIpv4;
    public boolean allowDns;
    public String[] excludedRoutes;
    public boolean notifyOnError;
    public boolean autoReconnect;

    public TunnelEngine(TunnelController controller) {
        this.controller = controller;
    }

    public boolean startTunnel(boolean ipv6Enabled, String[] allowedApps, String[] routes, boolean allowIpv4,
                               boolean allowDns, String[] excludedRoutes, boolean notifyOnError, boolean autoReconnect) {
        this.ipv6Enabled = ipv6Enabled;
        this.allowedApps = allowedApps;
        this.routes = routes;
        this.allowIpv4 = allowIpv4;
        this.allowDns = allowDns;
        this.excludedRoutes = excludedRoutes;
        this.notifyOnError = notifyOnError;
        this.autoReconnect = autoReconnect;
        // Nothing is built yet, so the true result says nothing about success; the interface
        // appears only when the worker calls start.
        controller.startThread();
        return true;
    }

    /**
     * Builds and establishes the interface and starts forwarding to server. False when the system
     * gives no interface (no VPN consent).
     */
    public boolean start(String server, String[] allowedApps, boolean ipv6Enabled, String dnsServer, boolean bypassLan)
            throws Exception {
        // start overwrites these two stored options with its arguments, so a later restart replays
        // these values and not the ones startTunnel received.
        this.allowedApps = allowedApps;
        this.ipv6Enabled = ipv6Enabled;

        VpnService.Builder builder = controller.createBuilder();
        builder.setSession(controller.getAppName());
        if (allowIpv4) {
            builder.addAddress("10.8.0.2", 32);
            if (routes == null || routes.length == 0) {
                builder.addRoute("0.0.0.0", 0);
            }
        }
        // IPv6, when enabled, always gets the full ::/0 route, whatever routes holds.
        if (ipv6Enabled) {
            builder.addAddress("fd00:8::2", 128);
            builder.addRoute("::", 0);
        }
        if (routes != null) {
            // Each entry is CIDR text. An entry without a slash becomes a host route: /32, or /128
            // when it contains a colon.
            for (String route : routes) {
                builder.addRoute(prefixAddress(route), prefixLength(route));
            }
        }
        // A DNS server is added only when allowDns is on and a server was passed.
        if (allowDns && dnsServer != null) {
            builder.addDnsServer(dnsServer);
        }
        // allowedApps must not be null. Allowed and disallowed applications cannot be mixed on one
        // Builder, hence the either/or.
        if (allowedApps.length > 0) {
            for (String app : allowedApps) {
                builder.addAllowedApplication(app);
            }
        } else {
            // The app's own sockets (the SSH connection the tunnel rides on) stay outside it.
            builder.addDisallowedApplication(controller.getService().getPackageName());
        }
        // excludeRoute and the public IpPrefix constructor exist only from API 33, so older
        // systems silently skip excludedRoutes and bypassLan.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (excludedRoutes != null) {
                for (String route : excludedRoutes) {
                    // getByName parses a literal address without a lookup; a host name here would
                    // be resolved through DNS.
                    builder.excludeRoute(new IpPrefix(InetAddress.getByName(prefixAddress(route)), prefixLength(route)));
                }
            }
            if (bypassLan) {
                // The three private IPv4 ranges, so LAN traffic stays outside the tunnel.
                for (String route : new String[]{"10.0.0.0/8", "172.16.0.0/12", "192.168.0.0/16"}) {
                    builder.excludeRoute(new IpPrefix(InetAddress.getByName(prefixAddress(route)), prefixLength(route)));
                }
            }
        }
        // On null, tun and forwarder stay unset and stopped stays true, so a later stop has
        // nothing to close.
        ParcelFileDescriptor fd = builder.establish();
        if (fd == null) {
            return false;
        }
        tun = fd;
        // stopped is cleared before the thread starts, so the loop in forward does not exit at
        // once.
        stopped = false;
        forwarder = new Thread(this::forward, "TunnelEngine");
        forwarder.start();
        return true;
    }

    public void restart() {
        // stop first closes the old interface and releases the latch; startTunnel then wakes the
        // worker again with the stored options.
        stop();
        startTunnel(ipv6Enabled, allowedApps, routes, allowIpv4, allowDns, excludedRoutes, notifyOnError, autoReconnect);
    }

    /**
     * Ends forwarding, closes the interface and releases a worker waiting on the latch.
     */
    public void stop() {
        // Set first, so forward, once woken, treats the end as deliberate and neither logs an
        // error nor counts the latch down itself.
        stopped = true;
        Thread thread = forwarder;
        if (thread != null) {
            // The interrupt wakes forward from its 100 ms sleep between empty reads; closing tun
            // below makes its next read fail.
            thread.interrupt();
            forwarder = null;
        }
        ParcelFileDescriptor fd = tun;
        if (fd != null) {
            try {
                fd.close();
            } catch (IOException ignored) {
            }
            tun = null;
        }
        // Counting down releases the worker waiting after start. A latch already at zero is
        // unaffected, so this is harmless after forward has released it.
        CountDownLatch latch = controller.connectLatch;
        if (latch != null) {
            latch.countDown();
        }
    }

    /**
     * Stand-in for packet forwarding: a real tun2socks would feed the IP packets read here through
     * a TCP/IP stack and carry each connection over the SOCKS server at server. No such stack is
     * available to this build, so the packets are read and dropped. When the interface fails, the
     * worker is released (and restarted when autoReconnect is set).
     */
    private void forward() {
        // The descriptor is captured once; once stop closes it, reads on this stream fail and end
        // the loop.
        ParcelFileDescriptor fd = tun;
        FileInputStream in = new FileInputStream(fd.getFileDescriptor());
        byte[] packet = new byte[32767];
        try {
            while (!stopped) {
                int n = in.read(packet);
                // -1 means end of file and leaves the loop without an exception.
                if (n < 0) {
                    break;
                }
                // The interface is non-blocking: 0 means no packet is waiting.
                if (n == 0) {
                    Thread.sleep(100L);
                }
            }
        } catch (IOException e) {
            // Read errors during a deliberate stop are expected and go unreported.
            if (!stopped && notifyOnError) {
                controller.logError("Tunnel interface failed: " + e.getMessage());
            }
        } catch (InterruptedException ignored) {
        }
        // Only an unplanned end (stopped still false) releases the worker here, because stop has
        // already done so for a planned one; with autoReconnect the controller's stopping flag is
        // set first.
        if (!stopped) {
            if (autoReconnect) {
                controller.stopping.set(true);
            }
            CountDownLatch latch = controller.connectLatch;
            if (latch != null) {
                latch.countDown();
            }
        }
    }

    private static String prefixAddress(String route) {
        int slash = route.indexOf('/');
        return slash < 0 ? route : route.substring(0, slash);
    }

    private static int prefixLength(String route) {
        int slash = route.indexOf('/');
        if (slash >= 0) {
            return Integer.parseInt(route.substring(slash + 1));
        }
        return route.indexOf(':') >= 0 ? 128 : 32;
    }
}
