/*
 * Carries a tunnel configuration through an intent extra as a Parcelable; TunnelVpnService reads
 * it in onStartCommand and passes most of its fields to TunnelEngine.startTunnel.
 */
package romz.dev.vpn.core.tunnelutils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * CREATOR (TunnelVpnSettingsCreator) must read fields in exactly the order writeToParcel writes them.
 */
public class TunnelVpnSettings implements Parcelable {
    public static final Creator<TunnelVpnSettings> CREATOR = new TunnelVpnSettingsCreator();
    public String server;
    public String dnsServer;
    public String[] routes;
    /**
     * A null allowedApps makes TunnelVpnService refuse to start, whereas routes and excludedRoutes
     * are passed on without checks.
     */
    public String[] allowedApps;
    public String[] excludedRoutes;
    public boolean allowIpv4;
    public boolean allowDns;
    public boolean ipv6Enabled;
    public boolean notifyOnError;
    public boolean autoReconnect;
    public boolean bypassLan;
    // Values hidden from logged messages (TunnelController.logError). Not parcelled.
    public String[] maskedValues = new String[0];

    /**
     * 0 declares that no file descriptors are among the parcelled contents.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.server);
        // Each boolean is written as an int, 1 for true and 0 for false.
        dest.writeInt(this.ipv6Enabled ? 1 : 0);
        dest.writeInt(this.bypassLan ? 1 : 0);
        dest.writeStringArray(this.allowedApps);
        dest.writeString(this.dnsServer);
        dest.writeStringArray(this.routes);
        dest.writeInt(this.allowDns ? 1 : 0);
        dest.writeStringArray(this.excludedRoutes);
        dest.writeInt(this.allowIpv4 ? 1 : 0);
        dest.writeInt(this.notifyOnError ? 1 : 0);
        dest.writeInt(this.autoReconnect ? 1 : 0);
    }
}
