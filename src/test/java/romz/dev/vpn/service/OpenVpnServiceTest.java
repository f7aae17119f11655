/*
 * Robolectric tests for OpenVPNService, InjectorService, the OpenVPNClient screen and the helpers
 * around them (profile and proxy lists, dialogs, imports, update checks, network monitoring, tun
 * building). @Before creates both services and registers them so that any bindService from the
 * screen gets a binder over these same instances. It also adds a listener that records every core
 * event name in seen. The screen only queues startService intents: started() pulls them from the
 * shadow application, and each test passes them to svc.onStartCommand itself, so commands run in
 * the order the test chooses. Local ServerSockets give the core a real endpoint, and waitFor pumps
 * the main looper while background threads run.
 */
package romz.dev.vpn.service;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.*;
import android.content.pm.ShortcutManager;
import android.net.*;
import android.os.*;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.vpn.status.AppPreferences;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.panda912.muddy.ObfuscatedString;
import com.tpv.plus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.*;
import java.util.function.BooleanSupplier;

import net.openvpn.openvpn.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

import romz.dev.vpn.activities.*;
import romz.dev.vpn.activities.ConnectionState;
import updater.UpdateCheckTask;
import vpn.*;
import vpn.ConnectionInfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static romz.dev.vpn.service.OpenVPNService.*;

@RunWith(RobolectricTestRunner.class)
public class OpenVpnServiceTest {
    /**
     * Runs per test instance after Robolectric has set up the application.
     */
    Application app = RuntimeEnvironment.getApplication();
    OpenVPNService svc;
    InjectorService inj;
    /**
     * Event names in arrival order; the tests compare indexes within it, so order matters.
     */
    final List<String> seen = new ArrayList<>();

