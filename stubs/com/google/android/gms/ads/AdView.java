/*
 * Stand-in for com.google.android.gms.ads.AdView of Google Mobile Ads (play-services-ads, served by no registry here).
 * In this stand-in no ad ever loads or shows (it stays an empty view).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Reports a failed load to the listener on the main thread.
     */
    public void loadAd(AdRequest request) {
        // The Mobile Ads view requires an ad size and unit ID before loading; this stub checks
        // neither, and does nothing when no listener is set.
        final AdListener listener = adListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(new LoadAdError());
            }
        });
    }
}
