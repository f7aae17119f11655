/*
 * Runs one of three UI actions on a given activity, chosen by an integer code fixed at
 * construction, so one Runnable type can be posted for several screens. Code 0 treats the target
 * as a LogActivity and scrolls its log list to the end. Code 1 treats it as an OpenVPNClient: when
 * the logger's current message equals a fixed status string, it shows a green status text, sets
 * progress to 100 and disables the controls. Any other code treats it as a SpashActivity and
 * either opens OpenVPNClient directly or asks the app-open ad manager to show an ad first.
 */
package romz.dev.vpn.activities;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.panda912.muddy.ObfuscatedString;

import app.vpn.status.VpnLogger;
import romz.dev.vpn.logger.LogActivity;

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
        // Each code casts the target to a different activity type, so a code paired with the wrong
        // activity throws ClassCastException.
        switch (action) {
            case 0: {
                LogActivity logActivity = (LogActivity) target;
                logActivity.logAdapter.layoutManager.scrollToPosition(logActivity.logAdapter.getItemCount());
                break;
            }
            case 1: {
                String currentMessage = VpnLogger.currentMessage;
                final String status = new ObfuscatedString(new long[]{4503964447224275522L, -1244129681060293526L, -767978745569653260L}).toString();
                if (status.equals(currentMessage)) {
                    OpenVPNClient client = (OpenVPNClient) target;
                    client.statusText.setVisibility(View.VISIBLE);
                    client.statusText.setTextColor(Color.GREEN);
                    client.statusText.setText(new ObfuscatedString(new long[]{6527964541162313479L, -2488124589509771208L, 7475922394929194985L}).toString());
                    client.updateProgress(100);
                    client.setControlsEnabled(false);
                }
                break;
            }
            default: {
                SpashActivity splash = (SpashActivity) target;
                Application application = splash.getApplication();
                // Without the custom application class there is no ad manager, so the splash goes
                // straight to the client screen and finishes.
                if (!(application instanceof OpenVPNApplication)) {
                    Intent intent = new Intent(splash, OpenVPNClient.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    splash.startActivity(intent);
                    splash.finish();
                    break;
                }
                OpenVPNApplication myApplication = (OpenVPNApplication) application;
                // This runnable is handed to the listener. The ad manager calls that listener when
                // the ad is dismissed, fails to show, or is skipped.
                AdDoneListener callback = new SplashAdDoneListener(this);
                myApplication.adManager.showAdIfAvailable(splash, callback);
            }
        }
    }
}
