/*
 * Stand-in for com.google.android.gms.ads.FullScreenContentCallback of Google Mobile Ads (play-services-ads, served by no registry here).
 * In this stand-in no ad ever loads or shows.
 */
package com.google.android.gms.ads;

/**
 * Lacks the onAdClicked and onAdImpression callbacks of the Mobile Ads class.
 */
public abstract class FullScreenContentCallback {
    public FullScreenContentCallback() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
