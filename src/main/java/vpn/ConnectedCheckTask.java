/*
 * Timer task that posts message 99 to the service's UI handler on each run. It posts only while
 * the state's message resource is the connected string and the service has both an active
 * connection and a UI handler.
 */
package vpn;

import com.tpv.plus.R;

import java.util.TimerTask;

import romz.dev.vpn.service.OpenVPNService;

public final class ConnectedCheckTask extends TimerTask {
    public final VpnState state;
    public final OpenVPNService service;

    public ConnectedCheckTask(OpenVPNService service, VpnState state) {
        this.service = service;
        this.state = state;
    }

    @Override
    public final void run() {
        if (this.state.messageResId == R.string.connected && this.service.activeConnection != null && this.service.uiHandler != null) {
            this.service.uiHandler.sendEmptyMessage(99);
        }
    }
}
