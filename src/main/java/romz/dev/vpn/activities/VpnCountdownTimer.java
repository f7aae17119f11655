/*
 * CountDownTimer with two uses chosen by action code. Kind 0 is the add-time cooldown: each tick
 * disables addTimeButton and shows the seconds left, and the finish re-enables it. Any other kind
 * is the session countdown: each tick stores and persists remainingTime and refreshes the display,
 * and the finish zeroes totalTime, disconnects, broadcasts ACTION_STATUS and shows a toast.
 */
package romz.dev.vpn.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.panda912.muddy.ObfuscatedString;

import java.util.Locale;

import romz.dev.vpn.tunnel.main.ShanvpnService;

public final class VpnCountdownTimer extends CountDownTimer {
    
    public final int action;
    public final OpenVPNClient client;

    public VpnCountdownTimer(OpenVPNClient client, long millisInFuture, int action) {
        // The tick interval is fixed at 1000 ms; the length comes from the caller, e.g. 10000 ms
        // for the add-time cooldown.
        super(millisInFuture, 1000);
        this.action = action;
        this.client = client;
    }

    @Override
    public final void onFinish() {
        OpenVPNClient client = this.client;

        switch (this.action) {
            case 0:
                // The label is reset because onTick left the seconds text on the button.
                client.addTimeButton.setEnabled(true);
                client.addTimeButton.setText(new ObfuscatedString(new long[]{-2993372521735097174L, 7989504523977082592L}).toString());
                break;
            default:
                // countdownStarted is cleared so StatusUpdateTask or RewardEarnedListener can
                // start a fresh countdown.
                client.countdownStarted = false;
                client.countdownTimer.cancel();
                client.countdownStarted = false;

                // With totalTime at zero, the next matching state in StatusUpdateTask grants the
                // 700000 ms again.
                client.totalTime = 0L;
                client.disconnect();

                // The same local ACTION_STATUS broadcast that the connect button sends while a
                // session is active.
                Intent intent = new Intent(ShanvpnService.ACTION_STATUS);
                LocalBroadcastManager.getInstance(client).sendBroadcast(intent);
                Toast.makeText(client, new ObfuscatedString(new long[]{-2957867608061390947L, 4000976562372397743L, -8996805936585674063L, 2904806399911021676L, -3324771992646977146L, 7802407709184521880L, 1764159015550325951L}).toString(), Toast.LENGTH_LONG).show();
                return;
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        OpenVPNClient client = this.client;

        switch (this.action) {

            case 0:
                client.elapsedOffset = millisUntilFinished;
                client.addTimeButton.setEnabled(false);

                // e.g. 7400 ms left gives 7400 / 1000 = 7 and 7 % 60 = 7 seconds; at 0 seconds the
                // text update is skipped and the previous label stays.
                int seconds = (int) (client.elapsedOffset / 1000) % 60;
                if (seconds > 0) {
                    String secondsOfTimeLeft = String.format(Locale.getDefault(), new ObfuscatedString(new long[]{-4306842632901725716L, 263537267132549328L}).toString(), seconds);
                    client.addTimeButton.setText(new ObfuscatedString(new long[]{2582822465677896733L, -6274190086939545428L, -4460172578456240601L}).toString() + secondsOfTimeLeft);
                }
                break;
            default:
                // remainingTime is saved on every tick, so the stored copy lags the live value by
                // at most one 1000 ms tick.
                client. remainingTime = millisUntilFinished;
                SharedPreferences prefs = client. getSharedPreferences(new ObfuscatedString(new long[]{5948445656193923821L, 3816792213373296058L}).toString(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong(new ObfuscatedString(new long[]{-161994991100925404L, -1652971333037369490L, 5682355100668889034L}).toString(), client.remainingTime);
                editor.apply();
                client.updateTimeDisplay();
                break;
        }
    }
}
