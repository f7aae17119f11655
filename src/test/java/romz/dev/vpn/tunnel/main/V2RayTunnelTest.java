/*
 * Robolectric tests that drive the tunnel path from end to end. The ShanVpn activity asks for VPN
 * consent and starts ShanvpnService, which waits for a network and then sends a START intent with
 * ConnectionParams to LifeV2Service. LifeV2Service's V2RayManager runs the core and posts
 * notifications and traffic broadcasts until STOP, RESTART, revoke or a dead core ends it;
 * LifeProxy is checked the same way without a TUN. VpnLogger state and the V2RayManager singleton
 * are static and shared across tests, so setUp resets them first. Robolectric records started
 * services instead of running them, so each test takes the intent with awaitService and delivers
 * it through a ServiceController.
 */
package romz.dev.vpn.tunnel.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import app.control.ConnectionState;
import app.control.LifeServiceTask;
import app.control.V2RayManager;
import app.vpn.status.AppPreferences;
import app.vpn.status.VpnLogger;
import com.panda912.muddy.ObfuscatedString;
import com.tpv.plus.R;
import control.ServiceAction;
import core.ConnectionParams;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import notifier.TunnelNotifier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import romz.dev.vpn.activities.OpenVPNClient;
import romz.dev.vpn.service.SocksHttpServiceTest;
import romz.dev.vpn.tunnel.LifeProxy;
import romz.dev.vpn.utils.ConnectionStatus;

@RunWith(RobolectricTestRunner.class)
public class V2RayTunnelTest {
    static final String JSON = "{\"inbounds\":[{\"port\":10900}],\"outbounds\":[{\"settings\":{\"vnext\":[{\"address\":\"127.0.0.1\",\"port\":10901}]}}]}";
    /**
     * Extra key under which the services read their ServiceAction; like every other key, action
     * and name in these tests, it is built by h.
     */
    static final String ACTION = h(-5859445219975226998L, -3678491110469226338L);
    Application app;

    /**
     * Returns the String that the imported muddy class builds from the given longs; these tests
     * only compare or pass on those values and never spell them out.
     */
    static String h(long... a) {
        return new ObfuscatedString(a).toString();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The listener list, the singleton and the logger status are static, so without this reset
        // one test's listeners or running core would leak into the next test.
        VpnLogger.statusListeners.clear();
        V2RayManager.instance = null;
        // Each call makes the name built by h return the same manager object as the standard name.
        // A change made through the shadow, such as setActiveNetworkInfo, is then seen by lookups
        // under either name.
        reg(Context.CONNECTIVITY_SERVICE, h(1224103137208130796L, -8924848361796164687L, 5103856185338506892L));
        reg(Context.CONNECTIVITY_SERVICE, h(8849499960399307884L, -4629661707064152497L, -939356727199990567L));
        reg(Context.NOTIFICATION_SERVICE, h(-7690680110056176758L, 4133552330392979712L, 5698553730085750104L));
        reg(Context.NOTIFICATION_SERVICE, h(-2412660042851855743L, -6261997393421620072L, -4083090913518979891L));
        reg(Context.NOTIFICATION_SERVICE, h(-3824208314462452154L, 5460988416336602864L, -7500601631747233384L));
    }

    /**
     * shadowOf(app).setSystemService binds the token to the instance that the standard name
     * already returns, so no second manager is created.
     */
    void reg(String name, String token) {
        shadowOf(app).setSystemService(token, app.getSystemService(name));
    }

    /**
     * Polls up to 200 times, idling the main looper and sleeping 50 ms between checks, so the
     * final assert fails after roughly 10 s. Idling lets work posted to the main looper run while
     * the condition is pending.
     */
    static void await(BooleanSupplier c) throws InterruptedException {
        for (int i = 0; i < 200 && !c.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(c.getAsBoolean());
    }

    /**
     * getNextStartedService removes the intent it returns, so started intents for other classes
     * are dropped during the search, and a matching intent can be taken only once. Gives up after
     * 200 polls (about 10 s) with an AssertionError.
     */
    Intent awaitService(Class<?> cls) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Intent n = shadowOf(app).getNextStartedService();
            if (n != null && n.getComponent().getClassName().equals(cls.getName())) return n;
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        throw new AssertionError("not started: " + cls);
    }

