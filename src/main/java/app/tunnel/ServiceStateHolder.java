/*
 * Process-wide holder whose public mutable fields keep the running tunnel controller and a flag
 * saying whether it started.
 */
package app.tunnel;

/**
 * The running TunnelVpnService's controller, shared under the holder's own lock.
 */
public final class ServiceStateHolder {

    private static final ServiceStateHolder INSTANCE = new ServiceStateHolder();

    public TunnelController controller;
    public boolean started;

    public static ServiceStateHolder getInstance() {
        return INSTANCE;
    }
}
