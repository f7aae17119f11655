/*
 * Ignores completion: the per-adapter states that InitializationStatus carries are never read, and
 * no flag or callback is set here.
 */
package romz.dev.vpn.activities;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Given to MobileAds.initialize by OpenVPNApplication; nothing waits for the result.
 */
public final class InitializationListener implements OnInitializationCompleteListener {

    @Override
    public final void onInitializationComplete(InitializationStatus status) {
    }
}