    /**
     * Looks at every broadcast sent since the test began, so an action sent earlier in the same
     * test still counts.
     */
    boolean sent(String action) {
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(b -> action.equals(b.getAction()));
    }

    void assertV2Start() throws InterruptedException {
        Intent start = awaitService(LifeV2Service.class);
        assertEquals(ServiceAction.START, start.getSerializableExtra(ACTION));
        // The params travel as a Serializable extra under this key; the cast makes the test fail
        // if another type is stored there.
        ConnectionParams p = (ConnectionParams) start.getSerializableExtra(h(7234859250948440592L, -2640859018767927727L, -9066637463741245521L));
        assertEquals(JSON, p.config);
        assertEquals("127.0.0.1", p.address);
        assertEquals(10900, p.localPort);
    }

    ServiceController<LifeV2Service> startV2() throws InterruptedException {
        TunnelNotifier.start(app, "r", JSON);
        // TunnelNotifier.start leaves only a recorded intent, so that intent is fed to a service
        // built here. Running create and then startCommand with startId 1 executes the START
        // before the state checks.
        ServiceController<LifeV2Service> c = Robolectric.buildService(LifeV2Service.class, awaitService(LifeV2Service.class)).create().startCommand(0, 1);
        assertEquals(ConnectionState.CONNECTED, V2RayManager.getInstance().state);
        assertTrue(V2RayManager.getInstance().isRunning());
        return c;
    }

