/*
 * Exercises the VPN service end to end on Robolectric: launching through the consent screen, SSH
 * login with a SOCKS5 listener, login through an HTTP CONNECT proxy, socket piping, process
 * runners, the UDP launcher, the stop and disconnect paths, and status logging. Helpers start
 * loopback servers and an in-process SSH server, point the app's preferences at them, and poll
 * with await until background threads report a status. A listener collects status changes into
 * seen. It is registered by sshServer or by the test itself. Every server is recorded in open and
 * closed in tearDown, which also ends the accept loops.
 */
package romz.dev.vpn.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static romz.dev.vpn.utils.ConnectionStatus.*;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.IConnectivityManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.tunnel.StreamPump;
import app.tunnel.TunnelCallback;
import app.tunnel2.ServiceController;
import app.tunnel2.TunnelLauncher;
import app.tunnel2.VpnConnection;
import app.tunnel3.CleanupTask;
import app.vpn.status.*;

import com.panda912.muddy.ObfuscatedString;
import com.tpv.plus.R;

import control.ServiceAction;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import notifier.TunnelNotifier;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import romz.dev.vpn.activities.AppScreensTest;
import romz.dev.vpn.activities.LaunchVpn;
import romz.dev.vpn.activities.OpenVPNClient;
import romz.dev.vpn.core.MainReceiver;
import romz.dev.vpn.logger.LogActivity;
import romz.dev.vpn.utils.ConnectionStatus;
import romz.dev.vpn.utils.LogItem;

import vpn.ServiceTask;

