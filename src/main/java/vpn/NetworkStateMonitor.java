/*
 * Tracks device connectivity for the VPN service by counting connected or connecting Wi-Fi and
 * mobile networks, comparing each new count with the one saved last time. updateNetworkState turns
 * a drop to zero networks into a pause and a return from zero into a resume. Other changes in
 * network type become a reconnect, driven through the service's management object and paused flag.
 * Both exits update lastCounts, so each call compares against the previous call's result.
 */
package vpn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import com.panda912.muddy.ObfuscatedString;

import network.NetworkCounts;
import network.NetworkMonitorBase;

import romz.dev.vpn.service.OpenVPNService;

public final class NetworkStateMonitor extends NetworkMonitorBase {
    public NetworkCounts lastCounts;
    public final OpenVPNService service;

    public NetworkStateMonitor(OpenVPNService openVPNService, Context context) {
        this.service = openVPNService;
        this.listener = null;
        this.context = context;
        new ObfuscatedString(new long[]{5192127746726395148L, -2512889034466982859L, -6471750088066802587L, -6383883851032977822L}).toString();
        // Seeding lastCounts here gives the first updateNetworkState call the connectivity at
        // construction time as its baseline.
        this.lastCounts = getNetworkCounts();
    }

    // Pauses the VPN when all networks are lost, resumes it when one returns, reconnects on other changes.
    public final void updateNetworkState() {
        NetworkCounts currentCounts = getNetworkCounts();
        NetworkCounts networkCounts = this.lastCounts;
        networkCounts.getClass();

        int wifiCount = networkCounts.wifiCount;
        // Example: going from Wi-Fi 1, mobile 0 to Wi-Fi 1, mobile 1 keeps Wi-Fi above zero, so it
        // ends here with no action. Identical counts also end here.
        if ((wifiCount > 0 && currentCounts.wifiCount > 0) || (wifiCount == currentCounts.wifiCount && networkCounts.mobileCount == currentCounts.mobileCount)) {
            this.lastCounts = currentCounts;
            return;
        }
        // When this preference is true, a resume additionally needs the service's resumeAllowed
        // flag.
        boolean resumeRestricted = this.service.prefs.get_boolean(new ObfuscatedString(new long[]{-6280009692909692531L, -2993752865777165376L, -7103799850710059450L, 1543937743700083712L, -6995461726383591637L}).toString(), false);
        boolean wasConnected = this.lastCounts.wifiCount > 0 || this.lastCounts.mobileCount > 0;
        boolean isConnected = currentCounts.wifiCount > 0 || currentCounts.mobileCount > 0;
        if (wasConnected && !isConnected) {
            // A pause is sent only when the service is connected and not already paused, so
            // repeated losses send no second pause.
            if (!this.service.paused && this.service.connected) {
                this.service.paused = true;
                this.service.management.pause(new ObfuscatedString(new long[]{-3931866503675555959L}).toString());
            }
        } else if (!wasConnected && isConnected) {
            if (this.service.paused && this.service.connected && (!resumeRestricted || this.service.resumeAllowed)) {
                this.service.paused = false;
                this.service.management.resume();
            }
        } else if (this.service.connected && !this.service.paused) {
            // Example: going from Wi-Fi 1, mobile 0 to Wi-Fi 0, mobile 1 is neither a loss nor a
            // return, so a connected, unpaused service reconnects.
            this.service.management.reconnect(1);
        }
        this.lastCounts = currentCounts;
    }

    /**
     * Only networks whose NetworkInfo is non-null and connected or connecting are counted. Types
     * other than Wi-Fi and mobile add to neither count.
     */
    public final NetworkCounts getNetworkCounts() {
        ConnectivityManager manager = getConnectivityManager();
        NetworkCounts networkCounts = new NetworkCounts();
        networkCounts.mobileCount = 0;
        networkCounts.wifiCount = 0;
        Network[] allNetworks = manager.getAllNetworks();
        int length = allNetworks.length;
        int i = 0;
        while (i < length) {
            NetworkInfo networkInfo = manager.getNetworkInfo(allNetworks[i]);
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                networkCounts.wifiCount = networkCounts.wifiCount + (networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0);
                networkCounts.mobileCount = networkCounts.mobileCount + (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE ? 1 : 0);
            }
            i++;
        }
        return networkCounts;
    }
}
