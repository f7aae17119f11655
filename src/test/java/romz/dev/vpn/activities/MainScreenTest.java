/*
 * Tests OpenVPNClient's main screen under Robolectric: tunnel radios, spinners, connect and start
 * buttons, rewarded time, the countdown, status updates and dialogs. start writes the JSON config
 * to the app's files dir, launches the activity and drains due work before a test checks anything.
 * reset runs before and after every test and puts VpnLogger's static listeners, status and message
 * back to a fixed state, because the activity reads them at launch. o and nets build the config
 * JSON, and idle moves the main looper clock so timed work can be driven step by step.
 */
package romz.dev.vpn.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.panda912.muddy.ObfuscatedString;
import com.tpv.plus.R;

import net.openvpn.openvpn.ProxyList;
import net.openvpn.openvpn.SpinUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.vpn.status.AppPreferences;
import app.vpn.status.VpnGlobals;
import app.vpn.status.VpnLogger;
import romz.dev.vpn.service.OpenVPNService;
import romz.dev.vpn.tunnel.main.ShanVpn;
import romz.dev.vpn.tunnel.main.ShanvpnService;
import romz.dev.vpn.utils.ConnectionStatus;
import storage.SecureStore;
import vpn.LogEntry;
import vpn.VpnEventListener;
import vpn.VpnState;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * NAME is the key each network object uses for its display name, and MSG0 is the status
     * message that reset restores.
     */
    static final String NAME = h(-4245778017476512327L, 370924101459953348L);
    static final String MSG0 = h(6939099406497769143L, 1075235773067239909L, 2802935875114272453L);
    final Application app = RuntimeEnvironment.getApplication();

    static String h(long... a) {
        return new ObfuscatedString(a).toString();
    }

    /**
     * Arguments alternate key and value, so o("a", 1, "b", 2) gives {"a":1,"b":2}; an odd count
     * makes kv[i + 1] throw ArrayIndexOutOfBoundsException.
     */
    static JSONObject o(Object... kv) throws Exception {
        JSONObject j = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
        return j;
    }

    /**
     * Builds one object per name, each holding only the NAME key.
     */
    static JSONArray nets(String... names) throws Exception {
        JSONArray a = new JSONArray();
        for (String n : names) a.put(o(NAME, n));
        return a;
    }

    /**
     * Moves the looper clock forward by ms and runs everything due up to then; 0 runs only work
     * that is already due.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The config must be on disk before the activity is built, since setup reads it. Starts from
     * the launch are then cleared, so later getNextStartedActivity calls see only what the test
     * triggered.
     */
    OpenVPNClient start(JSONObject cfg) throws Exception {
        Files.write(new File(app.getFilesDir(), h(-3318871520359746682L, -8951245536318068894L, 2282583827566977161L)).toPath(),
                cfg.toString().getBytes());
        OpenVPNClient c = Robolectric.buildActivity(OpenVPNClient.class, new Intent(app, OpenVPNClient.class)).setup().get();
        idle(0);
        shadowOf(c).clearNextStartedActivities();
        return c;
    }

    /**
     * Returns a one-cell counter that a receiver on the local broadcast manager increments for
     * each broadcast of the action; the receiver stays registered for the rest of the test.
     */
    int[] onLbm(String action) {
        int[] n = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                n[0]++;
            }
        }, new IntentFilter(action));
        return n;
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Runs due work after the click so that posted UI updates are visible to the next assertion.
     */
    static void click(View v) {
        v.performClick();
        idle(0);
    }

    /**
     * As both Before and After, the static logger state is reset on both sides of every test.
     */
    @Before
    @After
    public void reset() {
        VpnLogger.statusListeners.clear();
        VpnLogger.currentStatus = ConnectionStatus.DISCONNECTED;
        VpnLogger.currentMessage = MSG0;
    }

    /**
     * Appends each display name with a trailing comma, so ["n1"] gives "n1," and an empty list
     * gives "".
     */
    static String names(java.util.List<JSONObject> l) throws Exception {
        String b = "";
        for (JSONObject j : l) b += j.getString(NAME) + ",";
        return b;
    }

    // tunnel-type radio sets the mode in AppPreferences and the network list follows it
    @Test
    public void tunnelTypeRadio() throws Exception {
        // One entry per network list and a single ssh server, so each radio's list can be told
        // apart by its names.
        OpenVPNClient c = start(o("networks", nets("n1"), "udp_custom", nets("u1", "u2"), "dnstt_networks", nets("d1"),
                "v2ray_networks", nets("v1"), "ssh_servers", new JSONArray().put(o(h(-2859790286789894812L, -1452776003617169530L), "s1"))));
        AppPreferences p = AppPreferences.get(c);
        // Before any radio is clicked, the list comes from networks.
        assertEquals("n1,", names(c.networkList));
        // ids, lists and modes run in parallel: clicking ids[i] must show lists[i] and set tunnel
        // mode modes[i]. v2ray and ssh both give mode 9, but only ssh turns ssh mode on and yields
        // two server names against one for the others. The v2ray layout shows only for v2ray, and
        // the server layout only for ssh and ovpn.
        int[] ids = {R.id.radiobtn_udp, R.id.radiobtn_dnstt, R.id.radiobtn_v2ray, R.id.radiobtn_ssh, R.id.radiobtn_ovpn};
        String[] lists = {"u1,u2,", "d1,", "v1,", "n1,", "n1,"};
        int[] modes = {7, 8, 9, 9, 6};
        for (int i = 0; i < ids.length; i++) {
            click(c.findViewById(ids[i]));
            assertEquals(lists[i], names(c.networkList));
            assertEquals(modes[i], p.getTunnelMode());
            assertEquals(i == 3, p.isSshMode());
            assertEquals(i == 3 ? 2 : 1, c.serverNames.size());
            assertEquals(i == 2 ? View.VISIBLE : View.GONE, c.v2rayModLayout.getVisibility());
            assertEquals(i >= 3 ? View.VISIBLE : View.GONE, c.findViewById(R.id.serverLayout).getVisibility());
        }
    }

    // server spinner saves index, network name, ssh host/port/user, display, alt, flag and name
    @Test
    public void serverSpinner() throws Exception {
        String sshName = h(-2859790286789894812L, -1452776003617169530L), net = h(-3721197751668254933L, 1643297886893288488L),
                flag = h(-8790862968587646048L, -9140172944723849733L, 2953823300566539490L);
        JSONObject ovpn = o(h(651453976951857183L, 1510438435394747616L), "net0",
                h(2219452857179737080L, -1557545514192341807L, 288593570919413082L), "127.0.0.1",
                h(6648801717159174822L, -8820972186005903758L, -4940809925410215732L), "22",
                h(7199545047918140376L, 7328900823047221802L, 1137216920630148623L), "user",
                h(-8596703540586236585L, -4486134705479277052L, 2042955827342217190L), "Disp",
                h(-7209055180247768974L, 1813441117092083993L, -1091386263718846116L), "alt",
                h(-5308166468442509407L, -7339398845151566753L, -6845384466196327585L), true);
        OpenVPNClient c = start(o("servers", new JSONArray().put(ovpn), "ssh_servers", new JSONArray()
                .put(o(sshName, "s1", net, "netA", flag, false)).put(o(sshName, "s2", net, "netB", flag, true))));
        AppPreferences p = AppPreferences.get(c);
        String netKey = h(841978810817562935L, 4495443282425256838L, -1995004172151001728L, 7837407102072388480L);
        String idxKey = h(5450653138982875799L, -1748523899768265425L, 3035445310467441797L, -5564300719539541259L);
        assertEquals(0, p.prefs.getInt(idxKey, 0));
        assertEquals("net0", p.prefs.getString(netKey, null));
        assertEquals("127.0.0.1:22:user:Disp:alt:true", p.getSshHost() + ":" + p.getSshPort() + ":" + p.getSshUser() + ":"
                + p.prefs.getString("display_name", "") + ":" + p.prefs.getString("alt_server", "") + ":"
                + p.prefs.getBoolean("flag_enabled", false));
        // The saved profile at launch is the first server name.
        assertEquals(c.serverNames.get(0), c.prefs.getString(OpenVPNClient.profilePrefKey, null));
        // After switching to ssh, spinner position 2 saves index 1, netB, a true flag and the name
        // s2, so each ssh server sits one position later in the spinner than in its list.
        click(c.findViewById(R.id.radiobtn_ssh));
        c.profileSpinner.setSelection(2);
        idle(0);
        assertEquals(1, p.prefs.getInt(idxKey, 0));
        assertEquals("netB", p.prefs.getString(netKey, null));
        assertTrue(p.prefs.getBoolean("flag_enabled", false));
        assertEquals("s2", c.prefs.getString(OpenVPNClient.profilePrefKey, null));
    }

    // network spinner saves position and name, which connect's server lookup reads
    @Test
    public void networkSpinner() throws Exception {
        OpenVPNClient c = start(o("networks", nets("n1", "n2")));
        // Position 1 is saved under this key and the name n2 under serverPrefKey;
        // findSelectedServer then returns the n2 object, so connect follows the spinner's choice.
        c.networkSpinner.setSelection(1);
        idle(0);
        assertEquals(1, c.prefs.getInt(h(-1099066634209874937L, -7701127779490235711L, 6447228642082913570L), 0));
        assertEquals("n2", c.prefs.getString(OpenVPNClient.serverPrefKey, null));
        assertEquals("n2", c.findSelectedServer().getString(NAME));
    }

    // proxy and server-override spinners save the choice and send a UI reset
    @Test
    public void proxyAndServerOverride() throws Exception {
        // The activity's bind gets the service built here. Its proxy list gets one item, p1, and a
        // listener counts UI_RESET events.
        OpenVPNService svc = Robolectric.buildService(OpenVPNService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, OpenVPNService.class),
                new ComponentName(app, OpenVPNService.class), svc.onBind(new Intent()));
        ProxyList.Item item = new ProxyList.Item();
        item.name = "p1";
        svc.proxyList.items.add(item);
        int[] resets = {0};
        svc.eventListeners.add(new VpnEventListener() {
            public void log(LogEntry l) {
            }

            public void event(VpnState s) {
                if ("UI_RESET".equals(s.name)) resets[0]++;
            }

            public PendingIntent get_configure_intent(int i) {
                return null;
            }
        });
        OpenVPNClient c = start(new JSONObject());
        assertSame(svc, c.mService);
        // The names come from get_name_list(true), where p1 sits at position 1; selecting it
        // enables p1, seen through a new ProxyList, and sends one reset.
        SpinUtil.show_spinner(c, c.proxySpinner, svc.proxyList.get_name_list(true));
        c.proxySpinner.setSelection(1);
        idle(0);
        assertEquals("p1", new ProxyList(app).get_enabled(false));
        assertEquals(1, resets[0]);
        // Choosing b saves it under this key for the profile currently selected, and sends a
        // second reset.
        SpinUtil.show_spinner(c, c.serverSpinner, new String[]{"a", "b"});
        c.serverSpinner.setSelection(1);
        idle(0);
        assertEquals("b", c.prefUtil.get_string_by_profile(SpinUtil.get_spinner_selected_item(c.profileSpinner),
                h(4594758542599153018L, -6015958787140428723L)));
        assertEquals(2, resets[0]);
    }

    // connect needs credentials unless logged in, saves them, sets the mode from the network; errors toast
    @Test
    public void connectCommonPart() throws Exception {
        String type = h(2862379536232955841L, -2310633971296827046L, 56912652873300217L);
        // A single v2ray network whose type field is 9.
        OpenVPNClient c = start(o("v2ray_networks", new JSONArray().put(o(NAME, "v1", type, 9))));
        click(c.findViewById(R.id.radiobtn_v2ray));
        AppPreferences p = AppPreferences.get(c);
        // With status 6 and an empty saved username, connect refuses with this toast and leaves
        // the status at 6.
        p.setStatus(6);
        c.prefsEditor.putString(OpenVPNClient.usernamePrefKey, "").apply();
        View connect = c.findViewById(R.id.connect);
        click(connect);
        assertTrue(ShadowToast.showedToast(h(-2414765538808326915L, -5702842199035355485L, 4984061390681374874L,
                2771609474052337378L, 7393368482223367845L)));
        assertEquals(6, p.getStatus());
        // Once logged in, connect copies the user and password into the screen's prefs and sets
        // status 9 from the network's type. With no host on the network, it stops at a toast
        // starting with this text and starts no activity.
        p.setLoggedIn(true);
        p.setUsername("u");
        p.setPassword("pw");
        connect.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(h(1032306172466251116L, 4291510276983526116L,
                5160335556601207215L, -6451410992470595738L)));
        assertEquals("u", c.prefs.getString(OpenVPNClient.usernamePrefKey, null));
        assertEquals("pw", c.prefs.getString(OpenVPNClient.passwordPrefKey, null));
        assertEquals(9, p.getStatus());
        assertNull(shadowOf(c).getNextStartedActivity());
        // After a host is put on the network, connect starts ShanVpn with this action and saves
        // the host as the ssh host.
        c.networkList.get(0).put(h(-7055923957817284372L, 705044359200480111L, -3745512274813619786L), "127.0.0.1");
        click(connect);
        Intent i = shadowOf(c).getNextStartedActivity();
        assertEquals(ShanVpn.class.getName(), i.getComponent().getClassName());
        assertEquals(h(-3446416722001241839L, 8022044277602588208L, 4897159334034056435L, 8735043030346021505L,
                8701084637253608926L), i.getAction());
        assertEquals("127.0.0.1", p.getSshHost());
    }

    // btnstart starts ShanVpn when stopped and stores the server fields; when running it sends ACTION_STATUS
    @Test
    public void startButton() throws Exception {
        // The network has two fields: one is saved plainly in AppPreferences, and the other goes
        // through SecureStore.
        OpenVPNClient c = start(o("networks", new JSONArray().put(o(NAME, "n1",
                h(8557531540639619982L, -799187251174832080L, -3081763584535063212L), "plain",
                h(3829473546783599153L, 1016806058734101008L), "secret"))));
        int[] status = onLbm(ShanvpnService.ACTION_STATUS);
        // While disconnected, the button starts ShanVpn with this action and sends no status
        // broadcast.
        click(c.startButton);
        Intent i = shadowOf(c).getNextStartedActivity();
        assertEquals(ShanVpn.class.getName(), i.getComponent().getClassName());
        assertEquals(h(-3874534548070985049L, 2411836644265148431L, 8359848074739219129L, 602382415982578319L,
                -6336651465248955800L), i.getAction());
        assertEquals("plain", AppPreferences.get(c).prefs.getString(h(5469543165969524382L, 1087582739859647481L,
                306734915777681800L), null));
        // SecureStore keeps values encoded under encoded keys, so the expected entries are built
        // with the same encodeValue and encodeKey.
        SecureStore s = c.tunnelHelper.secureStore;
        assertEquals(SecureStore.encodeValue(s, "secret"), s.prefs.getString(SecureStore.encodeKey(
                h(6390939398874953172L, 8301682935649836507L, -996610468767345440L)), null));
        assertEquals(SecureStore.encodeValue(s, "plain"), s.prefs.getString(SecureStore.encodeKey(
                h(-6668415793392810129L, -4059615600146695996L, 2847616108500054747L)), null));
        assertEquals(0, status[0]);
        // With the logger reporting CONNECTED, the same button sends ACTION_STATUS once and starts
        // no activity.
        VpnLogger.currentStatus = ConnectionStatus.CONNECTED;
        click(c.startButton);
        assertEquals(1, status[0]);
        assertNull(shadowOf(c).getNextStartedActivity());
    }

    /**
     * Records the content callback and the reward listener; show displays nothing, so the test
     * fires dismissal itself.
     */
    static class Ad extends RewardedAd {
        FullScreenContentCallback callback;
        OnUserEarnedRewardListener listener;

        public void setFullScreenContentCallback(FullScreenContentCallback cb) {
            callback = cb;
        }

        public void show(Activity a, OnUserEarnedRewardListener l) {
            listener = l;
        }
    }

    // time_add shows the dialog and the rewarded ad; closing the ad closes the dialog and starts the 10 s cooldown; no ad closes the dialog
    @Test
    public void addTime() throws Exception {
        OpenVPNClient c = start(new JSONObject());
        Ad ad = new Ad();
        c.rewardedAd = ad;
        // With an ad set, the button opens the dialog and passes a RewardEarnedListener to show.
        click(c.addTimeButton);
        assertTrue(c.activeDialog.isShowing());
        assertTrue(ad.listener instanceof RewardEarnedListener);
        // Dismissal closes the dialog, drops the ad and disables the button, whose text starts
        // with this prefix. After 10000 ms the button is enabled again with its normal text.
        ad.callback.onAdDismissedFullScreenContent();
        idle(0);
        assertFalse(c.activeDialog.isShowing());
        assertNull(c.rewardedAd);
        assertFalse(c.addTimeButton.isEnabled());
        assertTrue(c.addTimeButton.getText().toString().startsWith(h(2582822465677896733L, -6274190086939545428L,
                -4460172578456240601L)));
        idle(10000);
        assertTrue(c.addTimeButton.isEnabled());
        assertEquals(h(-2993372521735097174L, 7989504523977082592L), c.addTimeButton.getText().toString());
        // With rewardedAd now null, the dialog opens and then closes once due work runs.
        c.addTimeButton.performClick();
        assertTrue(c.activeDialog.isShowing());
        idle(0);
        assertFalse(c.activeDialog.isShowing());
        assertNull(c.rewardedAd);
    }

    // onResume restores the saved time and runs the countdown, saving each tick; at zero it disconnects
    @Test
    public void timeLimitCountdown() throws Exception {
        // Saves 5000 ms of time before launch, and sets the message the screen checks, so that
        // onResume restores the time and starts the countdown.
        app.getSharedPreferences(h(4327686966044148606L, -5424737366511307350L), 0).edit()
                .putLong(h(8565241783004219485L, 6130398236927978223L, -7694321027220521825L), 5000L).commit();
        VpnLogger.currentMessage = h(6681492774169703509L, 4518125448346182078L, 2438402266110920466L);
        int[] status = onLbm(ShanvpnService.ACTION_STATUS);
        OpenVPNClient c = start(new JSONObject());
        assertEquals(5000L, c.totalTime);
        assertTrue(c.countdownStarted);
        // After 2000 ms the remaining time has dropped and the same value is saved. After 6000 ms
        // in all, more than the 5000 restored, the countdown has ended: total time 0, one status
        // broadcast and this toast.
        idle(2000);
        SharedPreferences saved = app.getSharedPreferences(h(5948445656193923821L, 3816792213373296058L), 0);
        assertTrue(c.remainingTime < 5000L);
        assertEquals(c.remainingTime, saved.getLong(h(-161994991100925404L, -1652971333037369490L, 5682355100668889034L), -1));
        idle(4000);
        assertFalse(c.countdownStarted);
        assertEquals(0L, c.totalTime);
        assertEquals(1, status[0]);
        assertTrue(ShadowToast.showedToast(h(-2957867608061390947L, 4000976562372397743L, -8996805936585674063L,
                2904806399911021676L, -3324771992646977146L, 7802407709184521880L, 1764159015550325951L)));
        // Other service starts may come first, so the queue is read until the first
        // ACTION_DISCONNECT.
        Intent stop = shadowOf(c).getNextStartedService();
        while (stop != null && !OpenVPNService.ACTION_DISCONNECT.equals(stop.getAction())) stop = shadowOf(c).getNextStartedService();
        assertNotNull(stop);
    }

    // tunnel status updates: connected grants time once, connecting shows 50 %, disconnected stops and unlocks
    @Test
    public void statusUpdates() throws Exception {
        OpenVPNClient c = start(new JSONObject());
        // The first CONNECTED status, on the default tunnel, leaves the text and total time
        // untouched. After switching to v2ray, the same status shows d1 and grants 700000 ms.
        AppPreferences.get(c).setLoggedIn(true);
        String connected = h(-6838757259009472528L, 2199251251917378183L, 3449502401855427065L);
        c.statusText.setText("x");
        VpnLogger.setStatus(connected, "d0", 0, ConnectionStatus.CONNECTED);
        idle(0);
        assertEquals("x", c.statusText.getText().toString());
        assertEquals(0L, c.totalTime);
        click(c.findViewById(R.id.radiobtn_v2ray));
        VpnLogger.setStatus(connected, "d1", 0, ConnectionStatus.CONNECTED);
        idle(0);
        assertEquals("d1", c.statusText.getText().toString());
        assertEquals(700000L, c.totalTime);
        assertTrue(c.countdownStarted);
        // The connected state also marks the update check done, locks the network spinner, colours
        // the text green, turns the button to stop and fills pendingA with 300 items.
        assertTrue(c.updateCheckDone);
        assertFalse(c.networkSpinner.isEnabled());
        assertEquals(Color.GREEN, c.statusText.getCurrentTextColor());
        assertEquals(c.getString(R.string.stop), c.startButton.getText().toString());
        assertEquals(300, VpnGlobals.pendingA.size());
        java.util.Timer first = c.trafficTimer;
        // A repeated CONNECTED grants no more time and cancels the previous traffic timer, so
        // scheduling on that timer throws IllegalStateException.
        VpnLogger.setStatus(connected, "d2", 0, ConnectionStatus.CONNECTED);
        idle(0);
        assertEquals(700000L, c.totalTime);
        assertThrows(IllegalStateException.class, () -> first.schedule(new java.util.TimerTask() { public void run() { } }, 0));
        // CONNECTING sets progress to 50 and clears updateCheckDone. DISCONNECTED then stops the
        // countdown, turns the text red, hides progress, unlocks the spinner and turns the button
        // back to start.
        VpnLogger.setStatus(h(967445239518410156L, -4131695441840307118L, 2611633581318863644L), "d3", 0, ConnectionStatus.CONNECTING);
        idle(0);
        assertEquals(50, c.progressBar.getProgress());
        assertFalse(c.updateCheckDone);
        VpnLogger.setStatus(h(4338755018855406886L, 4682983524033807224L, 2132110739821537145L), "d4", 0, ConnectionStatus.DISCONNECTED);
        idle(0);
        assertFalse(c.countdownStarted);
        assertEquals(Color.RED, c.statusText.getCurrentTextColor());
        assertEquals(View.GONE, c.progressBar.getVisibility());
        assertTrue(c.networkSpinner.isEnabled());
        assertEquals(c.getString(R.string.start), c.startButton.getText().toString());
        assertEquals(300, VpnGlobals.pendingA.size());
        // Cancels the timer so its thread does not keep running after the test.
        c.trafficTimer.cancel();
    }

    // one second after launch a finished tunnel is shown as connected and the controls are locked
    @Test
    public void connectedCheckAfterLaunch() throws Exception {
        // Sets the message before launch; one second later the screen shows this text in green and
        // the network spinner is disabled.
        VpnLogger.currentMessage = h(4503964447224275522L, -1244129681060293526L, -767978745569653260L);
        OpenVPNClient c = start(new JSONObject());
        assertTrue(c.networkSpinner.isEnabled());
        idle(1000);
        assertEquals(h(6527964541162313479L, -2488124589509771208L, 7475922394929194985L), c.statusText.getText().toString());
        assertEquals(Color.GREEN, c.statusText.getCurrentTextColor());
        assertFalse(c.networkSpinner.isEnabled());
    }

    // touching the details box flips the saved toggle and shows the details the pref asks for
    @Test
    public void detailsToggle() throws Exception {
        OpenVPNClient c = start(new JSONObject());
        // Sets two detail prefs to true first. A touch-down on the box then flips the toggle pref
        // to false, shows the stats group and switches the hint to touch_less.
        c.prefUtil.set_boolean(h(-4040308422756038813L, 8007668969859994698L, -7250883843891324822L), true);
        c.prefUtil.set_boolean(h(-3047683893365189138L, 6512291989607418742L, -9139157511918930134L), true);
        View box = c.findViewById(R.id.conn_details_boxed);
        assertEquals(View.GONE, c.stats_expansion_group.getVisibility());
        long t = SystemClock.uptimeMillis();
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertFalse(c.prefUtil.get_boolean(h(6869073974977068369L, 2066687699900477889L, -7797805695326719155L), true));
        assertEquals(View.VISIBLE, c.stats_expansion_group.getVisibility());
        assertEquals(c.getString(R.string.touch_less), c.detailsMoreLessText.getText().toString());
    }

    // error dialog, disconnect dialog that clears credentials, update dialog restart via splash, delete confirm
    @Test
    public void dialogUtilities() throws Exception {
        // The config sets two keys, whose values are x and u.
        OpenVPNClient c = start(o(h(7064060370217397443L, -871391876388518113L), "x", h(320381700895937384L, 5413126508752492366L), "u"));
        c.showErrorDialog("boom");
        assertEquals("boom", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        c.prefsEditor.putString(OpenVPNClient.usernamePrefKey, "u").apply();
        // disconnectAndShowDialog sends ACTION_DISCONNECT with EXTRA_STOP_SERVICE true; its
        // positive button resets the saved username and password to these values.
        c.disconnectAndShowDialog();
        Intent s = shadowOf(c).getNextStartedService();
        while (!OpenVPNService.ACTION_DISCONNECT.equals(s.getAction())) s = shadowOf(c).getNextStartedService();
        assertTrue(s.getBooleanExtra(OpenVPNService.EXTRA_STOP_SERVICE, false));
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(h(-764722783738552969L), c.prefs.getString(OpenVPNClient.usernamePrefKey, null));
        assertEquals(h(-3279751833048612901L), c.prefs.getString(OpenVPNClient.passwordPrefKey, null));
        // Confirming the delete dialog sends ACTION_DELETE_PROFILE with the profile name as
        // EXTRA_PROFILE.
        c.submitDeleteProfileIntentWithConfirm("prof");
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        s = shadowOf(c).getNextStartedService();
        assertEquals(OpenVPNService.ACTION_DELETE_PROFILE, s.getAction());
        assertEquals("prof", s.getStringExtra(OpenVPNService.EXTRA_PROFILE));
        // Accepting the update dialog for version 2.0 finishes main and starts SpashActivity.
        c.onUpdateAvailable("2.0");
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(c.isFinishing());
        assertEquals(SpashActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
    }
}
