/*
 * Bridges java.util.Timer ticks to UI-side work: run() picks its target by kind, posting a
 * RefreshRunnable to an OpenVPNClient's handler for kind 0 and, for any other kind, running a
 * VpnTask on a GraphFragment's activity UI thread.
 */
package romz.dev.vpn.activities;

import java.util.TimerTask;


import romz.dev.vpn.fragment.GraphFragment;

import app.tunnel.VpnTask;

public final class ActionTimerTask extends TimerTask {

    public final int kind;

    public final Object target;

    public ActionTimerTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                OpenVPNClient client = (OpenVPNClient) target;
                client.handler.post(new RefreshRunnable(this, 4));
                break;
            }

            default: {
                GraphFragment fragment = (GraphFragment) target;
                // A detached fragment has no activity, so that tick is dropped.
                if (fragment.getActivity() != null) {
                    fragment.getActivity().runOnUiThread(new VpnTask(this, 3));
                }
                break;
            }
        }
    }
}
