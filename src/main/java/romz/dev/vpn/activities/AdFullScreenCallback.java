/*
 * Reacts to an app-open ad leaving the screen, whether it was dismissed or failed to show. It
 * clears the manager's ad and showing flag, notifies the listener and starts a new load.
 */
package romz.dev.vpn.activities;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public final class AdFullScreenCallback
        extends FullScreenContentCallback {

    public final AdDoneListener callback;
    public final Activity activity;
    public final AppOpenAdManager manager;

    public AdFullScreenCallback(Activity activity, AppOpenAdManager manager, AdDoneListener callback) {
        this.manager = manager;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // loadedAd is cleared before loadAd runs because loadAd returns early while a fresh ad is
        // still held.
        manager.loadedAd = null;
        manager.isShowing = false;
        callback.onAdDone();
        manager.loadAd(activity);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        manager.loadedAd = null;
        manager.isShowing = false;
        callback.onAdDone();
        manager.loadAd(activity);
    }

    @Override
    public void onAdShowedFullScreenContent() {}
}
