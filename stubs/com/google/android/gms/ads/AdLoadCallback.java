/*
 * Stand-in for com.google.android.gms.ads.AdLoadCallback of Google Mobile Ads (play-services-ads, served by no registry here).
 * In this stand-in no ad ever loads or shows.
 */
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public AdLoadCallback() {
    }

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
