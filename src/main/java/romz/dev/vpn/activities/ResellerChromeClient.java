/*
 * WebView progress callbacks drive the reseller panel's progress bar. The activity owns the bar
 * and must create it before any page loads.
 */
package romz.dev.vpn.activities;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page load progress on the panel's progress bar and hides the bar when loading ends.
 */
public final class ResellerChromeClient extends WebChromeClient {
    public final ResellerPanelActivity activity;

    public ResellerChromeClient(ResellerPanelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        activity.progressBar.setProgress(newProgress);
        // Progress runs from 0 to 100, and only 100 hides the bar; e.g. 99 still shows it.
        activity.progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
        super.onProgressChanged(view, newProgress);
    }
}
