/*
 * Service-side hooks a tunnel needs: a session name, the host VpnService, a new interface Builder
 * and an error log.
 */
package app.tunnel;

import android.net.VpnService;

/**
 * What TunnelEngine needs from the service it runs in.
 */
public interface TunnelDelegate {
    String getAppName();

    VpnService getService();

    VpnService.Builder createBuilder();

    void logError(String msg);
}
