package romz.dev.vpn.activities;

import android.view.View;

import com.google.android.gms.ads.AdListener;

public final class AdVisibilityListener extends AdListener {

    public final OpenVPNClient activity;

    public AdVisibilityListener(OpenVPNClient activity) {
        this.activity = activity;
    }

    /**
     * The banner stays hidden until an ad loads; the null check covers a missing banner view.
     */
    @Override
    public final void onAdLoaded() {
        View bannerAdView = activity.bannerAdView;
        if (bannerAdView != null) {
            bannerAdView.setVisibility(View.VISIBLE);
        }
    }
}