/**
 * Robolectric supplies the Android framework classes, the main looper and the shadows used to
 * inspect started activities, services and notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class SocksHttpServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write because the listener is called from connection threads while the test thread
     * reads the list inside await.
     */
    private final List<ConnectionStatus> seen = new CopyOnWriteArrayList<>();
    /**
     * Records only the status of each change, in arrival order, so tests can check sequences and
     * counts.
     */
    private final StatusListener listener = new StatusListener() {
        @Override
        public void onStatusChanged(String m, String d, ConnectionStatus s) {
            seen.add(s);
        }
    };
    /**
     * Everything added here is closed after each test; closing a server socket makes its accept
     * loop throw and end.
     */
    private final List<Closeable> open = new ArrayList<>();

    /**
     * The listener is removed first so that no later test sees statuses from this one.
     */
    @After
    public void tearDown() throws IOException {
        VpnLogger.removeStatusListener(listener);
        for (Closeable c : open) c.close();
    }

    /**
     * Rebuilds a text value from the packed long array; every action name, extra key, log tag and
     * expected message in these tests comes through it.
     */
    private static String h(long... a) {
        return new ObfuscatedString(a).toString();
    }

    /**
     * Polls up to 200 times with a 50 ms sleep, about 10 seconds in all, running queued
     * main-looper work on each pass so that broadcasts and posted callbacks are delivered; it
     * fails only if the condition is still false after the last try.
     */
    private static void await(BooleanSupplier ok) throws InterruptedException {
        for (int i = 0; i < 200 && !ok.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(ok.getAsBoolean());
    }

    private static boolean logged(String text) {
        // Takes VpnLogger's class lock while scanning the shared log buffer, which other threads
        // keep appending to.
        synchronized (VpnLogger.class) {
            for (LogItem l : VpnLogger.logBuffer) if (l.message != null && l.message.contains(text)) return true;
        }
        return false;
    }

    /**
     * Daemon threads cannot keep the test JVM alive if a pipe or accept loop never returns.
     */
    private static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    /**
     * Copies bytes one way until end of stream or an I/O error and closes neither socket; pipe(s,
     * s) therefore echoes everything back on the same connection.
     */
    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            byte[] b = new byte[8192];
            // read returns -1 at end of stream, and it never returns 0 for a non-empty buffer, so
            // the loop exits only on end of stream or an exception.
            for (int n; (n = in.read(b)) > 0; ) to.getOutputStream().write(b, 0, n);
        } catch (IOException ignored) {
        }
    }

    private ServerSocket server(Consumer<Socket> serve) throws IOException {
        // Port 0 takes a free ephemeral port on loopback only, with a backlog of 50.
        ServerSocket ss = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        open.add(ss);
        daemon(() -> {
            try {
                while (true) {
                    Socket s = ss.accept();
                    // Each accepted connection gets its own thread so a blocking handler never
                    // stalls further accepts.
                    daemon(() -> serve.accept(s));
                }
            } catch (IOException ignored) {
            }
        });
        return ss;
    }

    /** SSH server on 127.0.0.1 (password login, direct-tcpip allowed) that the settings point at. */
    private int sshServer() throws IOException {
        // Host keys are generated in memory, only the fixed user and password are accepted, and
        // every port forward is allowed, so the SOCKS tunnel can open direct-tcpip channels to the
        // loopback test servers.
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((u, p, s) -> "tester".equals(u) && "secret".equals(p));
        sshd.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
        sshd.start();
        open.add(sshd);
        AppPreferences prefs = new AppPreferences(app);
        prefs.setSshHost("127.0.0.1");
        prefs.setSshPort(String.valueOf(sshd.getPort()));
        prefs.setSshUser("tester");
        prefs.setSshKey("secret");
        // Binds and immediately releases a port so the SOCKS listener gets one that was free a
        // moment ago instead of a fixed number that could clash.
        try (ServerSocket free = new ServerSocket(0)) {
            VpnConnection.socksPort = free.getLocalPort();
        }
        VpnLogger.addStatusListener(listener);
        // Cleared after registration so that only statuses from this test's connection are
        // counted.
        seen.clear();
        return sshd.getPort();
    }

    /** The service as onCreate leaves it, with what onStartCommand would add (it stops at the hidden system-service names). */
    private SocksHttpService service() {
        // create() runs onCreate only; the fields and the receiver below are set by hand.
        SocksHttpService svc = Robolectric.buildService(SocksHttpService.class).create().get();
        svc.connectivityManager = (ConnectivityManager) svc.getSystemService(Context.CONNECTIVITY_SERVICE);
        IntentFilter f = new IntentFilter(SocksHttpService.ACTION_STOP);
        f.addAction(SocksHttpService.ACTION_STATUS);
        // Registering for both actions lets the STATUS relay and the STOP relay reach the service
        // through the local broadcast manager.
        LocalBroadcastManager.getInstance(svc).registerReceiver(svc.statusReceiver, f);
        return svc;
    }

    // each start action asks for VPN consent, then starts SocksHttpService; no action opens the log
    @Test
    public void launchVpnAsksConsentThenStartsService() {
        // Three start actions, each packed as five longs.
        long[][] actions = {
                {8482344763727602481L, -7759220216716931024L, -4153392606122527049L, 2941223173827376695L, 1885025835046502414L},
                {6393575217849681984L, 3803569339667753580L, 2973183689543806260L, 4522216999820051963L, -8512437148349528385L},
                {2002061623504690443L, -3330183989642861207L, -159046566385719767L, 2147990137055723340L, 6454316313999425464L}};
        // Runs four times: passes 0 to 2 approve consent for each action, and pass 3 reuses action
        // 0 (3 % 3) but cancels, so no service may start, while the activity must finish in every
        // case.
        for (int i = 0; i <= actions.length; i++) {
            LaunchVpn a = Robolectric.buildActivity(LaunchVpn.class, new Intent(h(actions[i % 3]))).setup().get();
            ShadowActivity sa = shadowOf(a);
            ShadowActivity.IntentForResult consent = sa.getNextStartedActivityForResult();
            assertEquals(LaunchVpn.START_VPN_PROFILE, consent.requestCode);
            sa.receiveResult(consent.intent, i < 3 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
            Intent started = sa.getNextStartedService();
            assertEquals(i < 3 ? SocksHttpService.class.getName() : null, started == null ? null : started.getComponent().getClassName());
            assertTrue(a.isFinishing());
        }
        // With no action in the intent, LaunchVpn skips consent and opens the log screen.
        LaunchVpn log = Robolectric.buildActivity(LaunchVpn.class).setup().get();
        assertEquals(LogActivity.class.getName(), shadowOf(log).getNextStartedActivity().getComponent().getClassName());
    }

    // ServiceTask logs in over SSH (CONNECTED), serves SOCKS5; the STATUS relay ends it and the service stops
    @Test
    public void serviceTaskConnectsServesSocksAndStopsOnStatusRelay() throws Exception {
        sshServer();
        ServerSocket echo = server(s -> pipe(s, s));
        SocksHttpService svc = service();
        // Run synchronously on the test thread; the SSH login itself happens on the service's
        // worker thread.
        new ServiceTask(svc, 0).run();
        await(() -> seen.contains(CONNECTED) && svc.vpnConnection.socksServer != null);
        Thread worker = svc.vpnThread;
        // Running the start task again must reuse the live worker thread instead of starting a
        // second connection.
        new ServiceTask(svc, 0).run();
        assertSame(worker, svc.vpnThread);
        try (Socket s = new Socket("127.0.0.1", VpnConnection.socksPort)) {
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            DataInputStream in = new DataInputStream(s.getInputStream());
            out.write(new byte[]{5, 1, 0, 5, 1, 0, 1, 127, 0, 0, 1});
            out.writeShort(echo.getLocalPort());
            // Twelve bytes are the 2-byte method choice plus the 10-byte CONNECT reply for an IPv4
            // bind address; index 3 is the reply code, where 0 means the tunnel opened.
            byte[] reply = new byte[12];
            in.readFully(reply);
            assertEquals(0, reply[3]);
            // The echo server sends the bytes back through the SSH channel, so reading four bytes
            // proves data flows both ways.
            out.write("ping".getBytes());
            in.readFully(reply, 0, 4);
            assertEquals("ping", new String(reply, 0, 4));
        }
        new MainReceiver().onReceive(app, new Intent(h(-3039846262536293422L, 3367428115171815508L, 2482785998809101945L, 2673453060671028125L)));
        await(() -> shadowOf(svc).isStoppedBySelf());
        assertEquals(DISCONNECTED, VpnLogger.currentStatus);
        // The worker must have ended, not only the service, so no SSH session thread outlives the
        // stop.
        assertFalse(svc.vpnThread.isAlive());
    }

    // a second start command registers nothing twice (Android throws on a repeated network callback); the
    // WAITING notification opens the main screen
    @Test
    public void secondStartAndWaitingNotification() {
        SocksHttpService svc = Robolectric.buildService(SocksHttpService.class).create().get();
        // A manager that throws on duplicate registration turns a repeated network callback into a
        // test failure.
        svc.connectivityManager = strictConnectivity(app);
        Intent early = new Intent(h(-4898096602639858384L, 7040440797200037533L, -5674634088466670697L, 2739244372967327766L, -7695264304851312143L, -5756044442031806454L));
        // The same intent is delivered twice with different start ids, as Android does when the
        // service is started again while running.
        svc.onStartCommand(early, 0, 1);
        svc.onStartCommand(early, 0, 2);
        // The two names are mapped to the ordinary notification manager so that showNotification
        // finds a service under each.
        for (long[] t : new long[][]{{-3341691108013044858L, -3991677246782784531L, -4133249335909779257L}, {2860561134334723676L, -7357655127496855934L, 6580108210971422708L}})
            shadowOf(app).setSystemService(h(t), app.getSystemService(Context.NOTIFICATION_SERVICE));
        svc.showNotification("m", "m", "c", WAITING);
        // The pending intent's saved intent shows which screen a tap on the notification would
        // open.
        Intent open = shadowOf(shadowOf(svc).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(OpenVPNClient.class.getName(), open.getComponent().getClassName());
        svc.onDestroy();
    }

    /** A ConnectivityManager that throws, as Android does, when a network callback is registered twice. */
    public static ConnectivityManager strictConnectivity(Context c) {
        // Built on the default binder stub so that only the two overridden methods matter.
        return new ConnectivityManager(c, new IConnectivityManager.Default()) {
            final Set<NetworkCallback> callbacks = new HashSet<>();

            @Override
            public void registerDefaultNetworkCallback(NetworkCallback cb) {
                // Set.add returns false when the same callback is already present, which mimics
                // the platform's rejection of a second registration.
                if (!callbacks.add(cb)) throw new IllegalArgumentException("NetworkCallback was already registered");
            }

            @Override
            public void unregisterNetworkCallback(NetworkCallback cb) {
                // Removal lets a callback be registered again after being unregistered, the same
                // as the platform allows.
                callbacks.remove(cb);
            }
        };
    }

    // login through an HTTP CONNECT proxy (types 2/5) via SocketPipe; a network broadcast logs in again
    @Test
    public void proxyLoginThroughSocketPipeAndReloginOnNetworkChange() throws Exception {
        int sshPort = sshServer();
        List<String> connects = new CopyOnWriteArrayList<>();
        ServerSocket proxy = server(s -> {
            try {
                InputStream in = s.getInputStream();
                StringBuilder head = new StringBuilder();
                // Reads the request one byte at a time until the blank line ending the headers or
                // end of stream, so no tunneled bytes are consumed with the header.
                for (int c; !head.toString().endsWith("\r\n\r\n") && (c = in.read()) >= 0; ) head.append((char) c);
                String line = head.substring(0, head.indexOf("\r\n"));
                connects.add(line);
                String[] target = line.split(" ")[1].split(":");
                Socket up = new Socket(target[0], Integer.parseInt(target[1]));
                // The 200 reply goes out only after the upstream socket is open, so the client's
                // SSH handshake starts on a live connection.
                s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
                daemon(() -> pipe(up, s));
                pipe(s, up);
            } catch (IOException ignored) {
            }
        });
        AppPreferences prefs = new AppPreferences(app);
        // Type 5 makes the connection dial through the HTTP proxy whose host and port are set
        // next.
        prefs.setStatus(5);
        prefs.setHostName("127.0.0.1");
        prefs.setPortNumber(String.valueOf(proxy.getLocalPort()));
        VpnConnection conn = new VpnConnection(app);
        Thread t = new Thread(conn);
        t.start();
        await(() -> seen.contains(CONNECTED) && conn.socksServer != null);
        // The first request line must name the SSH server's own port, proving the SSH login went
        // through the proxy.
        assertEquals("CONNECT 127.0.0.1:" + sshPort + " HTTP/1.1", connects.get(0));
        // A network-change broadcast with a boolean extra set to false; the connection must answer
        // by logging in again.
        app.sendBroadcast(new Intent(h(6198822929516989019L, 6416626699076200536L, -7040968672179457050L, 190512824952611392L))
                .putExtra(h(6697293973966391357L, -8599672177942408885L, 6483488926282143222L, -1124709304227425507L, -1500924490508954917L), false));
        // A second CONNECT through the proxy and a second CONNECTED status show that the re-login
        // went through the same path.
        await(() -> connects.size() == 2 && Collections.frequency(seen, CONNECTED) == 2);
        conn.stop();
        // The join is bounded so a connection that ignores stop fails the assertion below instead
        // of hanging the run.
        t.join(5000);
        assertFalse(t.isAlive());
    }

    // the source side's end of stream closes both sockets, so the other peer sees it too
    @Test
    public void socketPipeClosesBothAtEndOfStream() throws Exception {
        ServerSocket ss = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        open.add(ss);
        // Two connected pairs on one listener: a and a2 are the ends of the first connection, b
        // and b2 the ends of the second.
        Socket a = new Socket(ss.getInetAddress(), ss.getLocalPort()), a2 = ss.accept();
        Socket b = new Socket(ss.getInetAddress(), ss.getLocalPort()), b2 = ss.accept();
        new app.tunnel2.SocketPipe(a2, b, true, "16384", "16384").start();
        // Closing a gives a2 end of stream, which the pipe must pass on by closing b.
        a.close();
        // The timeout turns a pipe that fails to close into a SocketTimeoutException instead of a
        // hang.
        b2.setSoTimeout(5000);
        assertEquals(-1, b2.getInputStream().read());
    }

    // type 8 starts ProcessRunner (no binary: logged); StreamPump hands a real process's lines to its sink
    @Test
    public void dnsttStartsProcessRunnerAndPumpsLines() throws Exception {
        SocksHttpService svc = service();
        svc.settings.setStatus(8);
        svc.startVpnProcess();
        // vpnProcess is a thread; joining it waits until the runner has given up on the missing
        // binary and logged that.
        svc.vpnProcess.join(5000);
        assertTrue(logged(h(-8733187685227990153L, 4107339646423190745L, 4670819832672422588L, -5135093855584112884L)));
        Process echo = new ProcessBuilder("echo", "pumped line").start();
        // Pumps the echo process's output into a callback bound to the runner thread; the test
        // expects each line to end up in the VPN log.
        StreamPump pump = new StreamPump(echo.getInputStream(), new TunnelCallback(svc.vpnProcess, 6));
        pump.start();
        pump.join(5000);
        assertTrue(logged("pumped line"));
    }

    // with its binary in place the runner logs its arguments, but not the password
    @Test
    public void dnsttRunnerLogsArgsWithoutPassword() throws Exception {
        File dir = Files.createTempDirectory("lib").toFile();
        // Linking the expected library name to /bin/true gives the runner an executable that exits
        // at once, so only the argument logging is checked.
        Files.createSymbolicLink(new File(dir, "lib" + h(5153535599305695573L, 3789657971481279993L) + ".so").toPath(), Paths.get("/bin/true"));
        // The runner looks up its executable in the application's native library directory, so
        // pointing it at the temp directory makes the link visible.
        app.getApplicationInfo().nativeLibraryDir = dir.getPath();
        SocksHttpService svc = service();
        svc.settings.setStatus(8);
        svc.settings.setSshHost("10.9.9.9");
        svc.settings.setPassword("pw-9137");
        svc.startVpnProcess();
        svc.vpnProcess.join(5000);
        // Reads what the runner wrote to the Android log under its tag.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(h(1064156022114362934L, -6476088717964412976L));
        assertTrue(logs.stream().anyMatch(l -> l.msg.contains("10.9.9.9")));
        assertTrue(logs.stream().noneMatch(l -> l.msg.contains("pw-9137")));
    }

    /** The main screen on the given config file, as the splash leaves it. */
    private static OpenVPNClient mainScreen(String config) throws Exception {
        AppScreensTest.config(config);
        OpenVPNClient c = AppScreensTest.main();
        // Runs work posted during startup so the screen is fully set up before clicks.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    // the main screen's Disconnect stops SocksHttpService (destroyed as Android does then) and its SSH session
    @Test
    public void disconnectStopsSshTunnel() throws Exception {
        sshServer();
        SocksHttpService svc = service();
        new ServiceTask(svc, 0).run();
        await(() -> seen.contains(CONNECTED) && svc.vpnConnection.session != null);
        com.jcraft.jsch.Session session = svc.vpnConnection.session;
        OpenVPNClient c = mainScreen("{}");
        c.findViewById(R.id.disconnect).performClick();
        // Robolectric records stopSelf but does not destroy the service, so onDestroy is called
        // next by hand.
        await(() -> shadowOf(svc).isStoppedBySelf());
        svc.onDestroy();
        svc.vpnThread.join(5000);
        // The captured session must be disconnected, not only dropped from the connection object.
        assertFalse(session.isConnected());
        assertEquals(DISCONNECTED, VpnLogger.currentStatus);
        // The button reverting to its start label shows the screen also received the disconnected
        // status.
        assertEquals(c.getString(R.string.start), c.startButton.getText().toString());
    }

    // UDP connect stores the server; the service runs TunnelLauncher (no SSH) with its host:port in the
    // config, KeepAliveThread logs the executable's output; stopping cleans up
    @Test
    public void udpConnectRunsTunnelLauncher() throws Exception {
        File dir = Files.createTempDirectory("lib").toFile();
        // The executable name is linked to /bin/cat, which prints what it reads, so the generated
        // configuration text can show up in the log.
        Files.createSymbolicLink(new File(dir, h(-4804448803409005400L, -4559129105774506858L, 7998095487582832127L)).toPath(), Paths.get("/bin/cat"));
        app.getApplicationInfo().nativeLibraryDir = dir.getPath();
        String server = "{\"" + h(-4245778017476512327L, 370924101459953348L) + "\":\"u1\",\""
                + h(2862379536232955841L, -2310633971296827046L, 56912652873300217L) + "\":7,\""
                + h(-1367328280095060399L, -325821133188594531L, 3658233511315208324L) + "\":false,\""
                + h(-948681000635242235L, -7031648761497149238L, -5686466982533553090L) + "\":\"127.0.0.1\",\""
                + h(1428679213528597449L, -2776363209918836948L) + "\":\"7300\",\""
                + h(473835796229157608L, 7207734784857771L) + "\":\"127.0.0.1\",\""
                + h(9090704236269546598L, -2583163225055937216L) + "\":\"udp\"}";
        OpenVPNClient c = mainScreen("{\"udp_custom\":[" + server + "]}");
        c.findViewById(R.id.radiobtn_udp).performClick();
        // Credentials are stored first, since the connect click is expected to go on to the
        // consent screen.
        c.prefsEditor.putString(OpenVPNClient.usernamePrefKey, "u").putString(OpenVPNClient.passwordPrefKey, "p").apply();
        c.findViewById(R.id.connect).performClick();
        assertEquals(LaunchVpn.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
        // Registered only after the screen work, so that statuses from starting the service are
        // the ones recorded.
        VpnLogger.addStatusListener(listener);
        seen.clear();
        SocksHttpService svc = service();
        new ServiceTask(svc, 0).run();
        await(() -> svc.vpnConnection != null && svc.vpnConnection.launcher != null && svc.vpnConnection.launcher.stdoutPump != null);
        TunnelLauncher launcher = svc.vpnConnection.launcher;
        assertEquals("127.0.0.1" + h(4437576809251329931L, -6069374312160059510L) + "7300",
                launcher.configJson.getString(h(-3397770439205194656L, -7429896320250955531L)));
        await(() -> logged(launcher.configJson.toString()));
        // No SSH session and no NOT_CONNECTED status show the UDP path bypasses SSH entirely.
        assertNull(svc.vpnConnection.session);
        assertFalse(seen.contains(NOT_CONNECTED));
        svc.vpnConnection.stop();
        // Stopping must delete the configuration file the launcher wrote.
        assertFalse(launcher.configFile.exists());
    }

    // the STOP relay stops the service through ServiceTask 1
    @Test
    public void stopRelayStopsService() throws Exception {
        SocksHttpService svc = service();
        // A different relay action from the status test; it must stop the service without any
        // connection running.
        new MainReceiver().onReceive(app, new Intent(h(-2644653279951448033L, 751924016899006133L, -216703077256155338L, -2460287966268662483L)));
        await(() -> shadowOf(svc).isStoppedBySelf());
    }

    // ServiceController revoke/cleanup; CleanupTask's failed command refreshes the notifier (none yet: no crash)
    @Test
    public void serviceControllerAndCleanupTask() {
        // A plain Object is passed as the first argument; only the controller's reactions to
        // revoke and cleanup are checked.
        ServiceController controller = new ServiceController(new Object(), app);
        controller.onRevoke();
        assertEquals(h(1926697361056812573L, 3272645818848642663L, 2461965361923114802L), VpnLogger.currentMessage);
        controller.cleanupCache();
        // getNextStartedService consumes the queued start, so each call reads a fresh one.
        assertEquals(ServiceAction.STOP, notifierAction());
        // With no notifier instance, CleanupTask must finish without starting any service.
        TunnelNotifier.instance = null;
        new CleanupTask().run();
        assertNull(shadowOf(app).getNextStartedService());
        // Creating a notifier gives the next CleanupTask a target, so its failed command produces
        // a RESTART start.
        new TunnelNotifier(app);
        new CleanupTask().run();
        // Cleared again so later tests begin with no notifier.
        TunnelNotifier.instance = null;
        assertEquals(ServiceAction.RESTART, notifierAction());
    }

    private Object notifierAction() {
        // Reads the action carried as a serializable extra under the packed key.
        return shadowOf(app).getNextStartedService().getSerializableExtra(h(-5859445219975226998L, -3678491110469226338L));
    }

    // keyword classes reach listeners and the stored state; while CONNECTED the repeat message changes nothing
    @Test
    public void vpnLoggerClassifiesKeywordsAndNotifiesListeners() {
        String error = h(5486055138143810847L, -3315380544730386050L, -5425785696521692990L);
        // Sent before the listener exists, so it only sets the stored status.
        VpnLogger.updateFromText(error, "e");
        // seen ends with five entries from four later updates, so adding a listener must deliver
        // the stored NOT_CONNECTED status at once.
        VpnLogger.addStatusListener(listener);
        VpnLogger.updateFromText(h(-8747243846063907946L, -5933834255460145259L, -2343174133469389645L), "w");
        VpnLogger.updateFromText(h(-1050123000050489570L, -5198557729411815361L), "c");
        VpnLogger.updateFromText("other", "u");
        VpnLogger.updateFromText(h(4613073360558971205L, 3064267932621621613L, 4494311910241085072L), "ok");
        assertEquals(Arrays.asList(NOT_CONNECTED, WAITING, CONNECTING, UNRECOGNIZED, CONNECTED), seen);
        assertEquals("ok", VpnLogger.currentDetail);
        assertTrue(TrafficMonitorHolder.getInstance().getMonitor().isConnected());
        // While CONNECTED, a repeat message carrying CONNECTING must leave the status unchanged
        // and be logged only at DEBUG level.
        VpnLogger.notifyStatus(h(4228771155011145474L, 91671652155872231L, -5222448492266980635L), "again", 0, CONNECTING);
        assertEquals(CONNECTED, VpnLogger.currentStatus);
        assertEquals(LogLevel.DEBUG, VpnLogger.logBuffer.getLast().level);
        VpnLogger.removeStatusListener(listener);
        VpnLogger.updateFromText(error, "x");
        // Still five: neither the ignored repeat nor updates after removal reached the listener.
        assertEquals(5, seen.size());
    }
}
