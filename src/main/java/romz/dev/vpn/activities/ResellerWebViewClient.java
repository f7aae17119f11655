/*
 * Records the URL of every page that finishes loading in the default shared preferences, under a
 * fixed key, through the activity's editor.
 */
package romz.dev.vpn.activities;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.panda912.muddy.ObfuscatedString;

public final class ResellerWebViewClient extends WebViewClient {

    public final ResellerPanelActivity activity;

    public ResellerWebViewClient(ResellerPanelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // apply writes asynchronously, so this does not block the UI thread.
        activity.prefsEditor.putString(new ObfuscatedString(new long[]{-7587426972466695326L, -5959041782114183757L}).toString(), url).apply();
        super.onPageFinished(view, url);
    }
}
