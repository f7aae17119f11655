/*
 * Callback for VPN log entries and state events, and for building configure PendingIntents by id.
 */
package vpn;

import android.app.PendingIntent;

public interface VpnEventListener {
    void log(LogEntry logItem);

    void event(VpnState vpnState);

    PendingIntent get_configure_intent(int configureId);
}
