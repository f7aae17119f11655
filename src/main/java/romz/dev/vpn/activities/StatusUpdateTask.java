/*
 * Applies one status report to the OpenVPNClient UI, given a message and a state string. After
 * refreshing the start button it does more only when SSH mode or tunnel mode 7, 8 or 9 is set: it
 * shows the message and reacts to three fixed state strings by granting start time, starting or
 * stopping the countdown, toggling controls and moving the progress bar. It then seeds the shared
 * VpnGlobals queues once per process and restarts the one-second traffic timer.
 */
package romz.dev.vpn.activities;

import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import com.panda912.muddy.ObfuscatedString;

import java.util.Timer;

import app.vpn.status.VpnGlobals;

public final class StatusUpdateTask implements Runnable {

    public final OpenVPNClient client;
    public final String message;
    /**
     * Compared by content against three fixed strings, and any other value only resets
     * updateCheckDone; a null state throws NullPointerException at the first comparison.
     */
    public final String state;


    public StatusUpdateTask(OpenVPNClient client, String message, String state) {

        this.client = client;
        this.message = message;
        this.state = state;
    }

    @Override
    public final void run() {

        OpenVPNClient activity = client;
        // The start button is refreshed for every mode; everything after it needs the SSH flag or
        // tunnel mode 7, 8 or 9, so mode 6 without SSH stops here.
        activity.updateStartButton();
        if(activity.settings.isSshMode() || activity.settings.getTunnelMode() == 7
                || activity.settings.getTunnelMode() == 9 || activity.settings.getTunnelMode() == 8){
            activity.statusText.setVisibility(View.VISIBLE);
            activity.statusText.setText(message);

            if (state.equals(new ObfuscatedString(new long[]{-6838757259009472528L, 2199251251917378183L, 3449502401855427065L}).toString())) {
                // A zero totalTime earns a 700000 ms grant (about 11.7 min); e.g. remainingTime 0
                // becomes 700000 and totalTime follows it, after which a repeat of this state adds
                // nothing.
                if (activity.totalTime == 0L) {
                    Toast.makeText(activity, new ObfuscatedString(new long[]{4431960552582439067L, -3096049208808311161L, -2116512680201084582L, -2901167056528410838L, -6283238778338406385L}).toString(), Toast.LENGTH_LONG).show();
                    activity.remainingTime += 700000L;
                    activity.totalTime = activity.remainingTime;
                    activity.updateTimeDisplay();
                }

                // countdownStarted stops a second countdown from starting when this state is
                // reported again.
                if (!activity.countdownStarted) {
                    activity.startCountdown();
                }
                activity.setControlsEnabled(false);
                // updateCheckDone makes the green text, config fetch, toast and 100 progress
                // happen once per arrival in this state; every other branch resets it, so the next
                // arrival runs them again.
                if (!activity.updateCheckDone) {
                    activity.statusText.setTextColor(Color.GREEN);
                    activity.fetchServerConfig();
                    activity.showToast(new ObfuscatedString(new long[]{6528131605259075107L, -1079623630330725925L, 907975374081855014L}).toString());
                    activity.updateProgress(100);
                    activity.updateCheckDone = true;
                }
            } else if (state.equals(new ObfuscatedString(new long[]{967445239518410156L, -4131695441840307118L, 2611633581318863644L}).toString())) {
                // Controls stay disabled in this state too; only the third state re-enables them.
                activity.updateProgress(50);
                activity.updateCheckDone = false;
                activity.setControlsEnabled(false);
            } else if (state.equals(new ObfuscatedString(new long[]{4338755018855406886L, 4682983524033807224L, 2132110739821537145L}).toString())) {
                // The countdown stops here, but remainingTime and totalTime are left untouched.
                if (activity.countdownStarted) {
                    activity.countdownTimer.cancel();
                    activity.countdownStarted = false;
                }
                activity.statusText.setTextColor(Color.RED);
                activity.updateProgress(0);
                activity.updateCheckDone = false;
                activity.setControlsEnabled(true);
            } else {
                activity.updateCheckDone = false;
            }

            // VpnGlobals.active is static, so the 300 zero entries go into pendingA and pendingB
            // only once per process; once it is true nothing more is added.
            if (!VpnGlobals.active) {
                VpnGlobals.active = true;
                int TEST_WINDOW_SIZE = 300;

                for (int i = 0; i < TEST_WINDOW_SIZE; ++i) {
                    VpnGlobals.pendingA.add(0L);
                    VpnGlobals.pendingB.add(0L);
                }
            }

            Timer timer;
            // Each call replaces the previous Timer with one that runs ActionTimerTask kind 0 at
            // once and then every 1000 ms.
            if (activity.trafficTimer != null) activity.trafficTimer.cancel();
            timer = activity.trafficTimer = new Timer();

            // Zero delay and a 1000 ms period; java.util.Timer runs the task on its own background
            // thread, not the UI thread.
            timer.schedule(new ActionTimerTask(activity, 0), 0, 1000);
        }
    }
}
