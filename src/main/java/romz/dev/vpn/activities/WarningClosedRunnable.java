/*
 * Reads and resets the client's pendingState in one step, so each closing of the warning acts on
 * that state at most once.
 */
package romz.dev.vpn.activities;

/**
 * Runs when the main screen's warning dialog closes. A connection that completed while the
 * warning showed replaced pendingState; the finish deferred then happens now.
 */
public final class WarningClosedRunnable implements Runnable {
    public final OpenVPNClient client;

    public WarningClosedRunnable(OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        ConnectionState state = client.pendingState;
        client.pendingState = ConnectionState.IDLE;
        // WARNING_SHOWN or IDLE means nothing replaced the state, so the screen stays open; any
        // other state finishes it.
        if (state != ConnectionState.WARNING_SHOWN && state != ConnectionState.IDLE) {
            client.finish();
        }
    }
}
