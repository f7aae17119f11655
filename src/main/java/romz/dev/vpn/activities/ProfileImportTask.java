/*
 * Runs an HTTPS profile import. It opens a session, checks which profile types the server offers,
 * and fetches one profile. The profile goes to the UI thread through ProfileImportRunnable, and
 * the session is then closed. Which profile is fetched depends on the type bitmask and the
 * default-profile flag. ErrorDialogException is dropped; any other error is logged and reported
 * through an error dialog.
 */
package romz.dev.vpn.activities;

import android.os.Handler;
import android.util.Log;

import com.panda912.muddy.ObfuscatedString;
import com.tpv.plus.R;

import net.openvpn.openvpn.HttpsClient;

public final class ProfileImportTask
        extends HttpsClient.Task {

    /**
     * When true and the server offers bit 1, the bit-1 profile is fetched instead of the bit-2
     * one.
     */
    public final boolean useDefaultProfile;
    public final String profileName;
    public final Runnable onDone;
    public final Handler handler;
    public final HttpsClient.AuthContext authContext;
    public final HttpsClient.CancelDetect cancelDetect;
    public final OpenVPNClientBase base;

    public ProfileImportTask(OpenVPNClientBase base, HttpsClient.AuthContext authContext,
                             boolean useDefaultProfile, Handler handler, HttpsClient.CancelDetect cancelDetect, String profileName, Runnable onDone) {
        super();
        this.base = base;
        this.authContext = authContext;
        this.useDefaultProfile = useDefaultProfile;
        this.handler = handler;
        this.cancelDetect = cancelDetect;
        this.profileName = profileName;
        this.onDone = onDone;
    }

    @Override
    public void run() {
        HttpsClient.AuthContext authContext = this.authContext;
        try {
            get_session_id(authContext);
            int profileTypes = profile_types_available(authContext);
            final Handler handler = this.handler;
            // Example: types 3 with the flag set fetches the first name, and types 3 without the
            // flag, or types 2, fetches the second. Types 1 with the flag off ends in the
            // no-profile-types error.
            if (useDefaultProfile && (profileTypes & 1) != 0) {
                String profile = ProfileImportTask.this.get_profile(
                        authContext, new ObfuscatedString(new long[]{6537340622886716467L, -1728462471850474148L, 8275045497763973208L}).toString());
                handler.post(new ProfileImportRunnable(ProfileImportTask.this, profile));
            } else if ((profileTypes & 2) != 0) {
                String profile = ProfileImportTask.this.get_profile
                        (authContext, new ObfuscatedString(new long[]{2281095705833141803L, 906065825958675766L, -6413851464977827431L}).toString());
                handler.post(new ProfileImportRunnable(ProfileImportTask.this, profile));
            } else
                interact.error_dialog(R.string.profile_import_error, R.string.no_profile_types, null);
            // close_session is skipped whenever an earlier call throws, since it sits inside the
            // try.
            close_session(authContext);
        } catch (HttpsClient.Task.ErrorDialogException e) {} catch (Exception e) {
            Log.e(new ObfuscatedString(new long[]{3814167339603631486L, -7589587258842108724L, -8888042202053668227L, 1722641525291745133L}).toString(), new ObfuscatedString(new long[]{-7149125583252862982L, 5995941550018727419L, -4146851209274624178L}).toString(), e);
            // Other failures show a dialog carrying the exception, with 0 passed in place of a
            // message resource.
            interact.error_dialog(R.string.profile_import_error, 0, e);
        }
    }
}
