/*
 * Contract for a core-hosting service: socket protection, access to the Android Service, and start
 * and stop with a cleanup hook after stopping.
 */
package core;

import android.app.Service;

/**
 * A service that hosts the V2Ray core for V2RayManager: LifeV2Service (with a TUN) or LifeProxy.
 */
public interface ServiceHost {
    boolean protectSocket(int socket);

    Service getService();

    void start();

    void stop();

    /**
     * Called by V2RayManager.stop() after the core has stopped: release what the host set up for
     * it, without calling back into V2RayManager.
     */
    void onCoreStopped();
}