    @Before
    public void services() {
        svc = Robolectric.buildService(OpenVPNService.class).create().get();
        inj = Robolectric.buildService(InjectorService.class).create().get();
        // Every bindService for this intent returns a ServiceBinder over svc, so the screen talks
        // to the same instance the test drives.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, OpenVPNService.class),
                new ComponentName(app, OpenVPNService.class), new ServiceBinder(svc));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, InjectorService.class),
                new ComponentName(app, InjectorService.class), new InjectorBinder(inj));
        // Records only event names; log entries are ignored, and no configure intent is given.
        svc.eventListeners.add(new VpnEventListener() {
            public void log(LogEntry e) { }
            public void event(VpnState s) { seen.add(s.name); }
            public PendingIntent get_configure_intent(int id) { return null; }
        });
    }

    /**
     * Extra key for a shortcut's profile name: set on the launch intent in shortcutLaunch and read
     * back from the pinned shortcut.
     */
    static final String SHORTCUT = h(4397550220893778223L, 8269503258872313182L, 1098069516663957938L,
            -5555351224017494237L, -3141521235043787467L, 524237463667975325L, 3740351626098989596L);

    static String h(long... a) {
        return new ObfuscatedString(a).toString();
    }

    /**
     * setup() takes the activity through create, start and resume; the idle then lets bind
     * callbacks and posted work land before the test asserts.
     */
    OpenVPNClient client(Intent launch) {
        OpenVPNClient c = Robolectric.buildActivity(OpenVPNClient.class, launch).setup().get();
        idle();
        return c;
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls at most 200 times with 50 ms sleeps (about 10 s), idling each time so events posted by
     * the core thread reach listeners. The final assert fails if the condition never came true.
     */
    void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Drains every queued started-service intent and returns the last one with the given action,
     * or null if there is none. Draining also means a later call sees only intents queued after
     * this one.
     */
    Intent started(String action) {
        Intent found = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (action.equals(i.getAction())) found = i;
        }
        return found;
    }

    ServerSocket server() throws Exception {
        // Port 0 picks a free port on loopback with a backlog of 5. The 10 s accept timeout makes
        // a test fail rather than hang if the core never connects.
        ServerSocket s = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        s.setSoTimeout(10000);
        return s;
    }

    /**
     * Reads the message TextView of the most recently shown dialog.
     */
    String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    // an imported profile is listed; post_dispatch submits it; the core reaches the test's server; events reach the form
    @Test
    public void connectImportedProfile() throws Exception {
        OpenVPNClient c = client(null);
        ServerSocket server = server();
        // auth-user-pass makes the screen show the username field, and the remote points at the
        // test server's port over TCP.
        svc.importProfile("home.ovpn", "client\nauth-user-pass\nremote 127.0.0.1 " + server.getLocalPort() + " tcp\n");
        idle();
        assertNotNull(c.profile_list().findByName("home"));
        assertEquals(View.VISIBLE, c.usernameGroup.getVisibility());
        c.usernameEdit.setText("ann");
        // post_dispatch queues ACTION_CONNECT carrying the profile name without its .ovpn suffix
        // and the typed username.
        new ControlCallback(c).post_dispatch(null);
        Intent connect = started(ACTION_CONNECT);
        assertEquals("home", connect.getStringExtra(EXTRA_PROFILE));
        assertEquals("ann", connect.getStringExtra(EXTRA_USERNAME));
        svc.onStartCommand(connect, 0, 1);
        // Accepting then closing at once drops the connection. The core thread must then go
        // inactive, with TCP_CONNECT after CORE_THREAD_ACTIVE and DISCONNECTED after
        // CORE_THREAD_INACTIVE.
        server.accept().close();
        waitFor(() -> seen.contains("CORE_THREAD_INACTIVE"));
        assertTrue(seen.subList(seen.indexOf("CORE_THREAD_ACTIVE"), seen.size()).contains("TCP_CONNECT"));
        assertTrue(seen.lastIndexOf("DISCONNECTED") > seen.indexOf("CORE_THREAD_INACTIVE"));
        assertFalse(c.is_active());
        assertEquals(View.VISIBLE, c.connectButton.getVisibility());
        assertEquals(h(-3123879469080715228L, 2824993703505868644L), c.statusText.getText().toString());
    }

    // the injector's start has the screen connect through the saved proxy; disconnect stops injector and service
    @Test
    public void injectorThenDisconnect() throws Exception {
        OpenVPNClient c = client(null);
        ServerSocket proxy = server();
        // The remote is under the reserved .invalid domain, so the connection the test sees
        // arrives at the saved proxy's port.
        svc.importProfile("inj.ovpn", "remote vpn.invalid 443 tcp\n");
        AppPreferences p = AppPreferences.get(c);
        p.setHostName("127.0.0.1");
        p.setPortNumber("" + proxy.getLocalPort());
        // Starting the injector sets its running flag and makes the screen ask for VPN consent
        // with request code 1. RESULT_OK then queues ACTION_CONNECT.
        inj.onStartCommand(new Intent(h(1678582116263347705L, 5807251853092829080L)), 0, 1);
        assertTrue(InjectorService.running);
        ShadowActivity.IntentForResult consent = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(1, consent.requestCode);
        shadowOf(c).receiveResult(consent.intent, Activity.RESULT_OK, null);
        svc.onStartCommand(started(ACTION_CONNECT), 0, 1);
        proxy.accept().close();
        // disconnect first stops the injector (running false, stopped service), then queues
        // ACTION_DISCONNECT with EXTRA_STOP_SERVICE set.
        c.disconnect();
        assertFalse(InjectorService.running);
        assertEquals(InjectorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Intent stop = started(ACTION_DISCONNECT);
        assertTrue(stop.getBooleanExtra(EXTRA_STOP_SERVICE, false));
        svc.onStartCommand(stop, 0, 2);
        assertTrue(shadowOf(svc).isStoppedBySelf());
        // management becomes null only once the core thread has wound down after the stop.
        waitFor(() -> svc.management == null);
        // With status 7 set, disconnect queues an intent with this other action, and the injector
        // stops itself on it.
        p.setStatus(7);
        c.disconnect();
        inj.onStartCommand(started(h(-5623324785768350490L, 5797330084792194171L)), 0, 2);
        assertTrue(shadowOf(inj).isStoppedBySelf());
    }

    // core events drive the form: reconnecting progress, TAP and warning dialogs, auth failure
    @Test
    public void coreEventBranches() {
        OpenVPNClient c = client(null);
        svc.importProfile("a.ovpn", "remote 127.0.0.1 1 tcp\n");
        // RESUME puts the progress bar at 50.
        svc.event(new ClientAPI_Event("RESUME", "", false, false));
        idle();
        assertEquals(50, c.progressBar.getProgress());
        svc.event(new ClientAPI_Event("TAP_NOT_SUPPORTED", "", true, true));
        idle();
        assertEquals(c.getString(R.string.tap_unsupported_error), dialogText());
        // A WARN event shows its text and holds pendingState at WARNING_SHOWN until the positive
        // button returns it to IDLE.
        svc.event(new ClientAPI_Event("WARN", "careful", false, false));
        idle();
        assertEquals("careful", dialogText());
        assertEquals(ConnectionState.WARNING_SHOWN, c.pendingState);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(ConnectionState.IDLE, c.pendingState);
        // AUTH_FAILED both queues a disconnect and shows a dialog.
        svc.event(new ClientAPI_Event("AUTH_FAILED", "", true, true));
        idle();
        assertNotNull(started(ACTION_DISCONNECT));
        assertEquals(h(-2742997330338272499L, -4270372717771188399L, -3959704391766817010L, -188792996156537342L,
                -7371399048392715300L, 5321770116771569615L, -8032691559234692103L, 3062780977683336497L), dialogText());
    }

    // account check replies: logged-out reply, expiry date (logs in), plain text, request error
    @Test
    public void accountCheck() {
        OpenVPNClient c = client(null);
        // sep joins the year, month and day parts of the expiry date below.
        String sep = h(-7457426319800818278L, 531962242013859729L);
        // A reply without an expiry queues a disconnect and leaves the user logged out.
        new ControlCallback(c).onResponse("{}");
        assertNotNull(started(ACTION_DISCONNECT));
        assertFalse(c.settings.isLoggedIn());
        // A far-future expiry logs the user in and writes the expire_date text.
        new ControlCallback(c).onResponse("{\"expiry\":\"2999" + sep + "1" + sep + "1\"}");
        assertEquals(h(-6653849382525209374L, 6052447724102511457L) + h(3902537757579126688L, 2935933969940858918L, -1209078011470263251L),
                ((TextView) c.findViewById(R.id.expire_date)).getText().toString());
        assertTrue(c.settings.isLoggedIn());
        // A reply that is not JSON is shown as-is in a dialog.
        new ControlCallback(c).onResponse("server down");
        assertEquals("server down", dialogText());
        // The one-element array lets the error listener clear the caller's request reference,
        // which is checked to be null afterwards.
        StringRequest[] holder = {new StringRequest("http://127.0.0.1/", null, null)};
        new AccountCheckErrorListener(c, holder).onErrorResponse(new VolleyError("timeout"));
        assertNull(holder[0]);
        assertEquals("timeout", dialogText());
    }

    // profile rename/shortcut/forget creds/delete and proxy forget/delete through the menu's listeners
    @Test
    public void profileAndProxyMenus() {
        OpenVPNClient c = client(null);
        svc.importProfile("one.ovpn", "remote 127.0.0.1 1 tcp\n");
        idle();
        EditText input = new EditText(c);
        input.setText("two");
        // The negative button queues no rename; the positive button with 1 queues
        // ACTION_RENAME_PROFILE, which takes effect only when passed to the service.
        new ProfileDialogListener(c, "one", input, 1).onClick(null, DialogInterface.BUTTON_NEGATIVE);
        assertNull(started(ACTION_RENAME_PROFILE));
        new ProfileDialogListener(c, "one", input, 1).onClick(null, DialogInterface.BUTTON_POSITIVE);
        svc.onStartCommand(started(ACTION_RENAME_PROFILE), 0, 1);
        assertNull(c.profile_list().findByName("one"));
        ProfileConfig prof = c.profile_list().findByName("two");
        // The same listener with 0 pins a shortcut whose intent carries the profile name under
        // SHORTCUT.
        new ProfileDialogListener(c, "two", input, 0).onClick(null, DialogInterface.BUTTON_POSITIVE);
        Intent shortcut = c.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getIntent();
        assertEquals("two", shortcut.getStringExtra(SHORTCUT));
        // Giving the profile a value lets the forget-creds menu item be seen clearing it.
        prof.connectionInfo = "alias";
        c.onContextItemSelected(item(R.string.profile_context_forget_creds, "two"));
        assertNull(prof.connectionInfo);
        // Deleting needs the confirm dialog's positive button, then the queued
        // ACTION_DELETE_PROFILE passed to the service.
        c.submitDeleteProfileIntentWithConfirm("two");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        svc.onStartCommand(started(ACTION_DELETE_PROFILE), 0, 1);
        assertEquals(0, c.profile_list().size());

        // A proxy with a username is added straight to items; forget-creds clears it, and the
        // positive button deletes it. A newly built ProxyList also has size 0.
        ProxyList pl = c.get_proxy_list();
        ProxyList.Item proxy = new ProxyList.Item();
        proxy.name = "p1";
        proxy.username = "u";
        pl.items.add(proxy);
        c.onContextItemSelected(item(R.string.proxy_context_forget_creds, "p1"));
        assertFalse(pl.has_saved_creds("p1"));
        new ProfileDialogListener(c, pl, "p1").onClick(null, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, new ProxyList(c).size());
    }

    /**
     * The screen's context-menu handling finds its target by the name in the item's intent extra,
     * so the item carries it.
     */
    static RoboMenuItem item(int id, String name) {
        RoboMenuItem item = new RoboMenuItem(id);
        item.setIntent(new Intent().putExtra(h(-6565114282365611596L, -3324548067491868039L, 2033776987443094881L,
                554600095960311259L, -7975510345332147061L), name));
        return item;
    }

    // a shortcut launch auto-connects its profile (VPN consent asked); consent cancelled finishes the screen
    @Test
    public void shortcutLaunch() {
        // Imported before launch so the profile exists when the screen reads the shortcut extra;
        // it then asks for consent with code 1, and cancelling finishes the screen.
        svc.importProfile("sc.ovpn", "remote 127.0.0.1 1 tcp\n");
        OpenVPNClient c = client(new Intent(app, OpenVPNClient.class).putExtra(SHORTCUT, "sc"));
        ShadowActivity.IntentForResult consent = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(1, consent.requestCode);
        shadowOf(c).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        assertTrue(c.isFinishing());
    }

    // the menu's import opens FileDialog, which returns the picked file; the screen parses, renders and hands it to importProfile
    @Test
    public void importThroughFileDialog() throws Exception {
        OpenVPNClient c = client(null);
        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        // The file goes in the external storage directory with the extension built by h, so
        // FileDialog lists it.
        File file = new File(dir, "x" + h(1235800535149572235L, 5731482642688467997L));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("client\nremote 127.0.0.1 1194\n".getBytes());
        }
        assertTrue(c.onOptionsItemSelected(((androidx.appcompat.widget.Toolbar) c.findViewById(R.id.toolbar_main))
                .getMenu().findItem(R.id.menu_import_profile)));
        ShadowActivity.IntentForResult pick = shadowOf(c).getNextStartedActivityForResult();
        // The import menu starts FileDialog for result code 2. The test runs that dialog itself,
        // picks the file by its index in entries and returns its result to the screen.
        assertEquals(2, pick.requestCode);
        FileDialog fd = Robolectric.buildActivity(FileDialog.class, pick.intent).setup().get();
        fd.listView.performItemClick(null, fd.entries.indexOf(file), 0);
        fd.okButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(fd).getResultCode());
        shadowOf(c).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(fd).getResultIntent());
        // The screen's handling of the result ends in importProfile, recorded as a PROFILE_IMPORT
        // event with the file name as detail.
        assertEquals("PROFILE_IMPORT", svc.lastProfManageEvent.name);
        assertEquals(file.getName(), svc.lastProfManageEvent.detail);
        assertEquals(h(-2364241838748238717L, 1061151333610154864L, -5896720672633305287L), ShadowToast.getTextOfLatestToast());
        // A FileDialog with an empty intent, the new button and a typed name returns basePath, a
        // separator and the name in its result extra.
        FileDialog named = Robolectric.buildActivity(FileDialog.class, new Intent()).setup().get();
        named.findViewById(R.id.fd_new).performClick();
        named.nameInput.setText("new");
        named.okButton.performClick();
        assertEquals(named.basePath + h(-7933788694277278510L, -7702308832718276687L) + "new",
                shadowOf(named).getResultIntent().getStringExtra(h(-6454781030627009634L, -5157299748519479213L, 8981248363482277751L)));
    }

    // a newer config version is written and announced; an older one is not
    @Test
    public void configUpdate() throws Exception {
        OpenVPNClient c = client(null);
        // Parts are compared as numbers: as strings "3" would sort after "10", yet "3" is not
        // newer than "10".
        assertTrue(UpdateCheckTask.isNewerVersion("1" + h(6178658881947090198L, -4782916523012697038L) + "10",
                "1" + h(-1956832823293380551L, -2811965593231745562L) + "3"));
        assertFalse(UpdateCheckTask.isNewerVersion("3", "10"));
        assertFalse(UpdateCheckTask.isNewerVersion("3", "3"));
        UpdateCheckTask task = new UpdateCheckTask();
        task.context = c;
        task.listener = c;
        task.currentVersion = "3";
        String ver = h(-2633997986848284161L, -2531703311173798821L);
        // A version of "10" against a current version of "3" is stored on the screen and announced
        // in a dialog; the later "2" leaves the stored "10" in place.
        task.onPostExecute("{\"" + ver + "\":\"10\",\"" + h(7064060370217397443L, -871391876388518113L) + "\":1,\""
                + h(320381700895937384L, 5413126508752492366L) + "\":\"u\"}");
        assertEquals("10", c.getJSONObject().getString(ver));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        task.onPostExecute("{\"" + ver + "\":\"2\"}");
        assertEquals("10", c.getJSONObject().getString(ver));
    }

    // a server import that cannot reach its server shows the import error; a fetched profile is submitted
    @Test
    public void profileImportTask() throws Exception {
        OpenVPNClient c = client(null);
        int port;
        // The socket is closed at once, so nothing listens on that port when the task runs.
        try (ServerSocket s = server()) {
            port = s.getLocalPort();
        }
        Runnable done = () -> seen.add("done");
        HttpsClient.AuthContext auth = new HttpsClient.AuthContext();
        auth.server = "127.0.0.1:" + port;
        ProfileImportTask task = new ProfileImportTask(c, auth, true, new Handler(Looper.getMainLooper()), () -> false, "srv", done);
        int[] shown = {0, -1};
        task.interact = (title, msg, e) -> { shown[0] = title; shown[1] = msg; };
        task.run();
        // The failure reaches interact with profile_import_error as the title and 0 as the
        // message.
        assertArrayEquals(new int[]{R.string.profile_import_error, 0}, shown);
        // Running the fetched-profile step queues ACTION_IMPORT_PROFILE with the name and content;
        // idling then runs the done callback.
        new ProfileImportRunnable(task, "remote 127.0.0.1 1").run();
        Intent imp = started(ACTION_IMPORT_PROFILE);
        assertEquals("srv", imp.getStringExtra(EXTRA_PROFILE));
        assertEquals("remote 127.0.0.1 1", imp.getStringExtra(EXTRA_CONTENT));
        idle();
        assertTrue(seen.contains("done"));
    }

    // loadConfigs keeps the evaluable .ovpn files; ProfileConfig takes servers, autologin and challenge
    @Test
    public void loadConfigs() throws Exception {
        // a has two remotes, auth-user-pass (so no autologin) and a static challenge with echo 1.
        // b does not evaluate and c has the wrong extension, so only a and d load.
        write("a.ovpn", "auth-user-pass\nstatic-challenge \"PIN\" 1\nremote 127.0.0.1 1\nremote 127.0.0.2 2\n");
        write("b.ovpn", "client\n");
        write("c.txt", "remote 127.0.0.1 1\n");
        write("d.ovpn", "remote 127.0.0.1 1\n");
        ConfigList list = new ConfigList(svc);
        ConfigList.loadConfigs(list, h(5572889584574582812L, 7867569110108030835L));
        assertEquals(2, list.size());
        ProfileConfig a = list.findByName("a");
        assertEquals(Arrays.asList("127.0.0.1", "127.0.0.2"), servers(a));
        assertFalse(a.autologin);
        assertEquals("PIN", a.staticChallenge.text);
        assertTrue(a.staticChallenge.echo);
        ProfileConfig d = list.findByName("d");
        assertTrue(d.autologin);
        assertNull(d.staticChallenge);
        ClientAPI_Config bad = new ClientAPI_Config();
        bad.setContent("client\n");
        // A ProfileConfig built from b's failed evaluation still produces a toString.
        assertNotNull(new ProfileConfig(svc, null, "b.ovpn", false, ClientAPI_OpenVPNClient.eval_config_static(bad)).toString());
        try {
            // A directory name other than the one built by h must throw VpnException.
            ConfigList.loadConfigs(list, "elsewhere");
            fail();
        } catch (VpnException expected) {
        }
    }

    void write(String name, String text) throws Exception {
        // Mode 0 is MODE_PRIVATE, writing into svc's own files directory, which is where
        // loadConfigs looks.
        try (FileOutputStream out = svc.openFileOutput(name, 0)) {
            out.write(text.getBytes());
        }
    }

    static List<String> servers(ProfileConfig p) {
        List<String> out = new ArrayList<>();
        for (ServerEntry o : p.serverList.servers) out.add(o.server);
        return out;
    }

    // losing all networks pauses, one coming back resumes, another change reconnects; the pref gates resume
    @Test
    public void networkMonitor() {
        // Trace: wifi is lost (pause), an unchanged update does nothing, and mobile returns
        // (resume). Adding wifi and then dropping mobile together yield one reconnect1. After the
        // pref is set, losing wifi pauses, but mobile returning no longer resumes.
        ShadowConnectivityManager cm = shadowOf(svc.getSystemService(ConnectivityManager.class));
        cm.clearAllNetworks();
        Network wifi = ShadowNetwork.newInstance(1);
        Network mobile = ShadowNetwork.newInstance(2);
        NetworkInfo wifiInfo = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo mobileInfo = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 0, 0, true, NetworkInfo.State.CONNECTED);
        cm.addNetwork(wifi, wifiInfo);
        List<String> calls = new ArrayList<>();
        // The stub records each call by name instead of running a core.
        svc.management = new OpenVPNClientThread() {
            public void pause(String reason) { calls.add("pause"); }
            public void resume() { calls.add("resume"); }
            public void reconnect(int s) { calls.add("reconnect" + s); }
        };
        svc.connected = true;
        NetworkStateMonitor m = new NetworkStateMonitor(svc, svc);
        cm.removeNetwork(wifi);
        m.updateNetworkState();
        assertTrue(svc.paused);
        m.updateNetworkState();
        cm.addNetwork(mobile, mobileInfo);
        m.updateNetworkState();
        cm.addNetwork(wifi, wifiInfo);
        m.updateNetworkState();
        cm.removeNetwork(mobile);
        m.updateNetworkState();
        svc.prefs.set_boolean(h(-6280009692909692531L, -2993752865777165376L, -7103799850710059450L, 1543937743700083712L,
                -6995461726383591637L), true);
        cm.removeNetwork(wifi);
        m.updateNetworkState();
        cm.addNetwork(mobile, mobileInfo);
        m.updateNetworkState();
        assertEquals(Arrays.asList("pause", "resume", "reconnect1", "pause"), calls);
    }

    // the connected tick posts 99 and refreshes the last event; disconnect ends threads and tun; a failed start stops the injector
    @Test
    public void connectedTickAndStopRunnable() throws Exception {
        // With management and activeConnection set, CONNECTED marks svc connected and stores
        // connection info on lastEvent.
        svc.management = new OpenVPNClientThread();
        svc.activeConnection = new ConnectionInfo();
        svc.event(new ClientAPI_Event("CONNECTED", "", false, false));
        idle();
        VpnState last = svc.lastEvent;
        Object info = last.connectionInfo;
        assertTrue(svc.connected && info != null);
        // A state that is not the last event posts nothing; the last event posts message 99, and
        // handling it swaps in a new connectionInfo object.
        new ConnectedCheckTask(svc, OpenVPNService.newState("RESOLVE", "", false)).run();
        assertFalse(svc.uiHandler.hasMessages(99));
        new ConnectedCheckTask(svc, last).run();
        assertTrue(svc.uiHandler.hasMessages(99));
        idle();
        assertNotSame(info, last.connectionInfo);
        // Stopped so the repeating tick does not run on into the rest of the test.
        svc.stopMonitors();

        // The worker sleeps 20 s unless interrupted, so finishing within the 5 s join shows that
        // ACTION_DISCONNECT interrupted it, cleared vpnThread and closed the tun descriptor.
        Thread worker = new Thread(() -> { try { Thread.sleep(20000); } catch (InterruptedException e) { } });
        worker.start();
        svc.vpnThread = worker;
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        svc.tunInterface = pipe[0];
        svc.onStartCommand(new Intent(ACTION_DISCONNECT), 0, 1);
        worker.join(5000);
        assertFalse(worker.isAlive());
        assertNull(svc.vpnThread);
        assertFalse(pipe[0].getFileDescriptor().valid());

        // running is static and shared across tests, so it is set only around this call. Stopping
        // with a missing profile must stop the injector and end with CONNECT_ERROR.
        InjectorService.running = true;
        svc.connectRequest = new Intent().putExtra(EXTRA_PROFILE, "missing");
        new ServiceStopRunnable(svc, 1).run();
        InjectorService.running = false;
        assertEquals(InjectorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        idle();
        assertEquals("CONNECT_ERROR", seen.get(seen.size() - 1));
    }

    // the core's tun callbacks fill the builder; establish takes the screen's configure intent
    @Test
    public void tunBuilder() {
        OpenVPNClient c = client(null);
        // The configure intent opens an activity and carries FLAG_IMMUTABLE.
        PendingIntent configure = c.get_configure_intent(0);
        assertTrue(shadowOf(configure).isActivityIntent());
        assertEquals(PendingIntent.FLAG_IMMUTABLE, shadowOf(configure).getFlags() & PendingIntent.FLAG_IMMUTABLE);
        OpenVPNClientThread.TunBuilder tb = svc.tun_builder_new();
        assertTrue(tb.tun_builder_set_mtu(1400));
        assertTrue(tb.tun_builder_reroute_gw(true, true, 0x10000));
        // establish returns -1 here, after mtu and reroute settings were accepted.
        assertEquals(-1, tb.tun_builder_establish());
    }
}
