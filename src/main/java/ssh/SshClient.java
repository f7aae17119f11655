/*
 * Thin reader over the SharedPreferences from AppPreferences. get and getValue make the same call,
 * and a missing key gives "", never null.
 */
package ssh;

import android.content.Context;
import android.content.SharedPreferences;

import app.vpn.status.AppPreferences;
import storage.SecureStore;

/**
 * Reads values from the tunnel settings store (AppPreferences); also holds the encoded store the
 * main screen writes the selected server to.
 */
public class SshClient {
    public final SharedPreferences prefs;
    public final SecureStore secureStore;

    public SshClient(Context context) {
        this.prefs = new AppPreferences(context).prefs;
        this.secureStore = new SecureStore(context);
    }

    public String getValue(String key) {
        // If the stored value is not a String, SharedPreferences.getString throws
        // ClassCastException.
        return prefs.getString(key, "");
    }

    public String get(String key) {
        return getValue(key);
    }
}
