/*
 * Stand-in for com.google.android.gms.ads.interstitial.InterstitialAd of Google Mobile Ads (play-services-ads, served by no registry here).
 * In this stand-in no ad ever loads or shows; only a test's own subclass can stand for a loaded ad.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public abstract class InterstitialAd {

    /**
     * Reports a failed load to the callback on the main thread.
     */
    public static void load(Context context, String adUnitId, AdRequest request, final InterstitialAdLoadCallback callback) {
        // The context, unit ID and request are ignored, so the callback only ever receives a
        // failure.
        AdLoadCallback.postNoFill(callback);
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);
}
