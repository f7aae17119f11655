/*
 * Routes several unrelated callbacks through one class and dispatches on the int kind fixed at
 * construction. Stop notifications post task 1 (a ServiceTask or a ShanvpnTask) to the matching
 * service's handler, so that work runs on the handler's thread and not on the tunnel's thread.
 * Core callbacks cast target to V2RayManager, forward to its service, and turn success and failure
 * into 0 and -1.
 */
package app.tunnel;

import java.util.ArrayList;

import app.control.ShanvpnTask;
import app.control.V2RayManager;
import app.vpn.status.VpnLogger;
import libv2ray.V2RayVPNServiceSupportsSet;
import romz.dev.vpn.service.SocksHttpService;
import romz.dev.vpn.tunnel.main.ShanvpnService;
import vpn.ServerEntry;
import vpn.ServiceTask;

/**
 * One callback class whose kind picks its job:
 * 4 holds a profile's server list (servers);
 * 5 / 9 stop SocksHttpService / ShanvpnService when their tunnel ends;
 * 6 / 7 take the output lines of ProcessRunner / TunnelLauncher;
 * 8 is the libv2ray core's callback into V2RayManager's host.
 */
public final class TunnelCallback implements StopListener, V2RayVPNServiceSupportsSet {
    public final Object target;
    public final int kind;
    public ArrayList<ServerEntry> servers;

    public TunnelCallback(int kind) {
        this(null, kind);
    }

    public TunnelCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
        // Only kind 4 gets a list; for every other kind servers stays null, and toString prints
        // servers only for kind 4.
        if (kind == 4) {
            this.servers = new ArrayList<>();
        }
    }

    @Override
    public void onStop() {
        // Every other kind ignores onStop; target must be a SocksHttpService for kind 5 and a
        // ShanvpnService for kind 9, or the cast throws.
        if (kind == 5) {
            SocksHttpService service = (SocksHttpService) target;
            service.mainHandler.post(new ServiceTask(service, 1));
        } else if (kind == 9) {
            ShanvpnService service = (ShanvpnService) target;
            service.handler.post(new ShanvpnTask(service, 1));
        }
    }

    /**
     * One line of a tunnel process's output (kinds 6 and 7).
     */
    public void onLine(String line) {
        VpnLogger.logInfo(line);
    }

    // libv2ray callbacks (kind 8)

    @Override
    public long setup(String conf) {
        // The core is up: the host builds its interface now. A failure is reported to the core.
        try {
            ((V2RayManager) target).service.start();
            // 0 tells the core setup succeeded; any exception is logged and becomes -1.
            return 0;
        } catch (Exception e) {
            VpnLogger.logException(e);
            return -1;
        }
    }

    @Override
    public long prepare() {
        return 0;
    }

    @Override
    public long shutdown() {
        ((V2RayManager) target).service.stop();
        return 0;
    }

    @Override
    public boolean protect(long fd) {
        // The core's long descriptor is narrowed to int for protectSocket, and the boolean result
        // goes back to the core unchanged.
        return ((V2RayManager) target).service.protectSocket((int) fd);
    }

    @Override
    public long onEmitStatus(long code, String msg) {
        // The status code is dropped; only the message reaches the log.
        VpnLogger.logInfo(msg);
        return 0;
    }

    @Override
    public String toString() {
        return kind == 4 ? String.valueOf(servers) : super.toString();
    }
}
