/*
 * Bridges the ad SDK's load result to the main screen. On success it stores the ad, attaches a
 * full-screen callback and a reward listener, then shows the ad. On failure it clears the stored
 * ad.
 */
package romz.dev.vpn.activities;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Loads the rewarded ad the add-time dialog waits for: a loaded ad is shown at once, a failure
 * closes the dialog.
 */
public final class RewardLoadCallback extends RewardedAdLoadCallback {

    public final OpenVPNClient client;

    public RewardLoadCallback(OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public final void onAdLoaded(RewardedAd ad) {
        client.rewardedAd = ad;
        ad.setFullScreenContentCallback(new AdCallback(client, 1));
        ad.show(client, new RewardEarnedListener(client));
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError error) {
        // Clearing the field leaves the screen with no ad. activeDialog may be null when no dialog
        // is open, hence the check.
        client.rewardedAd = null;
        if (client.activeDialog != null) {
            client.activeDialog.dismiss();
        }
    }
}
