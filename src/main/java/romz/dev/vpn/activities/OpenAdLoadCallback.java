/*
 * Receives the result of an app-open ad load and updates the manager's shared state. Success
 * stores the ad with the current time; failure only clears the loading flag.
 */
package romz.dev.vpn.activities;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public final class OpenAdLoadCallback
        extends AppOpenAd.AppOpenAdLoadCallback {

    public final AppOpenAdManager manager;

    public OpenAdLoadCallback(AppOpenAdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // loadedAd is left as it was, so an older ad, if any, stays available.
        manager.isLoading = false;
    }

    @Override
    public void onAdLoaded(AppOpenAd appOpenAd) {
        manager.loadedAd = appOpenAd;
        manager.isLoading = false;
        manager.loadTime = (new Date()).getTime();
    }
}
