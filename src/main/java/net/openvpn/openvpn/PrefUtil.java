/*
 * Thin wrapper over one SharedPreferences: the plain getters and setters use the key as given,
 * while the by-profile ones first build a compound key with key_by_profile.
 */
package net.openvpn.openvpn;

import android.content.SharedPreferences;

/**
 * Preferences, plain and per profile. A per-profile value is stored under the profile name and
 * the key joined by a slash.
 */
public class PrefUtil {
    public final SharedPreferences prefs;

    public PrefUtil(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static String key_by_profile(String prof, String k) {
        // E.g. profile p1 and key autologin give p1/autologin.
        return prof + "/" + k;
    }

    public boolean get_boolean(String k, boolean def) {
        return this.prefs.getBoolean(k, def);
    }

    public void set_boolean(String k, boolean v) {
        // Every setter applies its own edit, so several sets are several asynchronous writes.
        this.prefs.edit().putBoolean(k, v).apply();
    }

    public void set_string(String k, String v) {
        this.prefs.edit().putString(k, v).apply();
    }

    public String get_string_by_profile(String prof, String k) {
        // Returns null when nothing is stored; there is no default parameter.
        return this.prefs.getString(key_by_profile(prof, k), null);
    }

    public void set_string_by_profile(String prof, String k, String v) {
        this.prefs.edit().putString(key_by_profile(prof, k), v).apply();
    }

    public boolean get_boolean_by_profile(String prof, String k, boolean def) {
        return this.prefs.getBoolean(key_by_profile(prof, k), def);
    }

    public void set_boolean_by_profile(String prof, String k, boolean v) {
        this.prefs.edit().putBoolean(key_by_profile(prof, k), v).apply();
    }

    public void delete_key_by_profile(String prof, String k) {
        // After removal, get_boolean_by_profile falls back to its def argument again.
        this.prefs.edit().remove(key_by_profile(prof, k)).apply();
    }
}
