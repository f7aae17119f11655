/*
 * One object serves four callback interfaces for OpenVPNClient, so every path reaches the screen
 * through the single client field. The account check reply updates the login flag and expiry, or
 * disconnects. A picked file is routed into client.onActivityResult as request 2. post_dispatch is
 * reached through resolveExternalPkiAlias: it reads each visible form group, stores credentials
 * per profile, and ends in submitConnectIntent.
 */
package romz.dev.vpn.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;

import com.android.volley.Response;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.panda912.muddy.ObfuscatedString;

import net.openvpn.openvpn.ProxyList;
import net.openvpn.openvpn.SpinUtil;

import org.json.JSONObject;

/**
 * The main screen's callbacks: the account check reply, the notification permission result, a
 * file picked in FilePickerDialog, and the connect step after the external PKI alias is known.
 */
public final class ControlCallback implements Response.Listener<String>, ActivityResultCallback<Boolean>,
        DialogSelectionListener, OpenVPNClientBase.EpkiPost {

    public final OpenVPNClient client;

    public ControlCallback(OpenVPNClient client) {
        this.client = client;
    }

    // Account check reply: a JSON object with "expiry" (yyyy-mm-dd) for a valid account, which logs
    // the user in; any other JSON reply means the account is no longer valid. Text that is not JSON is shown.
    @Override
    public final void onResponse(String response) {
        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (Exception e) {
            // Parsing stops here, and the raw reply text becomes the dialog message.
            client.showErrorDialog(response);
            return;
        }
        if (json.has("expiry")) {
            client.settings.setLoggedIn(true);
            // optString returns the value as text even when the reply holds a number under expiry.
            client.updateExpireDate(json.optString("expiry"));
        } else {
            client.disconnectAndShowDialog();
        }
    }

    // Notification permission: the app works either way.
    @Override
    public final void onActivityResult(Boolean granted) {
    }

    // A file picked in FilePickerDialog is imported as a profile, like request 2.
    @Override
    public final void onSelectedFilePaths(String[] files) {
        // Only the first path is used; an empty or null selection does nothing.
        if (files != null && files.length > 0) {
            Intent data = new Intent().putExtra(new ObfuscatedString(new long[]{-6454781030627009634L,
                    -5157299748519479213L, 8981248363482277751L}).toString(), files[0]);
            // Calling onActivityResult directly sends a picked file down the same import path as a
            // file that FileDialog returns for request 2.
            client.onActivityResult(2, Activity.RESULT_OK, data);
        }
    }

    // Reads the form, saves or forgets the credentials the way updateUi reads them back, and asks
    // the service to connect the selected profile.
    @Override
    public final void post_dispatch(String alias) {
        // Works on a local copy of the field. Each value stays null when its group is hidden, and
        // the service then reads that extra as null.
        OpenVPNClient client = this.client;
        String profileName = client.getSelectedProfileName();
        String server = null;
        String proxyName = null;
        String username = null;
        String password = null;
        String response = null;
        String pkPassword = null;

        // Only groups the form currently shows are read, so the hidden fields of another profile
        // type never reach the connect request.
        if (client.proxyGroup.getVisibility() == View.VISIBLE) {
            ProxyList proxyList = client.get_proxy_list();
            if (proxyList != null) {
                proxyName = proxyList.get_enabled(false);
            }
        }
        if (client.serverGroup.getVisibility() == View.VISIBLE) {
            server = SpinUtil.get_spinner_selected_item(client.serverSpinner);
        }
        if (client.usernameGroup.getVisibility() == View.VISIBLE) {
            username = client.usernameEdit.getText().toString();
            // An empty user name is still sent but is not stored, so the last saved name stays
            // with the profile.
            if (username.length() > 0) {
                client.prefUtil.set_string_by_profile(profileName, new ObfuscatedString(new long[]{-1306963876381990110L,
                        -5204411810492642559L}).toString(), username);
            }
        }
        if (client.pkPasswordGroup.getVisibility() == View.VISIBLE) {
            pkPassword = client.pkPasswordEdit.getText().toString();
            // The checkbox state is stored for the profile every time. It decides whether the
            // password is kept in passwordUtil or removed from it.
            boolean save = client.pkPasswordSaveCheckBox.isChecked();
            client.prefUtil.set_boolean_by_profile(profileName, new ObfuscatedString(new long[]{5058602424954620144L,
                    8699249395548925882L, 5429357719045527734L}).toString(), save);
            String type = new ObfuscatedString(new long[]{2005072460785731936L, 6060729476605321477L}).toString();
            if (save) {
                client.passwordUtil.set(type, profileName, pkPassword);
            } else {
                client.passwordUtil.remove(type, profileName);
            }
        }
        if (client.passwordGroup.getVisibility() == View.VISIBLE) {
            password = client.passwordEdit.getText().toString();
            boolean save = client.passwordSaveCheckBox.isChecked();
            client.prefUtil.set_boolean_by_profile(profileName, new ObfuscatedString(new long[]{-3137495247497682404L,
                    3673019863543714487L, 4623786876733061480L, -1142567977203424897L}).toString(), save);
            String type = new ObfuscatedString(new long[]{-1867991045327808884L, -4166612952854517788L}).toString();
            // Follows the same rule as the key password above, with its own type and flag key.
            if (save) {
                client.passwordUtil.set(type, profileName, password);
            } else {
                client.passwordUtil.remove(type, profileName);
            }
        }
        if (client.crGroup.getVisibility() == View.VISIBLE) {
            response = client.responseEdit.getText().toString();
        }
        // Every value, whether saved or not, goes to the service in this connect request.
        client.submitConnectIntent(profileName, server, proxyName, username, password, response, pkPassword);
    }
}
