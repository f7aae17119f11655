/*
 * Hosts a web page in a WebView with a progress bar, a custom page client and a chrome client.
 * Back navigation walks the page history before leaving the screen. A fixed URL is opened at
 * creation. ResellerWebViewClient uses this activity's preference editor to record each finished
 * page URL.
 */
package romz.dev.vpn.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.panda912.muddy.ObfuscatedString;
import com.tpv.plus.R;

public class ResellerPanelActivity extends AppCompatActivity implements View.OnClickListener {

    public WebView webView;
    public ProgressBar progressBar;
    /**
     * Shared with ResellerWebViewClient, which writes through it after each page load.
     */
    public SharedPreferences.Editor prefsEditor;

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous page while WebView history exists; only at the first page does
        // it close the activity.
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.browser_main);

        // The editor is created before the WebView gets its client, so it already exists when a
        // page finishes.
        prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        progressBar = findViewById(R.id.web_progress);

        webView = findViewById(R.id.webview);
        webView.setWebViewClient(new ResellerWebViewClient(this));
        webView.setWebChromeClient(new ResellerChromeClient(this));
        webView.setSaveEnabled(true);

        WebSettings webSettings = webView.getSettings();

        // JavaScript and script-opened windows are enabled for the loaded pages.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setEnableSmoothTransition(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.enableSmoothTransition();
        webSettings.setSaveFormData(true);
        webSettings.setSavePassword(true);
        webSettings.setSupportZoom(true);
        // Pinch zoom works through built-in support, while the on-screen zoom buttons stay hidden.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        webView.loadUrl(new ObfuscatedString(new long[]{3269859528805987562L, 762217566396160617L, -6591593794773256692L, 6994644403521228227L}).toString());
    }
}
