/*
 * A short-lived Activity whose only job is to obtain VPN consent before SocksHttpService starts.
 * onCreate filters the intent action. It then either goes straight to onActivityResult when
 * consent already exists, or shows the system consent screen. onActivityResult starts the service
 * on RESULT_OK and finishes in both outcomes, so the Activity never stays on screen.
 */
package romz.dev.vpn.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.vpn.status.VpnLogger;

import com.panda912.muddy.ObfuscatedString;

import romz.dev.vpn.logger.LogActivity;
import romz.dev.vpn.service.SocksHttpService;

/**
 * Started by OpenVPNClient.connect for UDP (7), SSH and DNSTT (8): asks for VPN consent, then
 * starts SocksHttpService and finishes. Started with no action (kaldag4) it opens the log screen.
 */
public class LaunchVpn extends AppCompatActivity {

    /**
     * The request code onActivityResult matches; results for any other code are ignored.
     */
    public static final int START_VPN_PROFILE = 70;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getAction();
        if (action == null) {
            startActivity(new Intent(this, LogActivity.class));
            finish();
            return;
        }
        // The three start actions OpenVPNClient.connect sends: UDP (7), SSH, DNSTT (8).
        if (!action.equals(new ObfuscatedString(new long[]{8482344763727602481L, -7759220216716931024L,
                -4153392606122527049L, 2941223173827376695L, 1885025835046502414L}).toString())
                && !action.equals(new ObfuscatedString(new long[]{6393575217849681984L, 3803569339667753580L,
                2973183689543806260L, 4522216999820051963L, -8512437148349528385L}).toString())
                && !action.equals(new ObfuscatedString(new long[]{2002061623504690443L, -3330183989642861207L,
                -159046566385719767L, 2147990137055723340L, 6454316313999425464L}).toString())) {
            // Any other action closes the Activity without asking for consent or starting
            // anything.
            finish();
            return;
        }
        // prepare returns an intent only while the user has not yet given consent.
        Intent consent = VpnService.prepare(this);
        if (consent == null) {
            // Calling onActivityResult directly reuses the start path, so consent given earlier
            // and consent given now start the service the same way.
            onActivityResult(START_VPN_PROFILE, Activity.RESULT_OK, null);
            return;
        }
        try {
            startActivityForResult(consent, START_VPN_PROFILE);
        } catch (ActivityNotFoundException e) {
            // Without a consent screen the VPN cannot be prepared, so the Activity logs the
            // problem and closes.
            VpnLogger.logInfo("This device offers no VPN consent screen");
            finish();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of other requests do not belong to this flow, and they leave the Activity open.
        if (requestCode != START_VPN_PROFILE) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            // The service posts its notification with startForeground, so from Android O it is
            // started as a foreground service.
            ContextCompat.startForegroundService(this, new Intent(this, SocksHttpService.class));
        } else {
            // When consent is denied the service is not started; finish still runs below.
            VpnLogger.logInfo("VPN permission was not given");
        }
        finish();
    }
}
