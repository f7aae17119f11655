/*
 * Clears an ad reference once its full-screen ad is dismissed or fails to show, choosing the
 * holder by the action code. Code 0 casts the client to AdHolder and nulls its inner client's
 * interstitialAd. Any other code casts it to OpenVPNClient and nulls rewardedAd, and a dismissal
 * also closes the waiting dialog and starts the add-time cooldown.
 */
package romz.dev.vpn.activities;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public final class AdCallback extends FullScreenContentCallback {
    
    /**
     * 0 selects the interstitial path and any other value the rewarded path; the client must be of
     * the matching type or the cast throws ClassCastException.
     */
    public final int action;
    public final Object client;

    public AdCallback(Object client, int action) {
        super();
        this.action = action;
        this.client = client;
    }

    @Override
    public final void onAdDismissedFullScreenContent() {
        Object client = this.client;

        switch (this.action) {
            case 0:
                ((AdHolder) client).client.interstitialAd = null;
                break;
            default:
                OpenVPNClient activity = (OpenVPNClient) client;
                activity.rewardedAd = null;
                // After a rewarded ad closes, its waiting dialog closes and the add-time button is
                // disabled for 10000 ms.
                activity.activeDialog.dismiss();
                new VpnCountdownTimer(activity, 10000, 0).start();
                break;
        }
    }

    @Override
    public final void onAdFailedToShowFullScreenContent(AdError adError) {
        Object client = this.client;

        // A failure to show only drops the reference: unlike dismissal, the waiting dialog stays
        // open and no cooldown timer starts.
        switch (this.action) {
            case 0:
                ((AdHolder) client).client.interstitialAd = null;
                break;
            default:
                ((OpenVPNClient) client).rewardedAd = null;
                break;
        }
    }


    @Override
    public final void onAdShowedFullScreenContent() {
    }
}
