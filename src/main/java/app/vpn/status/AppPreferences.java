/*
 * Typed wrapper over one private SharedPreferences file named app_preferences, opened through the
 * application context so that any Context reaches the same data. Setters write through the
 * instance's editor and call apply, so readers see the new values at once while the disk write
 * happens later. Several getters are aliases: every tunnel-mode accessor reads tunnel_mode, and
 * the account and server accessors used by the tunnel processes read the ssh_* keys.
 */
package app.vpn.status;

import android.content.Context;
import android.content.SharedPreferences;

import com.panda912.muddy.ObfuscatedString;

/**
 * The tunnel settings every screen and service reads: one SharedPreferences file behind every
 * instance. The tunnel mode (6 OpenVPN, 7 UDP, 8 DNSTT, 9 V2Ray) is one stored int, whichever
 * accessor reads or writes it.
 */
public class AppPreferences {
    public final SharedPreferences prefs;
    public final SharedPreferences.Editor editor;

    public AppPreferences(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
        // One editor per instance, reused by every setter; each apply commits everything put so
        // far.
        editor = prefs.edit();
    }

    /**
     * Both factories build a new wrapper on each call; nothing is cached, but the preference file
     * behind them is shared.
     */
    public static AppPreferences get(Context context) {
        return new AppPreferences(context);
    }

    public static AppPreferences getInstance(Context context) {
        return get(context);
    }

    private String getString(String key) {
        // A missing key reads as an empty string, not null, so callers test isEmpty(), as
        // VpnConnection.openSession does.
        return prefs.getString(key, "");
    }

    private void putString(String key, String value) {
        editor.putString(key, value).apply();
    }

    public int getStatus() {
        // 6 is the mode when nothing has been stored yet.
        return prefs.getInt("tunnel_mode", 6);
    }

    public void setStatus(int mode) {
        editor.putInt("tunnel_mode", mode).apply();
    }

    /**
     * This and the next three accessors all forward to getStatus, so all of them read and write
     * the same tunnel_mode value.
     */
    public int getTunnelMode() {
        return getStatus();
    }

    public void setTunnelMode(int mode) {
        setStatus(mode);
    }

    public int getTunnelType() {
        return getStatus();
    }

    public int getConnectionMode() {
        return getStatus();
    }

    public boolean isSshMode() {
        // false when unset; isOverrideEnabled reads the same flag.
        return prefs.getBoolean("ssh_mode", false);
    }

    public void setSshMode(boolean sshMode) {
        editor.putBoolean("ssh_mode", sshMode).apply();
    }

    public boolean isOverrideEnabled() {
        return isSshMode();
    }

    public boolean isLoggedIn() {
        // false until setLoggedIn stores a value.
        return prefs.getBoolean("logged_in", false);
    }

    public void setLoggedIn(boolean loggedIn) {
        editor.putBoolean("logged_in", loggedIn).apply();
    }

    public String getUsername() {
        return getString("username");
    }

    public void setUsername(String username) {
        putString("username", username);
    }

    public String getPassword() {
        return getString("password");
    }

    public void setPassword(String password) {
        putString("password", password);
    }

    public void setFlagEnabled(boolean enabled) {
        editor.putBoolean("flag_enabled", enabled).apply();
    }

    public void setAuthRequired(boolean required) {
        editor.putBoolean("auth_required", required).apply();
    }

    public void setExtraConfigEnabled(boolean enabled) {
        editor.putBoolean("extra_config", enabled).apply();
    }

    // Under the key that OpenVPNClient.connect() reads the selected server position from.
    public void setSelectedIndex(int index) {
        editor.putInt(new ObfuscatedString(new long[]{5450653138982875799L, -1748523899768265425L,
                3035445310467441797L, -5564300719539541259L}).toString(), index).apply();
    }

    /**
     * Each getter and setter pair maps to one key, and the getters return an empty string for keys
     * never stored.
     */
    public String getSshHost() { return getString("ssh_host"); }
    public void setSshHost(String value) { putString("ssh_host", value); }
    public String getSshPort() { return getString("ssh_port"); }
    public void setSshPort(String value) { putString("ssh_port", value); }
    public String getSshUser() { return getString("ssh_user"); }
    public void setSshUser(String value) { putString("ssh_user", value); }
    public String getSshKey() { return getString("ssh_key"); }
    public void setSshKey(String value) { putString("ssh_key", value); }
    public void setDisplayName(String value) { putString("display_name", value); }
    public void setAltServer(String value) { putString("alt_server", value); }
    public void setServerHost(String value) { putString("server_host", value); }
    // Under the key that TunnelLauncher reads the UDP server's port from.
    public void setServerPort(String value) {
        putString(new ObfuscatedString(new long[]{-5534960917297182496L, 7748714645807057343L}).toString(), value);
    }
    public void setServerIp(String value) { putString("server_ip", value); }
    public void setServerName(String value) { putString("server_name", value); }
    public String getHostName() { return getString("host_name"); }
    public void setHostName(String value) { putString("host_name", value); }
    public String getPortNumber() { return getString("port_number"); }
    public void setPortNumber(String value) { putString("port_number", value); }
    public String getTunnelHost() { return getString("tunnel_host"); }
    public void setTunnelHost(String value) { putString("tunnel_host", value); }
    public String getTunnelPort() { return getString("tunnel_port"); }
    public void setTunnelPort(String value) { putString("tunnel_port", value); }
    public String getTunnelUser() { return getString("tunnel_user"); }
    public void setTunnelUser(String value) { putString("tunnel_user", value); }

    // What the tunnel processes read: the SSH account and server.
    public String getUser() {
        return getSshUser();
    }

    /**
     * Parses ssh_port without trimming and returns 0 instead of throwing: "22" gives 22, while ""
     * and " 22" both give 0.
     */
    public int getPort() {
        try {
            return Integer.parseInt(getSshPort());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Same value as getSshHost.
     */
    public String getServer() {
        return getSshHost();
    }

    public String getProtocol() {
        // The only string getter here with a non-empty default: "udp" when unset.
        return prefs.getString("protocol", "udp");
    }

    // The UDP server (type 7) that TunnelLauncher connects to.
    public String getHost() {
        // Reads server_host, the key setServerHost writes; this is separate from getServer, which
        // reads ssh_host.
        return getString("server_host");
    }
}
