package androidx.constraintlayout.core.state;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import romz.dev.vpn.activities.ActivityActionRunnable;
import romz.dev.vpn.activities.AdDoneListener;
import romz.dev.vpn.activities.OpenVPNClient;

/**
 * Kind 6: once the splash screen's app-open ad is done, opens the main screen and closes the
 * splash.
 */
public final class a_2 implements AdDoneListener {
    public final ActivityActionRunnable runnable;

    public a_2(ActivityActionRunnable runnable, int kind) {
        this.runnable = runnable;
    }

    @Override
    public void onAdDone() {
        AppCompatActivity splash = runnable.target;
        Intent intent = new Intent(splash, OpenVPNClient.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        splash.startActivity(intent);
        splash.finish();
    }
}
