/*
 * One BroadcastReceiver class serves three owners, picked by kind. Kind 0 refreshes an
 * OpenVPNClient's start button on one matching action. Kind 2 handles SocksHttpService status and
 * stop actions, and any other kind handles ShanvpnService notify and status actions. An intent
 * without an action is ignored in every branch. SocksHttpService status and ShanvpnService notify
 * work run on a new thread, while SocksHttpService stop and ShanvpnService status are posted to
 * that service's handler.
 */
package romz.dev.vpn.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.panda912.muddy.ObfuscatedString;

import app.control.ShanvpnTask;
import app.tunnel.VpnTask;
import romz.dev.vpn.service.SocksHttpService;
import romz.dev.vpn.tunnel.main.ShanvpnService;
import vpn.ServiceTask;

public final class ServiceActionReceiver extends BroadcastReceiver {

    public final int kind;

    public final Object target;

    public ServiceActionReceiver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 0: {
                String action;
                if ((action = intent.getAction()) != null
                        && action.equals(new ObfuscatedString(
                                          new long[] {
                                              -975573129914767823L, -4760718410178793697L, -8799044846286917586L
                                          })
                                          .toString())) {
                    OpenVPNClient client = (OpenVPNClient) target;
                    // A finishing activity is skipped so its views are not updated while it
                    // closes.
                    if (!client.isFinishing()) {
                        client.updateStartButton();
                    }
                }
                break;
            }

            case 2: {
                String action;
                if ((action = intent.getAction()) != null) {
                    if (action.equals(SocksHttpService.ACTION_STATUS)) {
                        // onReceive runs on the main thread, so VpnTask kind 4 gets its own thread
                        // instead of blocking it.
                        new Thread(new VpnTask(this, 4)).start();
                    } else if (action.equals(SocksHttpService.ACTION_STOP)) {
                        SocksHttpService service = (SocksHttpService) target;
                        service.mainHandler.post(new ServiceTask(service, 1));
                    }
                }
                break;
            }

            // Kind 1 and any unknown kind land here and cast target to ShanvpnService.
            default: {
                String action;
                if ((action = intent.getAction()) != null) {
                    if (action.equals(ShanvpnService.ACTION_NOTIFY)) {
                        new Thread(new VpnTask(this, 7)).start();
                    } else if (action.equals(ShanvpnService.ACTION_STATUS)) {
                        ShanvpnService service = (ShanvpnService) target;
                        service.handler.post(new ShanvpnTask(service, 1));
                    }
                }
                break;
            }
        }
    }
}
