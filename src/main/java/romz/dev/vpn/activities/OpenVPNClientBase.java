/*
 * Shared Activity layer for the OpenVPN screens. Two ServiceConnections fill mService and
 * mInjector. Every getter reads mService at call time and returns null or an empty value while
 * unbound, so callers must handle those. Screens change state only by sending action Intents with
 * extras to OpenVPNService through startService. Events come back through the VpnEventListener
 * methods, which are empty here so subclasses can override them. All server and network lists come
 * from one JSON file in the app's files folder.
 */
package romz.dev.vpn.activities;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.panda912.muddy.ObfuscatedString;
import com.tpv.plus.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import net.openvpn.openvpn.OpenVPNClientThread;
import net.openvpn.openvpn.PrefUtil;
import net.openvpn.openvpn.ProxyList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import romz.dev.vpn.service.InjectorService;
import romz.dev.vpn.service.OpenVPNService;

import vpn.ConfigList;
import vpn.ConnectionStats;
import vpn.InjectorBinder;
import vpn.LogEntry;
import vpn.OpenVpnStarter;
import vpn.ProfileConfig;
import vpn.ServiceBinder;
import vpn.VpnEventListener;
import vpn.VpnState;

/**
 * Base of the OpenVPN screens: binds to OpenVPNService (listening to its events) and to
 * InjectorService, sends the service its requests, and reads the downloaded config JSON.
 */
public class OpenVPNClientBase extends AppCompatActivity implements VpnEventListener, OpenVpnStarter {
    public static boolean themeSet;
    public static int themeResId;

    /**
     * Set by injectorConnection while bound; null otherwise.
     */
    public InjectorService mInjector;
    /**
     * Set once OpenVPNService is bound; every getter below checks it for null.
     */
    public OpenVPNService mService;