    // ShanVpn (its own start action) asks consent; OK starts ShanvpnService, CANCELED or no network do not
    @Test
    public void shanVpnConsent() {
        Intent launch = new Intent(h(1246011262647932726L, -3774243233996203673L, -991711701140537000L, 4608217175157695811L, 8770330523417201465L));
        ShanVpn a = Robolectric.buildActivity(ShanVpn.class, launch).setup().get();
        assertEquals(ConnectionStatus.WAITING_FOR_USER, VpnLogger.currentStatus);
        ShadowActivity.IntentForResult consent = shadowOf(a).getNextStartedActivityForResult();
        // Checks the request code the activity uses for its consent request, 70; receiveResult
        // below answers that same request.
        assertEquals(70, consent.requestCode);
        shadowOf(a).receiveResult(consent.intent, Activity.RESULT_OK, null);
        assertEquals(ShanvpnService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(a.isFinishing());
        // The active network is cleared on the shared shadow and stays null in both rounds. So a
        // refused consent and a granted one must both end NOT_CONNECTED and finish without
        // starting a service.
        for (int code : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
            ShanVpn b = Robolectric.buildActivity(ShanVpn.class, launch).setup().get();
            shadowOf(b).receiveResult(shadowOf(b).getNextStartedActivityForResult().intent, code, null);
            assertEquals(ConnectionStatus.NOT_CONNECTED, VpnLogger.currentStatus);
            assertTrue(b.isFinishing());
        }
        // Only the first consent produced a ShanvpnService start, and that intent was already
        // taken above, so any start made in the loop would show up here.
        assertNull(shadowOf(app).getNextStartedService());
    }

    // ShanvpnService start (network wait, LifeV2Service START), notification icon, reconnect, stop, destroy
    @Test
    public void shanvpnServiceLifecycle() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Kept so the network can be restored once the no-network phase is over.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Stores JSON under the preference key whose value later arrives as config in the
        // LifeV2Service START, and it must be there before create runs.
        new AppPreferences(app).prefs.edit().putString(h(6012557171902798017L, -999299250731303514L, 6335529218335723043L), JSON).commit();
        ServiceController<ShanvpnService> c = Robolectric.buildService(ShanvpnService.class).create().startCommand(0, 1);
        ShanvpnService svc = c.get();
        String none = h(9151030543247700371L, -772934350139544152L);
        // With no network, the service only reports a waiting message and starts nothing; await
        // keeps idling until that message appears.
        await(() -> none.equals(VpnLogger.currentMessage));
        assertNull(shadowOf(app).getNextStartedService());
        // Restoring the network lets the waiting service go on and send LifeV2Service its START.
        shadowOf(cm).setActiveNetworkInfo(ni);
        assertV2Start();
        Thread tunnel = svc.vpnThread;
        // A second ShanvpnTask run, made while the tunnel is already going, must leave vpnThread
        // as it was and not start another thread.
        new app.control.ShanvpnTask(svc, 0).run();
        assertSame(tunnel, svc.vpnThread);
        assertEquals(R.drawable.ic_connecting, shadowOf(svc).getLastForegroundNotification().icon);
        // A status text fed to VpnLogger is enough to switch the service's foreground icon from
        // connecting to connected.
        VpnLogger.updateFromText(h(4613073360558971205L, 3064267932621621613L, 4494311910241085072L), "");
        assertEquals(R.drawable.ic_connected, shadowOf(svc).getLastForegroundNotification().icon);
        // The first receiver action starts a reconnect. The await waits until both the expected
        // message is logged and the tunnel has stopped stopping, so the stop action that follows
        // does not overlap the reconnect.
        new MainReceiver().onReceive(app, new Intent(h(6444737229858284916L, 5506019326050968587L, -6822422324205013876L, 4432234562283319578L)));
        String reconnected = h(-8614450885008645238L, 824981692911056913L, 1829532714728903805L);
        await(() -> reconnected.equals(VpnLogger.currentMessage) && !svc.tunnel.stopping);
        new MainReceiver().onReceive(app, new Intent(h(1714607992580839843L, -1927404616343128828L, -2264463513891837251L, -1425300197731921093L)));
        // Idling runs whatever the stop action posted to the main looper, before stopSelf and
        // DISCONNECTED are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(svc).isStoppedBySelf());
        assertEquals(ConnectionStatus.DISCONNECTED, VpnLogger.currentStatus);
        // Kept before destroy so the thread can still be watched after the service is gone.
        Thread worker = svc.vpnThread;
        // Destroying the service must send LifeV2Service a STOP, and the worker thread must end
        // within the await limit.
        c.destroy();
        assertEquals(ServiceAction.STOP, awaitService(LifeV2Service.class).getSerializableExtra(ACTION));
        await(() -> !worker.isAlive());
    }

