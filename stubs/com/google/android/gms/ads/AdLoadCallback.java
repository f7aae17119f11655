/*
 * Stand-in for com.google.android.gms.ads.AdLoadCallback of Google Mobile Ads (play-services-ads, served by no registry here).
 * In this stand-in no ad ever loads or shows.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class AdLoadCallback<AdT> {
    /**
     * What every load of the stand-in does: report "no fill" to the callback on the main thread.
     */
    public static void postNoFill(final AdLoadCallback<?> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdFailedToLoad(new LoadAdError());
            }
        });
    }

    public AdLoadCallback() {
    }

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
