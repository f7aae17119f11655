/*
 * Rebuilds a TunnelVpnSettings from a Parcel field by field. Booleans travel as ints, and any
 * nonzero int reads as true. A string array written as null comes back as null.
 */
package romz.dev.vpn.core.tunnelutils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator of TunnelVpnSettings, reading in writeToParcel's order.
 */
public final class TunnelVpnSettingsCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel in) {
        // The reads must match the writer's order exactly: swapping two reads shifts every later
        // field and silently misassigns values.
        TunnelVpnSettings settings = new TunnelVpnSettings();
        settings.server = in.readString();
        settings.ipv6Enabled = in.readInt() != 0;
        settings.bypassLan = in.readInt() != 0;
        settings.allowedApps = in.createStringArray();
        settings.dnsServer = in.readString();
        settings.routes = in.createStringArray();
        settings.allowDns = in.readInt() != 0;
        settings.excludedRoutes = in.createStringArray();
        settings.allowIpv4 = in.readInt() != 0;
        settings.notifyOnError = in.readInt() != 0;
        settings.autoReconnect = in.readInt() != 0;
        return settings;
    }

    @Override
    public Object[] newArray(int size) {
        // Uses the concrete element type so that typed arrays can be filled.
        return new TunnelVpnSettings[size];
    }
}
