/*
 * Click handler for SelectNetworkActivity's list. It writes the tapped row's index through the
 * activity's shared editor and closes with RESULT_OK; no network name is stored here.
 */
package romz.dev.vpn.activities;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.panda912.muddy.ObfuscatedString;

/**
 * Saves the picked network's position under the key OpenVPNClient.onResume selects the network
 * spinner from, then closes the list with RESULT_OK.
 */
public final class NetworkItemClickListener implements AdapterView.OnItemClickListener {
    public final SelectNetworkActivity activity;

    public NetworkItemClickListener(SelectNetworkActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // apply writes to disk in the background, but the in-memory preferences already hold the
        // position when the caller resumes.
        activity.prefsEditor.putInt(new ObfuscatedString(new long[]{-1099066634209874937L, -7701127779490235711L,
                6447228642082913570L}).toString(), position).apply();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
