/*
 * Lazily builds one shared holder and resets its monitor before publishing it, so a monitor
 * reached through getInstance has its bucket lists ready for addBytes.
 */
package app.vpn.status;

public final class TrafficMonitorHolder {
    public static TrafficMonitorHolder instance;

    public TrafficMonitor monitor;

    public final synchronized TrafficMonitor getMonitor() {
        return monitor;
    }

    public static synchronized TrafficMonitorHolder getInstance() {
        if (instance == null) {
            TrafficMonitorHolder holder = new TrafficMonitorHolder();

            TrafficMonitor monitor = new TrafficMonitor();
            monitor.reset();
            holder.monitor = monitor;
            instance = holder;
        }
        return instance;
    }
}
