/*
 * Android VpnService that starts a tunnel from TunnelVpnSettings carried in the start intent and
 * reports failures as local broadcasts. The constructor builds a TunnelController and installs a
 * new process-wide TunnelEngine bound to it. onCreate publishes that controller in
 * ServiceStateHolder, and onDestroy withdraws it and waits for the controller's worker thread.
 * onStartCommand validates the settings, then calls startTunnel while holding the engine's lock.
 */
package romz.dev.vpn.core.tunnelutils;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.vpn.status.VpnLogger;

import com.panda912.muddy.ObfuscatedString;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import app.tunnel.LocalBinder;
import app.tunnel.ServiceStateHolder;
import app.tunnel.TunnelController;
import app.tunnel.TunnelEngine;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class TunnelVpnService extends VpnService {

    // Decoded once at class load; the values are not kept.
    static {
        new ObfuscatedString(new long[]{866257574831454264L, 1777524129454764058L, -3737687004716823585L}).toString();
        new ObfuscatedString(new long[]{-6590993036639130255L, 4239195705100300365L, 5021190228006774172L, -2528304476466508572L, -3339686573351181173L}).toString();
        new ObfuscatedString(new long[]{-6465528191604949436L, -2998275988479297651L, 6789347250171333079L, 1447786886135272460L}).toString();
        new ObfuscatedString(new long[]{4620501361469966583L, 7581048142638145863L, -7172245991720684175L, -9153154080023469395L, -5866460083270414269L}).toString();
    }

    /**
     * Shared with TunnelEngine and ServiceStateHolder; it holds the settings, worker thread,
     * connect latch and the connected and stopping flags for this service instance.
     */
    public final TunnelController session;
    /**
     * Returned from onBind for every action except the one onBind routes to VpnService.
     */
    public final LocalBinder binder;

    public TunnelVpnService() {
        super();
        TunnelController controller = new TunnelController();
        // The engine takes the controller in its constructor, so the controller starts with no
        // engine and gets it once the engine exists.
        controller.engine = null;
        controller.service = this;
        controller.connected = new AtomicBoolean(false);
        controller.stopping = new AtomicBoolean(false);
        TunnelEngine engine;
        // Replace any previous engine instance with one bound to this controller
        synchronized (TunnelEngine.class) {
            TunnelEngine previous = TunnelEngine.instance;
            if (previous != null) {
                // Under the TunnelEngine class lock, a second construction stops the engine the
                // first one installed before publishing its own.
                previous.stop();
            }
            engine = TunnelEngine.instance = new TunnelEngine(controller);
        }
        controller.engine = engine;
        this.session = controller;
        this.binder = new LocalBinder();
    }

    /**
     * Reports a start result to local receivers as a boolean extra; every call in this class
     * passes false.
     */
    public final void broadcastStatus(boolean success) {
        Intent intent = new Intent(new ObfuscatedString(new long[]{868476307513386219L, -8700357505619939265L, -766211816047851713L, 7750913303138123154L}).toString());
        intent.putExtra(new ObfuscatedString(new long[]{503492168938109851L, 3723049187746033163L, -857085443841425006L, -7735902034814139249L, 8761138624389644198L}).toString(), success);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public IBinder onBind(Intent intent) {
        String action = intent.getAction();
        // This matching action is passed to VpnService.onBind; every other action, including none,
        // gets the LocalBinder.
        if (action != null && action.equals(new ObfuscatedString(new long[]{3119998979796959869L, 9139021218128715048L, -516955672913240324L, 2265929040187729316L}).toString())) {
            return super.onBind(intent);
        } else {
            return this.binder;
        }
    }

    public void onCreate() {
        Log.d(new ObfuscatedString(new long[]{-8305824612150408015L, 737261752414031014L, 4668629475053877802L}).toString(), new ObfuscatedString(new long[]{-4965648727061310333L, 5683859459952616968L, -7925109288263446992L}).toString());
        // Publishing under the holder's lock, with started reset to false, lets other code find
        // this controller while the service lives.
        ServiceStateHolder holder = ServiceStateHolder.getInstance();
        TunnelController controller = this.session;
        synchronized (holder) {
            holder.controller = controller;
            holder.started = false;
        }
    }

    public void onDestroy() {
        Log.d(new ObfuscatedString(new long[]{-4134497635728877166L, 4158315357175866278L, 821266423138279339L}).toString(), new ObfuscatedString(new long[]{2538570394927269052L, 333461860292070227L, -6004899433286891917L}).toString());
        ServiceStateHolder holder = ServiceStateHolder.getInstance();
        // Clearing the holder first stops other code from reaching a controller that is shutting
        // down.
        synchronized (holder) {
            holder.controller = null;
            holder.started = false;
        }
        TunnelController controller = this.session;
        if (controller.thread != null) {
            CountDownLatch stopLatch = controller.connectLatch;
            if (stopLatch != null) {
                // This releases any thread awaiting the connect latch before join blocks until the
                // worker thread ends, and onDestroy does not return until then.
                stopLatch.countDown();
            }
            try {
                controller.thread.join();
            } catch (InterruptedException e) {
                // An interrupt ends the wait early; the flag is restored and the fields below are
                // cleared anyway, even if the worker is still running.
                Thread.currentThread().interrupt();
            }
            controller.connectLatch = null;
            controller.thread = null;
        }
    }

    /**
     * Runs when VPN permission is revoked: after logging, it broadcasts a local notice and calls
     * stopSelf, which leads to onDestroy and its wait for the worker.
     */
    public void onRevoke() {
        VpnLogger.logInfo(new ObfuscatedString(new long[]{-2990251997482925699L, 3024630774424146252L, 8184427406799908292L, -5813492512482515092L, -2434248918139214315L, -7711799950388595041L}).toString());
        Intent intent = new Intent(new ObfuscatedString(new long[]{-326413290135886462L, 8606415498501358481L, -6636245298009216197L, -7059901071569081753L, -3828319739081132435L}).toString());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        stopSelf();
    }

    /**
     * Returns START_NOT_STICKY after any start attempt, whether it worked or not, and
     * START_STICKY_COMPATIBILITY when the intent or settings are unusable.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(new ObfuscatedString(new long[]{-5914758532778106137L, 9220864368058669865L, 3341529605871061986L}).toString(), new ObfuscatedString(new long[]{1338457362544018694L, 8853178462890110519L}).toString());
        TunnelController controller = this.session;
        Log.i(new ObfuscatedString(new long[]{-8563920414652041009L, -6648941656470411730L, 6145111198220180628L}).toString(), new ObfuscatedString(new long[]{8721778871817877089L, 7995216743115217634L, 515421011352136958L}).toString());
        // A null intent carries no settings, so the start fails at once and the method falls
        // through to START_STICKY_COMPATIBILITY.
        if (intent == null) {
            Log.e(new ObfuscatedString(new long[]{1123363103953079182L, 8194290808534136247L, -7878016334913485448L}).toString(), new ObfuscatedString(new long[]{2577558673401335468L, -1510625373794249664L, 4494109244637120504L, 7040943839681769954L}).toString());
            controller.service.broadcastStatus(false);
        } else {
            TunnelVpnSettings settings = intent.getParcelableExtra(new ObfuscatedString(new long[]{3367821595505347212L, 822882964412960339L, -7110015865824599587L}).toString());
            // The settings are stored before validation, so a bad intent still replaces earlier
            // settings on the controller, even with null.
            controller.settings = settings;
            if (settings == null) {
                Log.e(new ObfuscatedString(new long[]{4807684126663895514L, -9083421005990861626L, 1727351348168917241L}).toString(), new ObfuscatedString(new long[]{8428655771407250243L, -8114478367375457282L, 157411649206977459L, 9093436239203309607L, -5468147338549528565L, 5812330822706530371L}).toString());
                controller.service.broadcastStatus(false);
            } else if (settings.server == null) {
                Log.e(new ObfuscatedString(new long[]{-5249553447544617216L, 6096011781507156149L, 8197709993652886246L}).toString(), new ObfuscatedString(new long[]{1033061693219159312L, 5318476103178733956L, -3771711240561888347L, 8830860815550558268L, 179259073616122049L, -4074150010922032569L, 4470321795911874993L}).toString());
                controller.service.broadcastStatus(false);
            } else if (settings.allowedApps == null) {
                Log.e(new ObfuscatedString(new long[]{9076350764532534583L, 605435583781257065L, -8716655323347658190L}).toString(), new ObfuscatedString(new long[]{8186949067437646499L, -2162849481094386562L, 6184946377392925811L, -273742371481439788L, 6659500577027407939L, 7019536300569493565L}).toString());
                controller.service.broadcastStatus(false);
            } else {
                try {
                    TunnelEngine engine = controller.engine;
                    boolean started;
                    // Holding the engine's monitor keeps startTunnel from overlapping any other
                    // block synchronized on the same engine.
                    synchronized (engine) {
                        // The argument order differs from the field order in TunnelVpnSettings:
                        // ipv6Enabled, allowedApps, routes, allowIpv4, allowDns, excludedRoutes,
                        // notifyOnError, autoReconnect.
                        started = engine.startTunnel(settings.ipv6Enabled, settings.allowedApps, settings.routes, settings.allowIpv4, settings.allowDns, settings.excludedRoutes, settings.notifyOnError, settings.autoReconnect);
                    }
                    // A false result is reported as failure; a true result broadcasts nothing from
                    // this method.
                    if (!started) {
                        Log.e(new ObfuscatedString(new long[]{-5499593449542980866L, 4576220928020169348L, -4017436511351150630L}).toString(), new ObfuscatedString(new long[]{3837313569020523354L, -8046724017894354904L, -1959974112097174900L, 950498294009629227L}).toString());
                        controller.service.broadcastStatus(false);
                    }
                    return START_NOT_STICKY;
                } catch (Exception e) {
                    Log.e(new ObfuscatedString(new long[]{-5436904092441153558L, 5614286756452550362L, -520536538934269518L}).toString(), String.format(new ObfuscatedString(new long[]{8298671382863958548L, -8950176853916667632L, -1797581347711031240L, -6167126452018469236L, 7039291802780285960L}).toString(), e.getMessage()));
                    controller.service.broadcastStatus(false);
                    return START_NOT_STICKY;
                }
            }
        }
        // Reached only for a null intent or for settings rejected by the checks above.
        return START_STICKY_COMPATIBILITY;
    }
}
