/*
 * Keeps a sorted list of profiles loaded from two locations and starts one OpenVPN connection at a
 * time from a connect intent on a worker thread. The core's callbacks arrive on the core thread
 * and are turned into Handler messages, so listeners, state fields and timers are touched only on
 * the main thread. A non-null management field marks a running connection: startVpn sets it, and
 * the done message clears it together with the session fields and monitors. Profile import, delete
 * and rename reload the list and report a profile event.
 */
package romz.dev.vpn.service;

import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import app.vpn.status.AppPreferences;
import app.vpn.status.VpnLogger;

import com.panda912.muddy.ObfuscatedString;
import com.tpv.plus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;

import net.openvpn.openvpn.ClientAPI_Config;
import net.openvpn.openvpn.ClientAPI_EvalConfig;
import net.openvpn.openvpn.ClientAPI_Event;
import net.openvpn.openvpn.ClientAPI_LogInfo;
import net.openvpn.openvpn.ClientAPI_ProvideCreds;
import net.openvpn.openvpn.ClientAPI_Status;
import net.openvpn.openvpn.FileUtil;
import net.openvpn.openvpn.ClientAPI_TransportStats;
import net.openvpn.openvpn.JellyBeanHack;
import net.openvpn.openvpn.OpenVPNClientThread;
import net.openvpn.openvpn.PrefUtil;
import net.openvpn.openvpn.ProxyList;

import vpn.ConfigList;
import vpn.ConnectedCheckTask;
import vpn.ConnectionInfo;
import vpn.ConnectionStats;
import vpn.LogEntry;
import vpn.NetworkStateMonitor;
import vpn.ProfileConfig;
import vpn.ProfileNameComparator;
import vpn.ServerEntry;
import vpn.ServiceBinder;
import vpn.ServiceStopRunnable;
import vpn.TunBuilderImpl;
import vpn.VpnEventListener;
import vpn.VpnState;

import romz.dev.vpn.utils.AppUtils;

/**
 * Holds the OpenVPN profiles (bundled assets and private files), runs one connection on the core
 * client thread and passes its events and log lines to the bound screens as VpnState and LogEntry.
 * Requests come as start intents with the actions below.
 */
public class OpenVPNService extends VpnService implements OpenVPNClientThread.EventReceiver, Handler.Callback {
    /**
     * onStartCommand matches these actions exactly, and an intent with any other action, or none,
     * is ignored.
     */
    public static final String ACTION_CONNECT = "romz.dev.vpn.service.OpenVPNService.CONNECT";
    public static final String ACTION_DISCONNECT = "romz.dev.vpn.service.OpenVPNService.DISCONNECT";
    public static final String ACTION_DELETE_PROFILE = "romz.dev.vpn.service.OpenVPNService.DELETE_PROFILE";
    public static final String ACTION_RENAME_PROFILE = "romz.dev.vpn.service.OpenVPNService.RENAME_PROFILE";
    public static final String ACTION_IMPORT_PROFILE = "romz.dev.vpn.service.OpenVPNService.IMPORT_PROFILE";
    /**
     * Extra keys read from the connect and profile intents. EXTRA_STOP_SERVICE matters only for
     * disconnect.
     */
    public static final String EXTRA_PROFILE = "profile";
    public static final String EXTRA_NEW_NAME = "new_name";
    public static final String EXTRA_SERVER = "server";
    public static final String EXTRA_PROXY = "proxy";
    public static final String EXTRA_USERNAME = "username";
    public static final String EXTRA_PASSWORD = "password";
    public static final String EXTRA_RESPONSE = "response";
    public static final String EXTRA_PK_PASSWORD = "pk_password";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_MERGE = "merge";
    public static final String EXTRA_STOP_SERVICE = "stop_service";
    public static final String TAG = "OpenVPNService";

    // uiHandler messages: core event (kept as last event), log line, core thread end, event only
    // passed on; 99 comes from ConnectedCheckTask
    public static final int MSG_EVENT = 1;
    public static final int MSG_LOG = 2;
    public static final int MSG_DONE = 3;
    public static final int MSG_UI_EVENT = 4;

