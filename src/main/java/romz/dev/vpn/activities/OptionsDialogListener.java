/*
 * Handles a button in an options dialog by action code, each running one reset step on the
 * OpenVPNClient. The steps are a restart to the splash screen, deletion of one file in the app's
 * files directory, a wipe of all app user data, or clearing saved credentials.
 */
package romz.dev.vpn.activities;

import android.app.ActivityManager;
import android.content.DialogInterface;

import com.panda912.muddy.ObfuscatedString;

import java.io.File;

public final class OptionsDialogListener implements DialogInterface.OnClickListener {

    /**
     * 0 restarts to the splash screen, 1 deletes one file, 2 wipes all app data, and 3 or any
     * other value clears saved credentials.
     */
    public final int action;
    public final OpenVPNClient client;

    public OptionsDialogListener(OpenVPNClient client, int action) {
        this.action = action;
        this.client = client;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        int action = this.action;

        OpenVPNClient client = this.client;

        switch (action)   {
            case 0:
                try {
                    client.restartToSplash();
                } catch (Exception e) {
                    // Any exception from the restart becomes a toast and nothing retries it.
                    client.showToast(new ObfuscatedString(new long[]{4314965435195201682L, -1907702527214862333L, 6126064458238017688L, -4943700080409375675L}).toString());
                }
                break;
            case 1:
                File f =new File(client.getFilesDir(), new ObfuscatedString(new long[]{157999448098194599L, 1538079587974468102L, 4622856671665845063L}).toString());
                // delete's boolean result is ignored, so a file that is already absent is silently
                // treated as done.
                f.delete();
                break;
            case 2:
                // The named system service is cast to ActivityManager; clearApplicationUserData
                // erases the app's data and the system then kills the app, so no later step can be
                // relied on.
                try
                {
                    ( (ActivityManager) client.getSystemService( new ObfuscatedString(new long[]{912316717334607339L, 2994081775275828413L}).toString())).clearApplicationUserData();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case 3:
                client.clearSavedCredentials();
                break;
            default:
                client.clearSavedCredentials();
                break;
        }
    }
}
