/*
 * Called when an app-open ad is dismissed, fails to show, or is skipped.
 */
package romz.dev.vpn.activities;

public interface AdDoneListener {

    void onAdDone();
}
