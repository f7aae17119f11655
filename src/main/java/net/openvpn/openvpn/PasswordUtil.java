/*
 * Stores passwords as strings in the given SharedPreferences, one key per type and profile pair.
 */
package net.openvpn.openvpn;

import android.content.SharedPreferences;

/**
 * Saved passwords, one per (type, profile), e.g. the auth password and the private-key password
 * of a profile.
 */
public class PasswordUtil {
    public final SharedPreferences prefs;

    public PasswordUtil(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static String key(String type, String profile) {
        // E.g. type auth and profile work give password/auth/work.
        return "password/" + type + "/" + profile;
    }

    public String get(String type, String profile) {
        // Null when nothing is saved for the pair.
        return this.prefs.getString(key(type, profile), null);
    }

    public void set(String type, String profile, String password) {
        // apply writes in the background; the in-memory value changes at once.
        this.prefs.edit().putString(key(type, profile), password).apply();
    }

    public void remove(String type, String profile) {
        this.prefs.edit().remove(key(type, profile)).apply();
    }
}
