/*
 * Relays two broadcast actions into the app's local broadcast bus. Each recognised action is
 * re-sent through LocalBroadcastManager as a bare ShanvpnService status or notify intent, with no
 * extras. Intents with no action or any other action are dropped.
 */
package romz.dev.vpn.tunnel.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.panda912.muddy.ObfuscatedString;

import java.util.Objects;

/**
 * Listen for broadcast intents
 */
public class MainReceiver extends BroadcastReceiver {
    static {
        new ObfuscatedString(new long[]{3393659901957239466L, 2213687780896928484L, -2276580751515366427L, -981202767286545000L}).toString();
        new ObfuscatedString(new long[]{5421535286988001370L, 7808818928965902879L, -3565746980608198043L, 7829563124117960271L}).toString();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // A missing action returns at once, so the equals comparisons below never see null.
        if(Objects.isNull(action))
            return;

        if (action.equals(new ObfuscatedString(new long[]{1714607992580839843L, -1927404616343128828L,
                -2264463513891837251L, -1425300197731921093L}).toString())) {
            // The forwarded intent carries only the action; nothing from the incoming intent is
            // copied.
            final Intent statusIntent = new Intent(ShanvpnService.ACTION_STATUS);
            LocalBroadcastManager.getInstance(context).sendBroadcast(statusIntent);
        } else if (action.equals(new ObfuscatedString(new long[]{6444737229858284916L,
                5506019326050968587L, -6822422324205013876L, 4432234562283319578L}).toString())) {
            final Intent notifyIntent = new Intent(ShanvpnService.ACTION_NOTIFY);
            LocalBroadcastManager.getInstance(context).sendBroadcast(notifyIntent);
        }
    }
}
