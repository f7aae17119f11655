/*
 * Shows the app's preference screen from an XML resource, applying the client theme first when one
 * has been set.
 */
package romz.dev.vpn.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.tpv.plus.R;

public class OpenVPNPrefs extends PreferenceActivity
{

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState)
    {
        // The theme has to be set before super.onCreate to affect the views that get created.
        if (OpenVPNClientBase.themeSet)
            setTheme(OpenVPNClientBase.themeResId);
        super.onCreate(savedInstanceState);
        addPreferencesFromResource (R.xml.preferences);
    }
}
