package android.support.v4.media;

import romz.dev.vpn.activities.ConnectionState;
import romz.dev.vpn.activities.OpenVPNClient;

/**
 * Kind 1: runs when the main screen's warning dialog closes. A connection that completed while
 * the warning showed replaced pendingState; the finish deferred then happens now.
 */
public final class j_2 implements Runnable {
    public final Object a;

    public j_2(Object a, Object b, int kind) {
        this.a = a;
    }

    @Override
    public void run() {
        OpenVPNClient client = (OpenVPNClient) a;
        ConnectionState state = client.pendingState;
        client.pendingState = ConnectionState.IDLE;
        if (state != ConnectionState.WARNING_SHOWN && state != ConnectionState.IDLE) {
            client.finish();
        }
    }
}
