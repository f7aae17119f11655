package romz.dev.vpn.activities;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.panda912.muddy.ObfuscatedString;

import app.vpn.status.VpnLogger;
import romz.dev.vpn.logger.LogActivity;

/**
 * target must match the action: 0 needs a LogActivity, 1 an OpenVPNClient, any other value a
 * SpashActivity. A mismatch throws ClassCastException.
 */
public final class ActivityActionRunnable
        implements Runnable {

    public final int action;
    public final AppCompatActivity target;

    public ActivityActionRunnable(AppCompatActivity target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void run() {
        switch (action) {
            case 0: {
                LogActivity target2 = (LogActivity) target;
                target2.logAdapter.layoutManager.scrollToPosition(target2.logAdapter.getItemCount());
                break;
            }
            case 1: {
                String lastSuccess = VpnLogger.currentMessage;
                final String status = new ObfuscatedString(new long[]{4503964447224275522L, -1244129681060293526L, -767978745569653260L}).toString();
                // The constant is on the left, so a null current status just compares false.
                if (status.equals(lastSuccess)) {
                    OpenVPNClient target3 = (OpenVPNClient) target;
                    target3.statusText.setVisibility(View.VISIBLE);
                    target3.statusText.setTextColor(Color.GREEN);
                    target3.statusText.setText(new ObfuscatedString(new long[]{6527964541162313479L, -2488124589509771208L, 7475922394929194985L}).toString());
                    // Shows the finished state: full progress with the controls disabled.
                    target3.updateProgress(100);
                    target3.setControlsEnabled(false);
                }
                break;
            }
            default: {
                SpashActivity target4 = (SpashActivity) target;
                Application application = target4.getApplication();
                // Without this application class there is no ad manager, so it goes straight to
                // the client screen.
                if (!(application instanceof OpenVPNApplication)) {
                    Intent _intent = new Intent(target4, OpenVPNClient.class);
                    _intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    target4.startActivity(_intent);
                    target4.finish();
                    break;
                }
                OpenVPNApplication myApplication = (OpenVPNApplication) application;
                AdDoneListener callback = new SplashAdDoneListener(this);
                // The callback runs after the ad closes, fails to show, or when no ad is ready.
                myApplication.adManager.showAdIfAvailable(target4, callback);
            }
        }
    }
}
