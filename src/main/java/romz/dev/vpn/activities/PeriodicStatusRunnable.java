/*
 * Runnable posted on OpenVPNClient's UI handler, doing one of three jobs by action code. Kind 0
 * refreshes stats and reposts itself every 1000 ms, kind 1 resets the UI when no session is
 * active, and any other kind closes the activity unless its state is IDLE.
 */
package romz.dev.vpn.activities;

import android.os.Handler;

public final class PeriodicStatusRunnable implements Runnable {

    public final int action;
    public final OpenVPNClient client;

    public PeriodicStatusRunnable(OpenVPNClient client, int action) {
        this.action = action;
        this.client = client;
    }

    @Override
    public final void run() {
        int action = this.action;
        OpenVPNClient client = this.client;
        switch (action) {
            case 0:
                client.updateStats();
                Handler handler = client.uiHandler;
                PeriodicStatusRunnable refreshTask = client.refreshTask;
                // Removing pending posts first keeps a single one-second loop even if this runs
                // twice; it reposts client.refreshTask, not this object, so the loop continues
                // only while that field holds a kind-0 runnable.
                handler.removeCallbacks(refreshTask);
                handler.postDelayed(refreshTask, 1000L);
                break;
            case 1:
                if (!client.is_active()) {
                    client.updateUi(65536, null, false);
                }
                break;
            default:
                // Any kind besides 0 and 1 finishes the activity for every state except IDLE.
                if (client.currentState != ConnectionState.IDLE) {
                    client.finish();
                }
                break;
        }
    }
}
