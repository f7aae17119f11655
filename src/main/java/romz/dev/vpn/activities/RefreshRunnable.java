/*
 * One Runnable class serves two jobs chosen by kind, and the type of target depends on kind. run
 * casts target without checking, so a mismatched pair throws ClassCastException. Any other kind
 * does nothing.
 */
package romz.dev.vpn.activities;

import android.content.Intent;

import app.control.V2RayManager;

import com.panda912.muddy.ObfuscatedString;

import romz.dev.vpn.tunnel.LifeProxy;

/**
 * Kind 4: the main screen's one-second tick (target: ActionTimerTask of the OpenVPNClient),
 * refreshing its traffic and time labels. Kind 7: LifeProxy's restart request, which measures the
 * core's delay and broadcasts it like LifeServiceTask action 0.
 */
public final class RefreshRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public RefreshRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Kind 4 reaches the screen through the timer task's own target field.
        if (kind == 4) {
            ((OpenVPNClient) ((ActionTimerTask) target).target).updateStats();
        } else if (kind == 7) {
            LifeProxy service = (LifeProxy) target;
            Intent intent = new Intent(new ObfuscatedString(new long[]{7750168027171714096L, 5070369224273269874L, 675286841116777170L, 777003861560427470L, 8572468762401313535L}).toString());
            long delay;
            // A failed measurement becomes -1 instead of stopping the broadcast, so listeners
            // always get a value.
            try {
                delay = V2RayManager.getInstance().v2rayPoint.measureDelay();
            } catch (Exception ex) {
                delay = -1L;
            }
            // The delay travels as a decimal string, e.g. a delay of 250 becomes "250" and a
            // failure "-1".
            intent.putExtra(new ObfuscatedString(new long[]{3015923114094073793L, 947202362046674084L}).toString(), String.valueOf(delay));
            service.sendBroadcast(intent);
        }
    }
}