    // a second start registers nothing twice (Android throws on a repeated network callback); the
    // WAITING_FOR_INPUT notification opens the main screen
    @Test
    public void shanvpnServiceSecondStartAndInputNotification() {
        ShanvpnService svc = Robolectric.buildService(ShanvpnService.class).create().get();
        // Swapped in after create and before any start, so every network registration made by both
        // starts goes through this manager.
        svc.connectivityManager = SocksHttpServiceTest.strictConnectivity(app);
        Intent early = new Intent(h(-2013252737506118432L, -1934514067640039313L, 716766574670246084L, 5689854932897027612L, -7188924135391943920L));
        // Delivers the same intent twice, with startIds 1 and 2; the test passes only if the
        // second start registers nothing again.
        svc.onStartCommand(early, 0, 1);
        svc.onStartCommand(early, 0, 2);
        svc.showNotification("m", "m", "c", ConnectionStatus.WAITING_FOR_INPUT);
        // The content intent is a PendingIntent, and its shadow returns the Intent it wraps.
        Intent open = shadowOf(shadowOf(svc).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(OpenVPNClient.class.getName(), open.getComponent().getClassName());
        svc.onDestroy();
    }

    /** Refuses its first start of another service, as Android does for an app in the background. */
    public static class RefusingService extends ShanvpnService {
        /**
         * One flag on the service is shared by every wrapper that getApplicationContext returns,
         * so only the very first startService through any of them throws.
         */
        boolean refuse = true;

        @Override
        public Context getApplicationContext() {
            // Returns a new wrapper on each call. Only startService is changed; every other call
            // goes to the real application context.
            return new android.content.ContextWrapper(super.getApplicationContext()) {
                @Override
                public android.content.ComponentName startService(Intent i) {
                    if (refuse) {
                        refuse = false;
                        throw new IllegalStateException("not allowed to start service");
                    }
                    return super.startService(i);
                }
            };
        }
    }

    // a reconnect whose notifier start is refused starts it on the retry
    @Test
    public void reconnectRetriesRefusedNotifierStart() {
        // Built without create(), so the tunnel is set by hand and nothing else is in place.
        RefusingService svc = Robolectric.buildService(RefusingService.class).get();
        svc.tunnel = new app.tunnel3.ConnectRunnable(svc);
        // Runs one status task. The first notifier start throws, so a recorded LifeV2Service start
        // and notifierStarted being true show that the retry went through.
        new app.tunnel.VpnTask(svc.statusReceiver, 7).run();
        assertEquals(LifeV2Service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(svc.tunnel.notifierStarted);
    }

    // START runs the core (setup reaches start()), notification, traffic ticks; STOP stops and resets
    @Test
    public void lifeV2StartTickStop() throws Exception {
        ServiceController<LifeV2Service> c = startV2();
        V2RayManager m = V2RayManager.getInstance();
        assertNotNull(shadowOf(c.get()).getLastForegroundNotification());
        // Runs everything posted to the main looper during 2 s of looper time, which lets the
        // session counter reach at least 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(m.seconds >= 2);
        String tick = h(-4516066678247153882L, -449283561605093137L, 2963980929378423478L, -1952761948111703567L);
        // reduce keeps the last matching broadcast, so the latest tick's uptime extra is compared
        // with the manager's current uptime; get fails if no tick was sent.
        Intent last = shadowOf(app).getBroadcastIntents().stream().filter(b -> tick.equals(b.getAction())).reduce((x, y) -> y).get();
        assertEquals(m.uptime, last.getStringExtra(h(-948519197596933913L, 5322752616021037348L)));
        TunnelNotifier.stop(app);
        // TunnelNotifier.stop only leaves a recorded intent; delivering it as startId 2 to the
        // same controller runs the STOP.
        c.withIntent(awaitService(LifeV2Service.class)).startCommand(0, 2);
        assertFalse(m.isRunning());
        assertEquals(ConnectionState.DISCONNECTED, m.state);
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
        assertTrue(sent(h(-3572419056385380913L, 6416454043379239175L, 704897256456541433L, -5987014824575729843L)));
    }

    // a sticky restart (null intent) stops the service; a started core whose TUN reader fails is stopped
    @Test
    public void lifeV2NullIntentAndCoreFailureStop() throws Exception {
        LifeV2Service s = Robolectric.buildService(LifeV2Service.class).create().get();
        // Android passes a null intent on a sticky restart, and with no intent the service must
        // stop itself.
        s.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(s).isStoppedBySelf());
        // A temporary directory set as the app's native library dir holds a shell script under the
        // core's file name, so startCore runs that script as the core.
        File dir = Files.createTempDirectory("lib").toFile();
        File core = new File(dir, h(5794087616981809521L, 2593956445909651492L, 2782598429908696108L));
        Files.write(core.toPath(), "#!/bin/sh\nexec sleep 60\n".getBytes());
        assertTrue(core.setExecutable(true));
        app.getApplicationInfo().nativeLibraryDir = dir.getPath();
        s = Robolectric.buildService(LifeV2Service.class).create().get();
        s.config = new ConnectionParams();
        // Default ConnectionParams carry no config. The script would sleep 60 s, so a waitFor that
        // returns within 5 s shows that the service ended the process itself.
        s.startCore();
        assertTrue(s.coreProcess.waitFor(5, TimeUnit.SECONDS));
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    // RESTART broadcasts the delay; the watchdog (core process exited) and revoke stop the VPN
    @Test
    public void lifeV2RestartWatchdogRevoke() throws Exception {
        ServiceController<LifeV2Service> c = startV2();
        // Refresh leads to a LifeV2Service intent; delivered as startId 2, it starts the restart,
        // whose delay result comes later as a broadcast, hence the await.
        new TunnelNotifier(app).refresh();
        c.withIntent(awaitService(LifeV2Service.class)).startCommand(0, 2);
        await(() -> sent(h(7750168027171714096L, 5070369224273269874L, 675286841116777170L, 777003861560427470L, 8572468762401313535L)));
        // A fake Process whose exitValue returns a value instead of throwing
        // IllegalThreadStateException, which is how java.lang.Process reports a process that has
        // already ended. The watchdog therefore sees the core as dead.
        c.get().coreProcess = new Process() {
            public OutputStream getOutputStream() { return null; }
            public InputStream getInputStream() { return null; }
            public InputStream getErrorStream() { return null; }
            public int waitFor() { return 0; }
            public int exitValue() { return 0; }
            public void destroy() { }
        };
        // One watchdog pass; with the core looking exited, the pass must stop the manager and the
        // service.
        new LifeServiceTask(c.get(), 1).run();
        assertFalse(V2RayManager.getInstance().isRunning());
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
        // A second startV2 in the same test must reach CONNECTED again after the watchdog stop.
        // onRevoke is the VpnService call the system makes when VPN permission is withdrawn.
        LifeV2Service r = startV2().get();
        r.onRevoke();
        assertFalse(V2RayManager.getInstance().isRunning());
        assertTrue(shadowOf(r).isStoppedBySelf());
    }

    // LifeProxy START runs the core without a TUN, RESTART measures the delay, STOP stops it
    @Test
    public void lifeProxy() throws Exception {
        ConnectionParams p = new ConnectionParams();
        p.config = JSON;
        String act = h(-6796028395664699867L, -952815750051250856L);
        // LifeProxy reads its action under key act and its params under another key; both keys are
        // built from their own longs, not from ACTION.
        ServiceController<LifeProxy> c = Robolectric.buildService(LifeProxy.class, new Intent().putExtra(act, ServiceAction.START)
                .putExtra(h(5307620061202771139L, -4292706142748082175L, -8190793768163260244L), p)).create().startCommand(0, 1);
        V2RayManager m = V2RayManager.getInstance();
        assertEquals(ConnectionState.CONNECTED, m.state);
        assertNotNull(shadowOf(c.get()).getLastForegroundNotification());
        // start2 on the running core (a reconnect, now reporting traffic) keeps the new session's timer
        p.reportTraffic = true;
        // Calling start2 on a core that is already running stands for a reconnect; after 8 s of
        // looper time, the manager's current timer must be the one built with reportTraffic true.
        m.start2(p);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertTrue(((app.control.TrafficTimer) m.trafficTimer).reportTraffic);
        // Each command reuses the controller with a new intent and a higher startId; RESTART
        // reports its delay later through a broadcast, hence the await.
        c.withIntent(new Intent().putExtra(act, ServiceAction.RESTART)).startCommand(0, 2);
        await(() -> sent(h(7750168027171714096L, 5070369224273269874L, 675286841116777170L, 777003861560427470L, 8572468762401313535L)));
        c.withIntent(new Intent().putExtra(act, ServiceAction.STOP)).startCommand(0, 3);
        assertFalse(m.isRunning());
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
        // A fresh LifeProxy given a null intent, as on a sticky restart, must stop itself.
        LifeProxy restarted = Robolectric.buildService(LifeProxy.class).create().get();
        restarted.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }
}
