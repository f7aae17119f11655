/*
 * Translates two incoming broadcast actions into in-process LocalBroadcastManager broadcasts of
 * SocksHttpService.ACTION_STOP and ACTION_STATUS, so local receivers of those actions can react. A
 * null action or any other action does nothing.
 */
package romz.dev.vpn.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.panda912.muddy.ObfuscatedString;

import romz.dev.vpn.service.SocksHttpService;

public class MainReceiver extends BroadcastReceiver {
    // Decoded once at class load; the values are not kept.
    static {
        new ObfuscatedString(new long[]{167263774249975227L, 8744413289184321955L, 356375701599408608L, -2844902920521444528L}).toString();
        new ObfuscatedString(new long[]{-6511225692652850808L, -7028136379974425488L, 3420833037815268659L, -6831862329311595897L}).toString();
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        // The expected action strings are rebuilt from their long arrays on every call and
        // compared with equals, so matching is exact and case-sensitive.
        if (action.equals(new ObfuscatedString(new long[]{-2644653279951448033L, 751924016899006133L, -216703077256155338L, -2460287966268662483L}).toString())) {
            Intent stopIntent = new Intent(SocksHttpService.ACTION_STOP);
            // The relayed intent carries only the action; extras of the incoming intent are not
            // copied.
            LocalBroadcastManager.getInstance(context).sendBroadcast(stopIntent);
        } else if (action.equals(new ObfuscatedString(new long[]{-3039846262536293422L, 3367428115171815508L, 2482785998809101945L, 2673453060671028125L}).toString())) {
            Intent statusIntent = new Intent(SocksHttpService.ACTION_STATUS);
            LocalBroadcastManager.getInstance(context).sendBroadcast(statusIntent);
        }
    }
}
