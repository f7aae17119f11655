/*
 * Load callback for the interstitial. A loaded ad is stored on OpenVPNClient and given an
 * AdCallback for its full-screen events. A failed load sets the same field to null, so a
 * previously loaded ad is dropped as well.
 */
package romz.dev.vpn.activities;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Keeps the loaded interstitial on the client; AdCallback kind 0 clears it once used.
 */
public final class AdHolder extends InterstitialAdLoadCallback {

    public final OpenVPNClient client;

    public AdHolder(OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public final void onAdLoaded(InterstitialAd ad) {
        client.interstitialAd = ad;
        ad.setFullScreenContentCallback(new AdCallback(this, 0));
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError error) {
        client.interstitialAd = null;
    }
}
