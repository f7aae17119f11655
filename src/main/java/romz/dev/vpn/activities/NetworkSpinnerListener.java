/*
 * Spinner listener that copies the selection into two preferences through the client's shared
 * editor: first the position, then the name from the matching networkList entry.
 */
package romz.dev.vpn.activities;

import android.view.View;
import android.widget.AdapterView;

import com.panda912.muddy.ObfuscatedString;

/**
 * Saves the chosen network: its position (restored by onResume) and its name under serverPrefKey
 * (read by findSelectedServer).
 */
public final class NetworkSpinnerListener implements AdapterView.OnItemSelectedListener {

    public final OpenVPNClient client;

    public NetworkSpinnerListener(OpenVPNClient client) {
        this.client = client;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        OpenVPNClient client = this.client;
        // Uses the same key that NetworkItemClickListener writes, so both screens share one saved
        // position.
        client.prefsEditor.putInt(new ObfuscatedString(new long[]{-1099066634209874937L, -7701127779490235711L,
                6447228642082913570L}).toString(), position).apply();
        // If the entry has no name, or the position is outside networkList, the saved name stays
        // as before; the position has already been saved by then.
        try {
            String name = client.networkList.get(position).getString(new ObfuscatedString(new long[]{-4245778017476512327L,
                    370924101459953348L}).toString());
            client.prefsEditor.putString(OpenVPNClient.serverPrefKey, name).apply();
        } catch (Exception e) {
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
