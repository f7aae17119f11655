/*
 * Runs a plain Android Service that hosts the core through V2RayManager without creating a VPN
 * interface. On creation it registers itself with the manager singleton as its ServiceHost. Each
 * start command carries a ServiceAction extra that selects one of three paths: start the core with
 * the supplied ConnectionParams, stop it, or hand a restart to a RefreshRunnable on a new thread.
 * The ServiceHost hooks for a tunnel do nothing here, and stop only ends the service.
 */
package romz.dev.vpn.tunnel;

import core.ConnectionParams;
import core.ServiceHost;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import control.ServiceAction;
import app.control.V2RayManager;

import com.panda912.muddy.ObfuscatedString;

import java.util.Objects;

import romz.dev.vpn.activities.RefreshRunnable;

public class LifeProxy extends Service implements ServiceHost {
    public static final int INITIAL_STATE;

    static {
        INITIAL_STATE = 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers this instance as the host for the manager singleton; Android runs onCreate
        // before the first onStartCommand, so the registration is in place when a START arrives.
        V2RayManager. getInstance().attachService(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process was killed delivers a null intent: there is no action
        // or session to resume, so the service stops.
        if (intent == null) {
            stop();
            return START_STICKY;
        }
        // The action extra is compared against START, STOP and RESTART in order, and any other
        // value reaches the final onDestroy call.
        final ServiceAction action = (ServiceAction) intent.getSerializableExtra(new ObfuscatedString(new long[]{-6796028395664699867L,
                -952815750051250856L}).toString());
        // Every path returns START_STICKY, so the system may recreate the service after its
        // process is killed, which leads to the null-intent branch above.
        final int DEFAULT_STATUS = START_STICKY;
        if(action.equals(ServiceAction.START)) {
            final ConnectionParams parameters = (ConnectionParams) intent.getSerializableExtra(new ObfuscatedString(new long[]{5307620061202771139L,
                    -4292706142748082175L, -8190793768163260244L}).toString());
            if (Objects.isNull(parameters)) {
                onDestroy();
            }
            // A running core is stopped first, so a second START replaces the session instead of
            // starting another alongside it.
            if(V2RayManager. getInstance().isRunning()) {
                V2RayManager. getInstance().stop();
            }
            // start2 reports success as a boolean; on false the service ends itself through stop.
            if(V2RayManager. getInstance().start2(parameters)) {
                Log.e("LifeProxy", new ObfuscatedString(new long[]{-6451280057291718158L, 221058360437450281L, 829733048382794340L,
                        9079442583866523183L, -5256766568215540L, 45947693948995672L, -7409344744840986387L}).toString());
            } else {
                stop();
            }

        } else if (action.equals(ServiceAction.STOP)) {
            V2RayManager. getInstance().stop();
        } else if (action.equals(ServiceAction.RESTART)) {
            // The restart runs RefreshRunnable with code 7 on its own named thread, so
            // onStartCommand returns without waiting for it.
            new Thread(new RefreshRunnable(this, 7), new ObfuscatedString(new long[]{2823987586990208670L, -7198655514910820090L,
                    4578810482457978154L, -2371730828592426581L, 572673405277462651L, -7464833738191791212L}).toString()).start();
        } else {
            onDestroy();
        }
        return DEFAULT_STATUS;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * @see ServiceHost
     */
    @Override
    public boolean protectSocket(int socket) {
        // Returns true for any socket without acting on it.
        return true;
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
    }

    /**
     * @see ServiceHost
     */
    @Override
    public void onCoreStopped() {
        // No tunnel or process to release.
    }

    /**
     * @see ServiceHost
     */
    @Override
    public final void stop() {
        // Failures of stopSelf are swallowed, so stop never throws to callers such as
        // onStartCommand.
        try {
            stopSelf();
        } catch (Exception ex) {
        }
    }
}