    /**
     * Called with the chosen external-PKI alias (null when none) to go on with the connect.
     */
    public interface EpkiPost {
        void post_dispatch(String alias);
    }

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A binder that is not a ServiceBinder is ignored, which leaves mService null and
            // post_bind uncalled.
            if (binder instanceof ServiceBinder) {
                mService = ((ServiceBinder) binder).service;
                // the screen may have written new profile files since the service loaded them
                mService.loadProfiles();
                // This screen is added to the service's listeners here and removed in
                // doUnbindService. The two calls must pair up, or events keep reaching a finished
                // screen.
                mService.eventListeners.add(OpenVPNClientBase.this);
                // post_bind runs only after mService and the listener are set, so subclasses can
                // use the service there.
                post_bind();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the field is cleared here; the listener entry in the service is not removed.
            mService = null;
        }
    };

    public final ServiceConnection injectorConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (binder instanceof InjectorBinder) {
                mInjector = ((InjectorBinder) binder).service;
                // While this screen is the starter, the injector can call startOpenVPN on it.
                mInjector.starter = OpenVPNClientBase.this;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mInjector = null;
        }
    };

    public void doBindService() {
        bindService(new Intent(this, OpenVPNService.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void doUnbindService() {
        OpenVPNService service = this.mService;
        if (service != null) {
            service.eventListeners.remove(this);
        }
        // unbindService throws IllegalArgumentException for a connection that was never bound, so
        // this call must follow doBindService.
        unbindService(this.serviceConnection);
        this.mService = null;
    }

    public void dobindInjector() {
        bindService(new Intent(this, InjectorService.class), this.injectorConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindInjector() {
        InjectorService injector = this.mInjector;
        // starter is cleared only if it still points at this screen, so another screen that has
        // taken it over keeps it.
        if (injector != null && injector.starter == this) {
            injector.starter = null;
        }
        unbindService(this.injectorConnection);
        this.mInjector = null;
    }

    public OpenVPNService getOpenVPNService() {
        return this.mService;
    }

    // called once the OpenVPN service is bound
    public void post_bind() {
    }

    public boolean is_active() {
        OpenVPNService service = this.mService;
        // Counts as active when a service is bound and has a management object; the object's own
        // state is not checked.
        return service != null && service.management != null;
    }

    public ConnectionStats get_connection_stats() {
        OpenVPNService service = this.mService;
        // Returns a fresh ConnectionStats while unbound, so callers never get null.
        return service != null ? service.getConnectionStats() : new ConnectionStats();
    }

    public ConfigList profile_list() {
        OpenVPNService service = this.mService;
        return service != null ? service.profileList : null;
    }

    public ProfileConfig current_profile() {
        OpenVPNService service = this.mService;
        return service != null ? service.currentProfile : null;
    }

    public ProxyList get_proxy_list() {
        OpenVPNService service = this.mService;
        return service != null ? service.proxyList : null;
    }

    public VpnState get_last_event() {
        OpenVPNService service = this.mService;
        return service != null ? service.lastEvent : null;
    }

    public VpnState get_last_event_prof_manage() {
        OpenVPNService service = this.mService;
        return service != null ? service.lastProfManageEvent : null;
    }

    /**
     * Asks every bound screen to refresh its form. With excludeSelf, flag 0x10 keeps the event
     * from this screen (OpenVPNService.deliver skips its sender).
     */
    public void gen_ui_reset_event(boolean excludeSelf) {
        OpenVPNService service = this.mService;
        if (service != null) {
            VpnState state = new VpnState();
            state.name = "UI_RESET";
            state.detail = "";
            // The flags are bit fields. With excludeSelf the value is 0x10000|0x8|0x10 = 0x10018;
            // without it, 0x10008.
            state.flags = 0x10000 | 0x8 | (excludeSelf ? 0x10 : 0);
            state.priority = 0;
            state.callback = this;
            service.sendEvent(state);
        }
    }

    public Intent serviceIntent(String action) {
        // Every request goes to OpenVPNService as a started-service Intent, so it works whether or
        // not the screen is bound.
        return new Intent(this, OpenVPNService.class).setAction(action);
    }

    public void submitConnectIntent(String profileName, String server, String proxyName, String username, String password, String response, String pkPassword) {
        // Every extra is put even when it is null; the service then gets null for hidden form
        // fields.
        startService(serviceIntent(OpenVPNService.ACTION_CONNECT)
                .putExtra(OpenVPNService.EXTRA_PROFILE, profileName)
                .putExtra(OpenVPNService.EXTRA_SERVER, server)
                .putExtra(OpenVPNService.EXTRA_PROXY, proxyName)
                .putExtra(OpenVPNService.EXTRA_USERNAME, username)
                .putExtra(OpenVPNService.EXTRA_PASSWORD, password)
                .putExtra(OpenVPNService.EXTRA_RESPONSE, response)
                .putExtra(OpenVPNService.EXTRA_PK_PASSWORD, pkPassword));
    }

    public void submitDisconnectIntent(boolean stopService) {
        startService(serviceIntent(OpenVPNService.ACTION_DISCONNECT).putExtra(OpenVPNService.EXTRA_STOP_SERVICE, stopService));
    }

    public void submitDeleteProfileIntent(String profileName) {
        startService(serviceIntent(OpenVPNService.ACTION_DELETE_PROFILE).putExtra(OpenVPNService.EXTRA_PROFILE, profileName));
    }

    public void submitDeleteProfileIntentWithConfirm(String profileName) {
        // Both buttons share one listener built with mode 0 and the profile name; the dialog
        // itself sends nothing to the service.
        ConfirmDialogClickListener listener = new ConfirmDialogClickListener(this, profileName, 0);
        new AlertDialog.Builder(this)
                .setTitle("Delete profile?")
                .setMessage(profileName)
                .setPositiveButton("Delete", listener)
                .setNegativeButton("Cancel", listener)
                .show();
    }

    public void submitRenameProfileIntent(String oldName, String newName) {
        startService(serviceIntent(OpenVPNService.ACTION_RENAME_PROFILE)
                .putExtra(OpenVPNService.EXTRA_PROFILE, oldName)
                .putExtra(OpenVPNService.EXTRA_NEW_NAME, newName));
    }

    public void submitImportProfileIntent(String content, String name, boolean merge) {
        startService(serviceIntent(OpenVPNService.ACTION_IMPORT_PROFILE)
                .putExtra(OpenVPNService.EXTRA_CONTENT, content)
                .putExtra(OpenVPNService.EXTRA_PROFILE, name)
                .putExtra(OpenVPNService.EXTRA_MERGE, merge));
    }

    /**
     * Home-screen shortcut that opens OpenVPNClient with the profile to connect.
     */
    public void createConnectShortcut(String profileName, String shortcutName) {
        Intent intent = new Intent(this, OpenVPNClient.class).setAction(Intent.ACTION_MAIN);
        intent.putExtra(new ObfuscatedString(new long[]{4397550220893778223L, 8269503258872313182L, 1098069516663957938L,
                -5555351224017494237L, -3141521235043787467L, 524237463667975325L, 3740351626098989596L}).toString(), profileName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id includes the profile name, for example connect:Home, so each profile maps to
            // a single shortcut id.
            ShortcutInfo info = new ShortcutInfo.Builder(this, "connect:" + profileName)
                    .setShortLabel(shortcutName)
                    .setIcon(Icon.createWithResource(this, R.drawable.ic_launcher))
                    .setIntent(intent)
                    .build();
            // The launcher may show its own confirmation; the null callback means no result is
            // reported back.
            getSystemService(ShortcutManager.class).requestPinShortcut(info, null);
        } else {
            // Before Android O the launcher broadcast is used instead. A launcher that ignores it
            // adds nothing, and no error comes back.
            Intent add = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            add.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            add.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
            add.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher));
            sendBroadcast(add);
        }
    }

    /**
     * For an external-PKI profile the certificate alias is chosen (or the saved one reused) and
     * saved for the profile; then next goes on with it. Other profiles go on with null.
     */
    public void resolveExternalPkiAlias(final ProfileConfig prof, final EpkiPost next) {
        // A null profile is handled like a profile without external PKI.
        if (prof == null || !prof.externalPki) {
            next.post_dispatch(null);
            return;
        }
        // connectionInfo holds the alias chosen earlier, so the system picker appears only on the
        // first connect.
        if (prof.connectionInfo != null) {
            next.post_dispatch(prof.connectionInfo);
            return;
        }
        // The picker gets no key types, issuers, host or preselected alias, so it offers every
        // installed key.
        KeyChain.choosePrivateKeyAlias(this, new KeyChainAliasCallback() {
            @Override
            public void alias(final String alias) {
                // KeyChainAliasCallback runs on a background thread, so the profile update and the
                // next step are moved to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A cancelled picker gives null; nothing is saved, and the connect goes on
                        // with null.
                        if (alias != null) {
                            prof.connectionInfo = alias;
                            prof.service.prefs.set_string_by_profile(prof.name, new ObfuscatedString(new long[]{-7928635406737120021L,
                                    -7175716568896237540L, -6893803428733879381L}).toString(), alias);
                        }
                        next.post_dispatch(alias);
                    }
                });
            }
        }, null, null, null, -1, null);
    }

    /**
     * With readAgain false, setDefaultValues applies the XML defaults only the first time, so
     * values the user has set are kept.
     */
    public void init_default_preferences(PrefUtil prefs) {
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
    }

    /**
     * Hands a PKCS#12 file to the system's certificate installer.
     */
    public void import_pkcs12(String path) {
        try {
            // The whole file is read into memory, because the installer Intent carries the bytes
            // themselves.
            byte[] data = Files.readAllBytes(new File(path).toPath());
            Intent intent = KeyChain.createInstallIntent();
            intent.putExtra(KeyChain.EXTRA_PKCS12, data);
            startActivity(intent);
        } catch (Exception e) {
            // Any read failure, such as a missing file, becomes a dialog instead of an exception.
            ok_dialog("PKCS#12 import", "Cannot read " + path + ": " + e.getMessage());
        }
    }

    /**
     * Opens the file browser for requestCode (2 profile, 3 PKCS#12); before Android 13 the storage
     * permission is asked for first, and its answer opens the browser again.
     */
    public void raise_file_selection_dialog(int requestCode, int titleResId) {
        // From Android 13 the storage permission is not requested and the browser opens directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // requestCode also serves as the permission request code, so the answer tells which
            // browser to reopen.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
            return;
        }
        // FileDialog shows its own title; titleResId is not passed on
        startActivityForResult(new Intent(this, FileDialog.class), requestCode);
    }

    public void ok_dialog(String title, String message) {
        ok_dialog(title, message, null);
    }

    /**
     * onDismiss, which may be null, goes to the listener built with mode 1 for the OK button.
     */
    public void ok_dialog(String title, String message, Runnable onDismiss) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new ConfirmDialogClickListener(this, onDismiss, 1))
                .show();
    }

    public String resString(int resId) {
        return getResources().getString(resId);
    }

    public static String render_duration(int seconds) {
        // Hours do not wrap. For example, 3725 seconds gives 1:02:05 and 90000 seconds gives
        // 25:00:00.
        return String.format("%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    public String get_openvpn_core_platform() {
        return OpenVPNClientThread.platform();
    }

    // null: this build never expires
    public String get_app_expire_string() {
        return null;
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    // OpenVpnStarter: InjectorService calls it once the injector runs; OpenVPNClient asks for VPN
    // consent and connects
    @Override
    public void startOpenVPN() {
    }

    /**
     * The config JSON that updater.UpdateCheckTask saves; empty until one has been downloaded.
     */
    public JSONObject getJSONObject() throws JSONException {
        // The file name is fixed, so every call reads the same file. A file whose content is not
        // valid JSON throws JSONException to the caller.
        File file = new File(getFilesDir(), new ObfuscatedString(new long[]{-3318871520359746682L, -8951245536318068894L, 2282583827566977161L}).toString());
        if (!file.exists()) {
            return new JSONObject();
        }
        // A read error returns an empty object, the same result as a missing file.
        try {
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        } catch (IOException e) {
            return new JSONObject();
        }
    }

    /**
     * Every list getter goes through here. A missing key, a value that is not an array, or an
     * unparsable file all give an empty array, so callers only need to handle zero length.
     */
    public JSONArray getConfigArray(String key) {
        try {
            // The file is read again on every call; nothing is cached between getters.
            JSONArray array = getJSONObject().optJSONArray(key);
            return array != null ? array : new JSONArray();
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public JSONArray getServersArray() throws JSONException {
        return getConfigArray("servers");
    }

    public JSONArray getSSHServersArray() throws JSONException {
        return getConfigArray("ssh_servers");
    }

    public JSONArray getNetworksArray() {
        return getConfigArray("networks");
    }

    public JSONArray getSSLNetworks() {
        return getConfigArray("ssl_networks");
    }

    public JSONArray getUDPCustom() {
        return getConfigArray("udp_custom");
    }

    public JSONArray getV2RAYNetworks() {
        return getConfigArray("v2ray_networks");
    }

    public JSONArray getDNSTTNetworks() {
        return getConfigArray("dnstt_networks");
    }

    // VpnEventListener defaults; OpenVPNClient overrides event and get_configure_intent

    @Override
    public void event(VpnState vpnState) {
    }

    /**
     * Log entries from the service are dropped unless a subclass overrides this method.
     */
    @Override
    public void log(LogEntry logEntry) {
    }

    @Override
    public PendingIntent get_configure_intent(int configureId) {
        // null means this screen offers no configure PendingIntent.
        return null;
    }
}
