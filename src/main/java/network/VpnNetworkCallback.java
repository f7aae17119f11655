/*
 * Forwards both network gain and loss to the owning service's logNetworkInfo, with kind choosing
 * which service type target is cast to.
 */
package network;

import android.net.ConnectivityManager;
import android.net.Network;

import romz.dev.vpn.service.SocksHttpService;
import romz.dev.vpn.tunnel.main.ShanvpnService;

/**
 * Default-network callback of the tunnel services: kind 1 SocksHttpService, kind 2
 * ShanvpnService. Each change of the default network is written to the log.
 */
public final class VpnNetworkCallback extends ConnectivityManager.NetworkCallback {

    public final Object target;
    public final int kind;

    public VpnNetworkCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onAvailable(Network network) {
        logNetworkInfo();
    }

    @Override
    public final void onLost(Network network) {
        logNetworkInfo();
    }

    private void logNetworkInfo() {
        // Any kind other than 1 is treated as ShanvpnService, so target must match kind or the
        // cast throws ClassCastException.
        if (kind == 1) {
            ((SocksHttpService) target).logNetworkInfo();
        } else {
            ((ShanvpnService) target).logNetworkInfo();
        }
    }
}
