/*
 * Runs once the ad flow ends, and reaches the splash activity through the runnable that started
 * that flow.
 */
package romz.dev.vpn.activities;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;


/**
 * Once the splash screen's app-open ad is done, opens the main screen and closes the
 * splash.
 */
public final class SplashAdDoneListener implements AdDoneListener {
    public final ActivityActionRunnable runnable;

    public SplashAdDoneListener(ActivityActionRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onAdDone() {
        AppCompatActivity splash = runnable.target;
        Intent intent = new Intent(splash, OpenVPNClient.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        splash.startActivity(intent);
        // Finishing the splash removes it from the back stack, so going back from the main screen
        // does not return here.
        splash.finish();
    }
}
