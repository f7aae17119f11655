/*
 * Holds at most one preloaded app-open ad, plus the flags that stop loads and shows from
 * overlapping. loadAd starts an asynchronous load, and OpenAdLoadCallback later stores the ad and
 * its load time. showAdIfAvailable shows a stored ad younger than four hours and hands its
 * dismissal to AdFullScreenCallback. Otherwise it calls the listener at once and starts a new
 * load. The fields are public and are also written by those callbacks.
 */
package romz.dev.vpn.activities;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.panda912.muddy.ObfuscatedString;

import java.util.Date;

public final class AppOpenAdManager {

    public static final int DEFAULT_FLAG = 0;

    static {
        new ObfuscatedString(new long[]{-9115435858257752212L, 4787196962867443304L, -2367798147541242453L}).toString();
        new ObfuscatedString(new long[]{-8491322507900083247L, 166904821529987425L, -6609402848845709655L, 7434556111338704287L, 3029755076044917660L, 1094763482904106804L}).toString();
    }

    public AppOpenAd loadedAd;
    public boolean isLoading;
    public boolean isShowing;

    /**
     * Milliseconds since the epoch when loadedAd arrived; it is compared against 14,400,000 ms,
     * which is four hours.
     */
    public long loadTime;

    public void loadAd(Context context) {
        // A loaded ad is reused for up to four hours.
        if (isLoading || (loadedAd != null && (new Date()).getTime() - loadTime < 4 * 60 * 60 * 1000))
            return;

        isLoading = true;
        AdRequest request = new AdRequest.Builder().build();
        // isLoading stays true until OpenAdLoadCallback clears it on success or failure, so a
        // second call made in between does nothing.
        AppOpenAd.load(
                context,
                new ObfuscatedString(new long[]{8592425588655202368L, 8044824354348744334L, -9184940375634290780L, -5782540331583907819L, 3429079673162952354L, 1614175901864838121L}).toString(),
                request,
                1,
                new OpenAdLoadCallback(this)
        );
    }

    public void showAdIfAvailable(final Activity activity, AdDoneListener callback) {
        // A call made while an ad is on screen is dropped without calling the listener.
        if (isShowing)
            return;

        // Example: an ad loaded five hours ago counts as missing, so the caller continues
        // immediately and a reload starts.
        if (loadedAd == null || (new Date()).getTime() - loadTime >= 4 * 60 * 60 * 1000) {
            callback.onAdDone();
            loadAd(activity);
            return;
        }

        Log.d(new ObfuscatedString(new long[]{6835351433359900375L, 317682974261802677L, -3978198902715440906L}).toString(), new ObfuscatedString(new long[]{-6043672047382758982L, 2758547309096212216L, 1334669844576680038L}).toString());
        AdFullScreenCallback fullScreenContentCallback = new AdFullScreenCallback(activity, this, callback);

        loadedAd.setFullScreenContentCallback(fullScreenContentCallback);
        // isShowing is set before show, so a foreground or splash call made during display returns
        // early; AdFullScreenCallback resets it.
        isShowing = true;
        loadedAd.show(activity);
    }
}
