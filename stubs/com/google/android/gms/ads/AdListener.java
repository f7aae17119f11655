/*
 * Stand-in for com.google.android.gms.ads.AdListener of Google Mobile Ads (play-services-ads, served by no registry here).
 * In this stand-in no ad ever loads or shows.
 */
package com.google.android.gms.ads;

/**
 * Lacks the click, open, close and impression callbacks of the Mobile Ads listener.
 */
public abstract class AdListener {
    public AdListener() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
