package androidx.work.impl.foreground;

import android.net.VpnService;

/**
 * VpnService.Builder setting of API 29+: the VPN is not metered.
 */
public final class a_2 {
    public static void l(VpnService.Builder builder) {
        builder.setMetered(false);
    }
}
