/*
 * Runs the VPN variant of the core host: a VpnService that registers with V2RayManager, builds a
 * TUN interface and launches a native forwarder process beside it. A START command stores the
 * ConnectionParams in config and asks the manager to start. start, the ServiceHost hook, builds
 * the interface from config, keeps its descriptor in pfd and calls startCore. startCore launches
 * the process into coreProcess, starts a LifeServiceTask thread and hands the descriptor to
 * TunFdSender. stopVpn and onCoreStopped both destroy coreProcess, close pfd and clear
 * serviceRunning; stopVpn also stops the manager and the service. config must be set before start
 * runs.
 */
package romz.dev.vpn.tunnel.main;

import core.ConnectionParams;
import core.ServiceHost;

import android.app.Service;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;


import app.control.LifeServiceTask;
import control.ServiceAction;
import app.control.V2RayManager;

import com.panda912.muddy.ObfuscatedString;

import java.io.File;
import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public class LifeV2Service extends VpnService implements ServiceHost {
    public static final int INITIAL_STATE;

    static {
        INITIAL_STATE = 0;
    }

    /**
     * The forwarder launched by startCore; it stays null until then, which is why both teardown
     * paths check it before calling destroy.
     */
    public Process coreProcess;
    /**
     * The established VPN interface; it is closed and replaced on each start and closed on
     * teardown, and every close is wrapped because pfd may still be null.
     */
    public ParcelFileDescriptor pfd;
    /**
     * Set from the START intent; start reads sessionName and disallowedApps from it, and startCore
     * reads localPort.
     */
    public ConnectionParams config;
    /**
     * Starts true, is set true again when an interface is established, and is set false by both
     * teardown paths.
     */
    public boolean serviceRunning = true;

    @Override
    public void onCreate() {
        super.onCreate();
        V2RayManager. getInstance().attachService(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRevoke() {
        // The system calls this when VPN permission is withdrawn, for example when another VPN app
        // is prepared; the full teardown runs.
        stopVpn();
    }

    /**
     * @see ServiceHost
     */
    @Override
    public boolean protectSocket(int socket) {
        // VpnService.protect lets the socket bypass this VPN's interface, so the core's own
        // traffic does not loop back into the tunnel; false means protection failed.
        return protect(socket);
    }

    /**
     * @see ServiceHost
     */
    @Override
    public Service getService() {
        return this;
    }

    /**
     * @see ServiceHost
     */
    @Override
    public void start() {
        // prepare returns null only when this app already holds VPN consent; otherwise start does
        // nothing and no interface is built.
        if (VpnService. prepare(LifeV2Service.this) == null) {
            final Builder builder = new Builder();
            builder.setSession(config.sessionName);
            builder.setMtu(1500);
            // A /30 address is added, then one route with prefix length 0, which makes it a
            // default route for that address family, then two fixed DNS servers.
            builder.addAddress(new ObfuscatedString(new long[]{8184153413610740239L, 8600290563898863731L,
                    8330292711184191028L}).toString(), 30);
            builder.addRoute(new ObfuscatedString(new long[]{-4840708828792335437L, 3240837295925588371L}).toString(), 0);
            builder.addDnsServer(new ObfuscatedString(new long[]{-2968150363529639284L, -6217974079177592244L}).toString());
            builder.addDnsServer(new ObfuscatedString(new long[]{-8692932745795973441L, 1381394230444705863L}).toString());
            // Each package is excluded on its own; an unknown package throws, and that exception
            // is skipped so the remaining exclusions still apply.
            if (config.disallowedApps != null) {
                for(int i=0; i<config.disallowedApps.size(); i++) {
                    try {builder.addDisallowedApplication(config.disallowedApps.get(i));} catch(Exception ex) {}
                }
            }
            // Any previous interface is closed before a new one is established; on the first start
            // pfd is null, and the resulting exception is ignored.
            try {pfd.close();} catch (Exception ignored) {}
            // setMetered exists from API 29 (Q); passing false declares the VPN unmetered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                builder.setMetered(false);
            }
            try {
                // establish can return null, for example when consent was revoked; startCore then
                // fails at pfd.getFileDescriptor inside its try, and its catch turns that into
                // stopVpn.
                pfd = builder.establish();
                serviceRunning = true;
                startCore();
            } catch(Exception er) {
                stopVpn();
            }
        }
    }

    /**
     * Shared START_STICKY return value for every onStartCommand path.
     */
    protected final static int DEFAULT_STATUS = START_STICKY;

    /**
     * @see ServiceHost
     */
    @Override
    public void stop() {
        stopVpn();
    }

    /**
     * The command line is the native executable from the app's native library directory followed
     * by fixed arguments, one of which has config.localPort appended.
     */
    public void startCore() {
        final ArrayList<String> cmd = new ArrayList<>(Arrays.asList(new File(getApplicationInfo().nativeLibraryDir,
                new ObfuscatedString(new long[]{5794087616981809521L, 2593956445909651492L, 2782598429908696108L}).toString()).getAbsolutePath(),
                new ObfuscatedString(new long[]{-9049482688392887418L, -3243635105003410212L, -8763424627123047823L}).toString(),
                new ObfuscatedString(new long[]{-3038294565483904019L, 1035364338818162774L, 2997789261796785001L}).toString(),
                new ObfuscatedString(new long[]{-7112124730305178613L, -6046879548448121578L, -1512608396376388183L}).toString(),
                new ObfuscatedString(new long[]{-7264172040391713133L, 2974066636914667063L, -745291451505597483L}).toString(),
                new ObfuscatedString(new long[]{6913273768770596636L, 7159429754743898025L, -3531100722953266155L,
                        1472264006423326915L}).toString(),
                new ObfuscatedString(new long[]{8650417793665902896L, -6545121300042524871L, -3405051538378494264L}).toString() + config.localPort,
                new ObfuscatedString(new long[]{-4955625193463453322L, -6683635935697348560L}).toString(),
                new ObfuscatedString(new long[]{4236270689261760303L, 9073015933354122509L}).toString(),
                new ObfuscatedString(new long[]{2513855284401375447L, -7066898713416832400L, -575952324050106749L}).toString(),
                new ObfuscatedString(new long[]{-8369110859593543368L, 2641994605028884491L, 1128526468668352413L}).toString(),
                new ObfuscatedString(new long[]{2362921225487518100L, -1324012144502994837L, -2938710512994271815L,
                        2992372568061221706L}).toString(),
                new ObfuscatedString(new long[]{8326698268216898263L, 1339161459386432741L, 1554644985553077793L}).toString(),
                new ObfuscatedString(new long[]{5513886768506458137L, -2938782040603030584L}).toString()));
        try {
            final ProcessBuilder processBuilder = new ProcessBuilder(cmd);
            // stderr is merged into stdout, so a single stream carries all process output.
            processBuilder.redirectErrorStream(true);
            // The working directory is the app's files directory, where startTunReader also places
            // its file.
            coreProcess = processBuilder. directory(this.getApplicationContext().getFilesDir()).start();
            // LifeServiceTask runs with code 1 on its own named thread alongside the process.
            new Thread(new LifeServiceTask(this, 1), new ObfuscatedString(new long[]{2341011104997783867L,
                    -5704039265765782339L, 1925610254047725768L}).toString()).start();
            // The descriptor is handed over only after the process has started; any exception from
            // the launch or the reader setup falls to the catch below.
            startTunReader();
        } catch (Exception e) {
            Log.e(new ObfuscatedString(new long[]{4611988988200721827L, 1820642025697924255L, -7811349714770206088L}).toString(),
                    new ObfuscatedString(new long[]{-8641483901099959312L, 3834299796222803254L}).toString(), e);
            // A failed launch or reader setup tears the VPN down: core process, interface, service.
            stopVpn();
        }
    }

    /**
     * Pairs a path in the files directory with the interface's descriptor and passes both to
     * TunFdSender on a new named thread; pfd must already hold an established interface, or
     * getFileDescriptor throws.
     */
    public void startTunReader() {
        final String tunFile = new File(getApplicationContext().getFilesDir(), new ObfuscatedString(new long[]{-6829262504311317978L,
                -6932280778835945130L, 135249313327755550L}).toString()).getAbsolutePath();
        final FileDescriptor tunFileDescriptor = pfd.getFileDescriptor();
        new Thread(new TunFdSender(tunFile, tunFileDescriptor), new ObfuscatedString(new long[]{-2077279198379291475L,
                -961533304004537875L, 1547145285128117548L}).toString()).start();
    }

    /**
     * @see ServiceHost
     */
    @Override
    public void onCoreStopped() {
        // V2RayManager stopped the core: release the interface and the forwarder process, without
        // calling back into the manager as stopVpn does.
        stopForeground(true);
        serviceRunning = false;
        if (Objects.nonNull(coreProcess)) {
            coreProcess.destroy();
        }
        // Closing pfd tears down the interface; if pfd is null, the exception is ignored.
        try {pfd.close();} catch (Exception ignored) {}
    }

    /**
     * The forwarder process ended while the VPN was up (LifeServiceTask watchdog): the VPN is torn
     * down.
     */
    public void onProcessExited() {
        stopVpn();
    }

    /**
     * Runs the full teardown: it removes the foreground notification, kills the process, stops the
     * manager's core and then the service, and closes the interface last.
     */
    public void stopVpn() {
        stopForeground(true);
        serviceRunning = false;
        if (Objects.nonNull(coreProcess)) {
            coreProcess.destroy();
        }
        // Unlike onCoreStopped, this also stops the manager's core.
        V2RayManager. getInstance().stop();
        try {
            stopSelf();
        } catch (Exception ignored) {
            Log.e(new ObfuscatedString(new long[]{6467924051809786551L, -2956265368994103811L, 5336484766802217940L}).toString(),
                    new ObfuscatedString(new long[]{-7455914131176874339L, -4430291666838633305L}).toString());
        }
        try {pfd.close();} catch (Exception ignored) {}
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process was killed delivers a null intent: there is no action
        // or config to resume, so the service stops.
        if (intent == null) {
            stop();
            return DEFAULT_STATUS;
        }
        final ServiceAction action = (ServiceAction) intent.getSerializableExtra(new ObfuscatedString(new long[]{-5859445219975226998L,
                -3678491110469226338L}).toString());
        // START replaces config even while a session runs, then restarts the core with the new
        // parameters.
        if(action.equals(ServiceAction.START)) {
            config = (ConnectionParams) intent.getSerializableExtra(new ObfuscatedString(new long[]{7234859250948440592L,
                    -2640859018767927727L, -9066637463741245521L}).toString());
            if (Objects.isNull(config)) {
                onDestroy();
            }
            if(V2RayManager. getInstance().isRunning()) {
                V2RayManager. getInstance().stop();
            }
            if (V2RayManager. getInstance().start2(config)) {
                Log.e("LifeProxy", new ObfuscatedString(new long[]{-2480734841007295721L, -5812181116206153444L,
                        2954316045972318557L, -9063848477835639298L, -720490821560813520L, 11141119753234377L,
                        -5922629602353684657L}).toString());
            } else {
                // When start2 fails, the whole VPN is torn down, because stop delegates to
                // stopVpn.
                stop();
            }
        } else if (action.equals(ServiceAction.STOP)) {
            V2RayManager. getInstance().stop();
        } else if (action.equals(ServiceAction.RESTART)) {
            // RESTART runs LifeServiceTask with code 0 on a separate thread, while startCore uses
            // code 1.
            new Thread(new LifeServiceTask(this, 0), new ObfuscatedString(new long[]{-6112547535008114730L,
                    8214192427157024096L, -8097975815449891703L, -5223637513693257838L, -4554252866614035258L,
                    7462728978463196771L}).toString()).start();
        } else {
            onDestroy();
        }
        return DEFAULT_STATUS;
    }
}
