/*
 * Robolectric tests drive TunnelVpnService and TunnelVPNService through start, bind and revoke,
 * and check the status broadcasts, worker threads, stop-self and the state cleared on destroy.
 * setUp registers a local receiver that appends each status broadcast to got. settings() hands the
 * service a parcel-rebuilt copy of a TunnelVpnSettings under KEY. status(i) pumps the main looper
 * until the i-th broadcast has arrived and then reads its boolean extra, so the assertions depend
 * on the order in which broadcasts arrive.
 */
package romz.dev.vpn.core.tunnelutils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Parcel;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.tunnel.ServiceStateHolder;
import app.vpn.status.VpnLogger;
import com.panda912.muddy.ObfuscatedString;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import romz.dev.vpn.service.InjectorService;
import romz.dev.vpn.service.TunnelVPNService;

@RunWith(RobolectricTestRunner.class)
public class TunnelVpnServiceTest {
    /**
     * Extra name under which settings() stores the parcelled settings, built once by h when the
     * class loads.
     */
    static final String KEY = h(3367821595505347212L, 822882964412960339L, -7110015865824599587L);
    Application app;
    /**
     * Collects every intent the test's receivers get, in arrival order. JUnit builds a new
     * instance per test, so it starts empty each time.
     */
    final List<Intent> got = new ArrayList<>();

    static String h(long... a) {
        return new ObfuscatedString(a).toString();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registered before any service is built, so no status broadcast is missed.
        // LocalBroadcastManager delivers through the main looper, so onReceive runs only when that
        // looper is idled.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                got.add(i);
            }
        }, new IntentFilter(h(868476307513386219L, -8700357505619939265L, -766211816047851713L, 7750913303138123154L)));
    }

    static Intent settings(TunnelVpnSettings s) {
        // Writing then reading through CREATOR means the service gets a copy rebuilt from the
        // parcel, which exercises the settings' Parcelable code rather than passing the test's own
        // object.
        Parcel p = Parcel.obtain();
        s.writeToParcel(p, 0);
        // Rewinds to the start; without it createFromParcel would begin reading at the end of the
        // written data.
        p.setDataPosition(0);
        return new Intent().putExtra(KEY, TunnelVpnSettings.CREATOR.createFromParcel(p));
    }

    /**
     * Waits for the i-th status broadcast, trying at most 200 times with a 50 ms sleep (about 10
     * s). If none arrives, got.get(i) throws IndexOutOfBoundsException.
     */
    Boolean status(int i) throws InterruptedException {
        for (int n = 0; n < 200 && got.size() <= i; n++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The default is true, so a broadcast without the extra reads as true and fails the
        // assertFalse checks.
        return got.get(i).getBooleanExtra(h(503492168938109851L, 3723049187746033163L, -857085443841425006L, -7735902034814139249L, 8761138624389644198L), true);
    }

    // parcelled settings start the engine's VpnTask 0 worker; no interface off-device: status false, service stops
    @Test
    public void startRunsWorker() throws Exception {
        ServiceController<TunnelVpnService> c = Robolectric.buildService(TunnelVpnService.class).create();
        TunnelVpnService svc = c.get();
        TunnelVpnSettings s = new TunnelVpnSettings();
        s.allowedApps = new String[0];
        // With no server set, the start returns 0 (START_STICKY_COMPATIBILITY) and broadcasts a
        // false status.
        assertEquals(0, svc.onStartCommand(settings(s), 0, 1));
        assertFalse(status(0));
        s.server = "127.0.0.1";
        // Once a server is set, the same call returns 2 (START_NOT_STICKY) and the session keeps
        // the new settings.
        assertEquals(2, svc.onStartCommand(settings(s), 0, 2));
        assertEquals("127.0.0.1", svc.session.settings.server);
        assertFalse(status(1));
        // Waits up to 5 s for the worker to end, so the stop-self check runs after the worker has
        // given up on the missing interface.
        svc.session.thread.join(5000);
        assertTrue(shadowOf(svc).isStoppedBySelf());
        // destroy must clear both the session thread and the controller in the ServiceStateHolder
        // singleton. That singleton outlives the service, so stale state would leak into later
        // tests.
        c.destroy();
        assertNull(svc.session.thread);
        assertNull(ServiceStateHolder.getInstance().controller);
    }

    // a plain bind gets the LocalBinder; revoke broadcasts and stops the service
    @Test
    public void bindAndRevoke() {
        TunnelVpnService svc = Robolectric.buildService(TunnelVpnService.class).create().get();
        assertSame(svc.binder, svc.onBind(new Intent()));
        // Action expected on the revoke broadcast. got.get(0) is checked to carry this action.
        String revoked = h(-326413290135886462L, 8606415498501358481L, -6636245298009216197L, -7059901071569081753L, -3828319739081132435L);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                got.add(i);
            }
        }, new IntentFilter(revoked));
        svc.onRevoke();
        // Delivers the broadcast that onRevoke queued; without idling, got would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(revoked, got.get(0).getAction());
        assertTrue(shadowOf(svc).isStoppedBySelf());
    }

    // TunnelVPNService start runs VpnThread (stops at VPN consent); revoke stops InjectorService and logs
    @Test
    public void tunnelVPNServiceThreadAndStop() throws Exception {
        // startCommand starts vpnThread. Joining it waits until the thread stops at the VPN
        // consent step, so tunInterface is still null.
        TunnelVPNService svc = Robolectric.buildService(TunnelVPNService.class).create().startCommand(0, 1).get();
        svc.vpnThread.join(5000);
        assertNull(svc.tunInterface);
        assertFalse(ShadowLog.getLogsForTag(h(8884634233380823998L, -378914241532300947L, -2561466964122450699L, 1661064178628243367L)).isEmpty());
        // Starting InjectorService with this action sets its static running flag. onRevoke must
        // then stop it and append a final message to VpnLogger.logBuffer.
        Robolectric.buildService(InjectorService.class, new Intent(h(1678582116263347705L, 5807251853092829080L))).create().startCommand(0, 1);
        assertTrue(InjectorService.running);
        svc.onRevoke();
        assertEquals(InjectorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(h(203657080252612294L, 1404500932804021015L, -8076986514375606204L, -1912977989028935972L, 8497030149068178196L), VpnLogger.logBuffer.getLast().message);
        assertTrue(shadowOf(svc).isStoppedBySelf());
    }
}
