/*
 * Receives broadcasts and calls handleAction on the VpnConnection given at construction when the
 * action equals one of two fixed strings. onReceive is synchronized, so one receiver never handles
 * two broadcasts at the same time.
 */
package app.tunnel2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.panda912.muddy.ObfuscatedString;

// ─── Broadcast receiver ──────────────────────────────────────────────────────
// Delegates to VpnConnection.handleAction on match.

public final class ActionReceiver extends BroadcastReceiver {

    /**
     * Set once in the constructor; every matching broadcast is sent to this one connection.
     */
    public final VpnConnection owner;

    public ActionReceiver(VpnConnection tunnel) {
        owner = tunnel;
    }

    @Override
    public final synchronized void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (new ObfuscatedString(new long[]{6198822929516989019L, 6416626699076200536L, -7040968672179457050L, 190512824952611392L}).toString().equals(action)) {
            // The extra defaults to true, so an intent that lacks it is ignored; only an explicit
            // false for this extra triggers handleAction.
            if (!intent.getBooleanExtra(new ObfuscatedString(new long[]{6697293973966391357L, -8599672177942408885L, 6483488926282143222L, -1124709304227425507L, -1500924490508954917L}).toString(), true)) {
                owner.handleAction();
            }
        } else if (new ObfuscatedString(new long[]{-6375291312523942121L, -4589563875251180823L, -778328990690530445L, 8629821156679225399L, 8082830189422296999L}).toString().equals(action)) {
            // The second action triggers handleAction with no extra check.
            owner.handleAction();
        }
    }
}