    public PrefUtil prefs;
    public PrefUtil keyStore;
    public JellyBeanHack jellyBeanHack;
    public ProxyList proxyList;
    public ConfigList profileList;
    public ProfileConfig currentProfile;
    public boolean paused;
    public boolean connected;
    public boolean resumeAllowed;
    /**
     * Written by the worker thread in startVpn, cleared on the main thread and read from several
     * threads. Non-null means a connection exists or is starting.
     */
    public volatile OpenVPNClientThread management;
    public ConnectionInfo activeConnection;
    public Handler uiHandler;
    /**
     * Copy-on-write, so listeners can register or leave while deliver iterates, without
     * ConcurrentModificationException.
     */
    public final List<VpnEventListener> eventListeners = new CopyOnWriteArrayList<VpnEventListener>();
    public Thread vpnThread;
    public Thread monitorThread;
    public ParcelFileDescriptor tunInterface;
    /**
     * Replaced on every MSG_EVENT and MSG_DONE; MSG_UI_EVENT messages never touch it.
     */
    public VpnState lastEvent;
    public VpnState lastProfManageEvent;
    public NetworkStateMonitor networkMonitor;
    public Timer connectedTimer;
    // the connect request startVpn works on
    public Intent connectRequest;

    @Override
    public void onCreate() {
        super.onCreate();
        // Published as a static reference for the rest of the app, and cleared again in onDestroy.
        AppUtils.openVpnService = this;
        // Binds to the main looper with this service as callback, so handleMessage runs on the
        // main thread whichever thread posts.
        this.uiHandler = new Handler(Looper.getMainLooper(), this);
        this.prefs = new PrefUtil(PreferenceManager.getDefaultSharedPreferences(this));
        // keyStore is the same PrefUtil object as prefs, so both names use one preferences store.
        this.keyStore = this.prefs;
        this.proxyList = new ProxyList(this);
        // onCreate runs before any start command, so profileList is non-null when onStartCommand
        // looks profiles up.
        loadProfiles();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // the system binds with VpnService's own action; the app's screens get the service itself
        if (intent != null && VpnService.SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_CONNECT.equals(action)) {
            if (this.management != null) {
                logMessage("A connection is already running");
            } else {
                // the profile is read and the core started off the main thread
                this.connectRequest = intent;
                // connectRequest is set before the thread starts because startVpn reads the
                // request from that field; a later connect replaces it.
                this.vpnThread = new Thread(new ServiceStopRunnable(this, 1));
                this.vpnThread.start();
            }
        } else if (ACTION_DISCONNECT.equals(action)) {
            // Without stop_service, which defaults to false, the service stays alive after the
            // core stops.
            disconnect(intent.getBooleanExtra(EXTRA_STOP_SERVICE, false));
        } else if (ACTION_DELETE_PROFILE.equals(action)) {
            deleteProfile(intent.getStringExtra(EXTRA_PROFILE));
        } else if (ACTION_RENAME_PROFILE.equals(action)) {
            renameProfile(intent.getStringExtra(EXTRA_PROFILE), intent.getStringExtra(EXTRA_NEW_NAME));
        } else if (ACTION_IMPORT_PROFILE.equals(action)) {
            importProfile(intent.getStringExtra(EXTRA_PROFILE), intent.getStringExtra(EXTRA_CONTENT));
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onRevoke() {
        // Reads the volatile field once, so the null check and stop use the same thread object
        // even if the main thread clears management.
        OpenVPNClientThread m = this.management;
        if (m != null) {
            m.stop();
        }
        super.onRevoke();
    }

    @Override
    public void onDestroy() {
        OpenVPNClientThread m = this.management;
        if (m != null) {
            m.stop();
        }
        new ServiceStopRunnable(this, 0).run();
        stopMonitors();
        AppUtils.openVpnService = null;
        super.onDestroy();
    }

    /**
     * Reloads the profile list from the bundled assets and the private files, sorted by name.
     */
    public void loadProfiles() {
        // Filled as a fresh list and swapped in only at the end, so readers never see a
        // half-filled list.
        ConfigList list = new ConfigList(this);
        try {
            // Each location is loaded on its own, so an IOException in one still leaves the
            // other's profiles in the list.
            ConfigList.loadConfigs(list, new ObfuscatedString(new long[]{-7412284499743430142L, 3647884329284247983L}).toString());
        } catch (IOException e) {
            Log.e(TAG, "cannot list the bundled profiles", e);
        }
        try {
            ConfigList.loadConfigs(list, new ObfuscatedString(new long[]{5572889584574582812L, 7867569110108030835L}).toString());
        } catch (IOException e) {
            Log.e(TAG, "cannot list the imported profiles", e);
        }
        // Sorting makes the list order follow the comparator rather than the order the files were
        // listed in.
        Collections.sort(list, new ProfileNameComparator());
        this.profileList = list;
    }

    /**
     * Text of a profile file: location is one of the two ConfigList locations.
     */
    public String readFile(String location, String fileName) throws IOException {
        InputStream in;
        // The first location reads from the bundled assets under a fixed subfolder; the second
        // reads the app's private files by bare file name.
        if (location.equals(new ObfuscatedString(new long[]{-7412284499743430142L, 3647884329284247983L}).toString())) {
            in = getAssets().open(new ObfuscatedString(new long[]{702832662757915424L}).toString() + "/" + fileName);
        } else if (location.equals(new ObfuscatedString(new long[]{5572889584574582812L, 7867569110108030835L}).toString())) {
            in = openFileInput(fileName);
        } else {
            // Any other location string fails with an IOException, which startVpn passes on to its
            // caller.
            throw new IOException("unknown profile location " + location);
        }
        // Returns the whole file text as one string.
        return FileUtil.readStream(in);
    }

    /**
     * Saves the profile text among the private files and reloads the list. A name without the
     * profile extension gets it the way OpenVPNClient.loadServers names its files.
     */
    public void importProfile(String name, String content) {
        VpnState state = new VpnState();
        state.name = "PROFILE_IMPORT";
        // Priority 0 marks a normal report, and the error path raises it to 1.
        state.priority = 0;
        try {
            String fileName;
            if (AppUtils.isProfileFile(name)) {
                // The last five characters, the extension, stay as they are and only the rest is
                // URL-encoded. Spaces become '+' and a slash becomes %2F, which keeps the file
                // name flat.
                fileName = URLEncoder.encode(name.substring(0, name.length() - 5), "UTF-8") + name.substring(name.length() - 5);
            } else {
                // The whole name is encoded and fills the format pattern, which adds the
                // extension.
                fileName = String.format(new ObfuscatedString(new long[]{876539932519434922L, -2328451797278775437L}).toString(), URLEncoder.encode(name, "UTF-8"));
            }
            // MODE_PRIVATE overwrites an existing file of the same name, so importing the same
            // name twice replaces the first file.
            FileOutputStream out = openFileOutput(fileName, MODE_PRIVATE);
            try {
                out.write(content.getBytes("UTF-8"));
            } finally {
                // Closing in finally keeps a failed write from leaking the stream, and the write's
                // IOException still reaches the catch below.
                out.close();
            }
            loadProfiles();
            state.detail = name;
            // message gets the display name the reloaded list gives the new file, or null if the
            // loader did not list it.
            state.message = profileNameOfFile(fileName);
        } catch (IOException e) {
            // Any IOException from encoding, opening or writing turns the event into an import
            // error with the exception text as detail. String.valueOf turns a null message into
            // "null".
            state.name = "PROFILE_IMPORT_ERROR";
            state.detail = String.valueOf(e.getMessage());
            state.messageResId = R.string.profile_import_error;
            state.iconResId = R.drawable.info;
            state.priority = 1;
        }
        // Sent in both outcomes, so every import gets exactly one reply.
        sendProfileEvent(state);
    }

    public void deleteProfile(String name) {
        // A name that is not in the list deletes nothing, yet the event is still sent.
        ProfileConfig prof = this.profileList.findByName(name);
        if (prof != null) {
            // deleteFile removes the file by its name from the private files directory; the reload
            // then drops the profile from the list.
            deleteFile(prof.profileName);
            loadProfiles();
        }
        VpnState state = new VpnState();
        state.name = "PROFILE_DELETE";
        // String.valueOf turns a null name into "null" rather than failing.
        state.detail = String.valueOf(name);
        state.priority = 0;
        sendProfileEvent(state);
    }

    /**
     * Renames the profile's file; the new name keeps the old file's extension.
     */
    public void renameProfile(String oldName, String newName) {
        ProfileConfig prof = this.profileList.findByName(oldName);
        VpnState state = new VpnState();
        state.name = "PROFILE_RENAME";
        state.detail = String.valueOf(newName);
        state.priority = 0;
        if (prof != null) {
            String oldFile = prof.profileName;
            try {
                // Appends the old file's last five characters to the encoded new name. E.g. the
                // new name "work 2" with old file "x" plus a five-character extension E gives
                // "work+2" plus E.
                String newFile = URLEncoder.encode(newName, "UTF-8") + oldFile.substring(oldFile.length() - 5);
                // Only files in the private files directory are renamed, and the reload then picks
                // up the new file name.
                new File(getFilesDir(), oldFile).renameTo(new File(getFilesDir(), newFile));
                loadProfiles();
                // message stays null when the reloaded list has no profile for the new file.
                state.message = profileNameOfFile(newFile);
            } catch (IOException e) {
                // An encoding failure replaces detail with the error text and leaves message
                // unset.
                state.detail = String.valueOf(e.getMessage());
            }
        }
        sendProfileEvent(state);
    }

    /**
     * A linear scan that compares stored file names exactly. It returns null when nothing matches,
     * e.g. for a file that loadProfiles has not yet listed.
     */
    public String profileNameOfFile(String fileName) {
        for (Object item : this.profileList) {
            ProfileConfig prof = (ProfileConfig) item;
            if (fileName.equals(prof.profileName)) {
                return prof.name;
            }
        }
        return null;
    }

    public void sendProfileEvent(VpnState state) {
        // Kept apart from lastEvent, so profile reports never overwrite the connection state.
        this.lastProfManageEvent = state;
        this.uiHandler.obtainMessage(MSG_UI_EVENT, state).sendToTarget();
    }

    /**
     * Passes an event to every listener on the main thread without keeping it as the last event.
     */
    public void sendEvent(VpnState state) {
        this.uiHandler.obtainMessage(MSG_UI_EVENT, state).sendToTarget();
    }

    /**
     * Starts the connection of connectRequest: reads and evaluates the profile, gives the
     * credentials and starts the core thread. A failure is reported and thrown.
     */
    public void startVpn() throws IOException {
        Intent request = this.connectRequest;
        String profileName = request.getStringExtra(EXTRA_PROFILE);
        ProfileConfig prof = this.profileList.findByName(profileName);
        if (prof == null) {
            // the screen may have written its profile files after the last load
            loadProfiles();
            prof = this.profileList.findByName(profileName);
        }
        if (prof == null) {
            // connectError posts CONNECT_ERROR to the screens and returns the exception to throw,
            // so the screens hear of the failure whatever the caller does with it.
            throw connectError("Profile not found: " + profileName);
        }
        ClientAPI_Config config = new ClientAPI_Config();
        // flavor names the location that holds the file. An IOException from readFile propagates
        // directly.
        config.setContent(readFile(prof.flavor, prof.profileName));
        String server = request.getStringExtra(EXTRA_SERVER);
        if (server != null) {
            // the screen sends the server's shown name, which is the friendly name when there is one
            for (ServerEntry entry : prof.serverList.servers) {
                // Matching either name makes the override work whether the screen showed a
                // friendly name or the raw address. The first match wins, and the override always
                // uses the raw server.
                if (server.equals(entry.friendlyName) || server.equals(entry.server)) {
                    config.setServerOverride(entry.server);
                    break;
                }
            }
        }
        ProxyList.Item proxy = null;
        // InjectorService's static flag takes precedence. While it is set, any proxy named in the
        // intent is ignored and info.proxy stays null.
        if (InjectorService.running) {
            // OpenVPN over the injector: the proxy host and port the main screen saved
            AppPreferences settings = AppPreferences.get(this);
            config.setProxyHost(settings.getHostName());
            config.setProxyPort(settings.getPortNumber());
        } else {
            String proxyName = request.getStringExtra(EXTRA_PROXY);
            // A missing name or the list's none entry leaves the config without a proxy, and so
            // does a name not found in the list.
            if (proxyName != null && !this.proxyList.is_none(proxyName)) {
                proxy = this.proxyList.get(proxyName);
                if (proxy != null) {
                    config.setProxyHost(proxy.host);
                    config.setProxyPort(proxy.port);
                }
            }
        }
        OpenVPNClientThread thread = new OpenVPNClientThread();
        // eval_config checks the profile before anything starts. An error here aborts with
        // CONNECT_ERROR and leaves management null, so a later connect is still accepted.
        ClientAPI_EvalConfig eval = thread.eval_config(config);
        if (eval.getError()) {
            throw connectError(eval.getMessage());
        }
        ClientAPI_ProvideCreds creds = new ClientAPI_ProvideCreds();
        creds.setUsername(request.getStringExtra(EXTRA_USERNAME));
        creds.setPassword(request.getStringExtra(EXTRA_PASSWORD));
        creds.setResponse(request.getStringExtra(EXTRA_RESPONSE));
        // Credentials are provided before connect, and each extra missing from the intent is
        // passed as null.
        thread.provide_creds(creds);
        // EXTRA_PK_PASSWORD stays unused: the core binding here takes no private-key password

        ConnectionInfo info = new ConnectionInfo();
        info.label = prof.name;
        // host keeps the name the screen sent, which may be the friendly name rather than the
        // address in use.
        info.host = server;
        info.proxy = proxy;
        info.intent = request;
        this.activeConnection = info;
        this.currentProfile = prof;
        this.paused = false;
        this.connected = false;
        // The session fields are set before the volatile write to management, so a thread that
        // sees a non-null management also sees them.
        this.management = thread;
        // A new monitor is made for each connection, and stopMonitors stops and drops it in
        // MSG_DONE or onDestroy.
        this.networkMonitor = new NetworkStateMonitor(this, this);
        this.networkMonitor.start();
        // Posted before connect so that screens switch to the active state first.
        postCoreEvent(newState("CORE_THREAD_ACTIVE", "", false));
        // The core gets this service as its receiver, and from here on events arrive through
        // event, log and done.
        thread.connect(this);
    }

    public IOException connectError(String message) {
        // Posted with error set, so the state carries the info icon and the message as detail.
        postCoreEvent(newState("CONNECT_ERROR", message, true));
        return new IOException(message);
    }

    /**
     * Stops the running connection; its end comes back through done().
     */
    public void disconnect(boolean stopService) {
        // Stopping only asks the core to end; the session fields are cleared later in MSG_DONE.
        OpenVPNClientThread m = this.management;
        if (m != null) {
            m.stop();
        }
        new ServiceStopRunnable(this, 0).run();
        // Without the flag the service keeps running and can still serve profile requests.
        if (stopService) {
            stopSelf();
        }
    }

    public ConnectionStats getConnectionStats() {
        ConnectionStats stats = new ConnectionStats();
        // -1 means no packet yet, and it also stays when no connection exists.
        stats.lastPacketReceived = -1;
        OpenVPNClientThread m = this.management;
        if (m != null) {
            ClientAPI_TransportStats t = m.transport_stats();
            stats.bytesIn = t.getBytesIn();
            stats.bytesOut = t.getBytesOut();
            long last = t.getLastPacketReceived();
            // The core value is divided by 1000, e.g. 12500 becomes 12; a negative value maps to
            // -1.
            stats.lastPacketReceived = last < 0 ? -1 : (int) (last / 1000);
        }
        ConnectionInfo info = this.activeConnection;
        // startTime stays 0 until CONNECTED arrives, so duration keeps its default until then.
        // 65000 ms after connecting it reads 65.
        if (info != null && info.startTime != 0) {
            stats.duration = (int) ((SystemClock.elapsedRealtime() - info.startTime) / 1000);
        }
        return stats;
    }

    public void addLog(String text) {
        logMessage(text);
    }

    public void logMessage(String text) {
        // Writes the text to VpnLogger, then notifies listeners through MSG_LOG on the main
        // thread.
        VpnLogger.logInfo(text);
        this.uiHandler.obtainMessage(MSG_LOG, new LogEntry()).sendToTarget();
    }

    /**
     * One VpnState for a core event name: messageResId is the string shown, iconResId the status icon.
     */
    public static VpnState newState(String name, String info, boolean error) {
        VpnState state = new VpnState();
        state.name = name;
        // A null info becomes an empty detail, so the detail is never null.
        state.detail = info != null ? info : "";
        // The connecting icon is the default. Only CONNECTED and the two end states change it, and
        // error then replaces any icon.
        state.iconResId = R.drawable.ic_connecting;
        switch (name) {
            // The core thread states get priority 0; other names keep whatever priority a new
            // VpnState starts with.
            case "CORE_THREAD_ACTIVE":
                state.messageResId = R.string.core_thread_active;
                state.priority = 0;
                break;
            case "CORE_THREAD_INACTIVE":
                state.messageResId = R.string.core_thread_inactive;
                state.priority = 0;
                break;
            case "CONNECTED":
                state.messageResId = R.string.connected;
                state.iconResId = R.drawable.ic_connected;
                break;
            // Several core phases share one connecting message.
            case "CONNECTING":
            case "WAIT":
            case "RESUME":
                state.messageResId = R.string.connecting;
                break;
            case "RESOLVE":
                state.messageResId = R.string.state_resolve;
                break;
            case "TCP_CONNECT":
                state.messageResId = R.string.state_tcp_connect;
                break;
            case "GET_CONFIG":
                state.messageResId = R.string.state_get_config;
                break;
            case "ASSIGN_IP":
                state.messageResId = R.string.state_assign_ip;
                break;
            case "ADD_ROUTES":
                state.messageResId = R.string.state_add_routes;
                break;
            case "AUTH_PENDING":
                state.messageResId = R.string.state_auth_pending;
                break;
            case "RECONNECTING":
                state.messageResId = R.string.state_reconnecting;
                break;
            case "PAUSE":
                state.messageResId = R.string.state_nonetwork;
                break;
            // CONNECT_ERROR shares the disconnected look, so startVpn's failures read as a
            // disconnect with the error as detail.
            case "DISCONNECTED":
            case "CONNECT_ERROR":
                state.messageResId = R.string.disconnected;
                state.iconResId = R.drawable.disconnected;
                break;
            case "AUTH_FAILED":
                state.messageResId = R.string.auth_failed;
                break;
            case "INFO":
                state.messageResId = R.string.info_msg;
                break;
            case "WARN":
                state.messageResId = R.string.warn_msg;
                break;
            case "TUN_IFACE_CREATE":
                state.messageResId = R.string.tun_iface_create;
                break;
            case "TAP_NOT_SUPPORTED":
                state.messageResId = R.string.tap_not_supported;
                break;
            // Unlisted names, e.g. an event the switch does not know, still give a state with the
            // unknown message instead of being dropped.
            default:
                state.messageResId = R.string.unknown_state;
                break;
        }
        // Error overrides the icon chosen above, even for CONNECTED or DISCONNECTED.
        if (error) {
            state.iconResId = R.drawable.info;
        }
        return state;
    }

    public void postCoreEvent(VpnState state) {
        this.uiHandler.obtainMessage(MSG_EVENT, state).sendToTarget();
    }

    // OpenVPNClientThread.EventReceiver: called on the core thread, handed to the main thread

    @Override
    public void event(ClientAPI_Event e) {
        // A fatal event counts as an error too, so both get the info icon.
        postCoreEvent(newState(e.getName(), e.getInfo(), e.getError() || e.getFatal()));
    }

    @Override
    public void log(ClientAPI_LogInfo l) {
        logMessage(l.getText());
    }

    @Override
    public void done(ClientAPI_Status s) {
        // The status is handed over as is, and the cleanup happens on the main thread in MSG_DONE.
        this.uiHandler.obtainMessage(MSG_DONE, s).sendToTarget();
    }

    @Override
    public OpenVPNClientThread.TunBuilder tun_builder_new() {
        // Each request gets a new builder, which the core uses to build the tunnel.
        return new TunBuilderImpl(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_EVENT: {
                VpnState state = (VpnState) msg.obj;
                // CONNECTED is recognised by its message resource, which newState gives only that
                // name. Without management the event is still passed on, but nothing is marked
                // connected.
                if (state.messageResId == R.string.connected && this.management != null) {
                    this.connected = true;
                    state.connectionInfo = this.management.connection_info();
                    if (this.activeConnection != null) {
                        this.activeConnection.active = true;
                        // getConnectionStats measures duration from this start time.
                        this.activeConnection.startTime = SystemClock.elapsedRealtime();
                    }
                    // A reconnect that reports CONNECTED again replaces the old timer, so two
                    // timers never run at once.
                    if (this.connectedTimer != null) {
                        this.connectedTimer.cancel();
                    }
                    this.connectedTimer = new Timer();
                    // The first check comes after 5 s, then one every 5 s until stopMonitors
                    // cancels the timer.
                    this.connectedTimer.schedule(new ConnectedCheckTask(this, state), 5000L, 5000L);
                }
                // Stored after the connection details are attached, so lastEvent carries them.
                this.lastEvent = state;
                deliver(state);
                return true;
            }
            // Profile events and sendEvent states reach listeners without becoming lastEvent.
            case MSG_UI_EVENT:
                deliver((VpnState) msg.obj);
                return true;
            case MSG_LOG:
                for (VpnEventListener listener : this.eventListeners) {
                    listener.log((LogEntry) msg.obj);
                }
                return true;
            case MSG_DONE: {
                ClientAPI_Status status = (ClientAPI_Status) msg.obj;
                // Stopping the monitors first ends the ticks tied to the finished session.
                stopMonitors();
                // Clearing management lets ACTION_CONNECT start a new connection.
                this.management = null;
                this.connected = false;
                this.paused = false;
                this.activeConnection = null;
                this.currentProfile = null;
                // the screens turn inactive first, then show how the connection ended
                deliver(newState("CORE_THREAD_INACTIVE", "", false));
                // A failed status shows its message with the info icon, and a clean end gets an
                // empty detail.
                VpnState state = newState("DISCONNECTED", status.getError() ? status.getMessage() : "", status.getError());
                this.lastEvent = state;
                deliver(state);
                return true;
            }
            case 99:
                // ConnectedCheckTask's tick while connected: refresh the details the last event
                // carries for screens that bind later
                if (this.management != null && this.lastEvent != null) {
                    this.lastEvent.connectionInfo = this.management.connection_info();
                }
                return true;
        }
        // Unknown message codes return false, so the Handler's own handleMessage then runs.
        return false;
    }

    public void deliver(VpnState state) {
        for (VpnEventListener listener : this.eventListeners) {
            // a screen's reset with flag 0x10 (excludeSelf) goes to the other screens only: its own
            // form refresh would re-select its spinners and send the reset again
            if ((state.flags & 0x10) == 0 || listener != state.callback) {
                listener.event(state);
            }
        }
    }

    public void stopMonitors() {
        // Each monitor is set to null after stopping, so a second call, such as onDestroy after
        // MSG_DONE, does nothing.
        if (this.connectedTimer != null) {
            this.connectedTimer.cancel();
            this.connectedTimer = null;
        }
        if (this.networkMonitor != null) {
            this.networkMonitor.stop();
            this.networkMonitor = null;
        }
    }
}
