/*
 * Runs one of two jobs on a SocksHttpService, chosen by the action code. Action 0 logs start-up
 * details and creates a VpnConnection with a TunnelCallback. It runs that connection on a new
 * thread stored in the service, then calls startVpnProcess. If any of those steps throws, it posts
 * a new ServiceTask with action 1, which stops the service. Any other action drops foreground
 * state, stops the service and reports the stop to VpnLogger.
 */
package vpn;

import com.panda912.muddy.ObfuscatedString;
import com.tpv.plus.R;

import app.tunnel.TunnelCallback;
import app.vpn.status.VpnLogger;
import app.tunnel2.VpnConnection;

import romz.dev.vpn.service.SocksHttpService;

public final class ServiceTask implements Runnable {
    public final int action;
    public final SocksHttpService service;

    public ServiceTask(SocksHttpService service, int action) {
        this.action = action;
        this.service = service;
    }

    public final void run() {
        switch (action) {
            case 0:
                SocksHttpService service = this.service;
                // Holding the service's lock stops this start sequence from interleaving with the
                // service's other synchronized code. A start while the connection runs keeps it.
                synchronized (service) {
                    // A null or finished thread falls through and is replaced by a new connection
                    // and thread.
                    if (service.vpnThread != null && service.vpnThread.isAlive()) return;
                    VpnLogger.updateFromText(new ObfuscatedString(new long[]{-469364995849327502L, -7456897405165195205L}).toString(), service.getString(R.string.starting_service_ssh));
                    service.logNetworkInfo();
                    VpnLogger.logInfo(String.format(new ObfuscatedString(new long[]{-2812072825845699569L, 7167541485330216685L, 8600300170130843034L}).toString(), new Object[]{service.getLocalIpAddress()}));
                    try {
                        service.vpnConnection = new VpnConnection(service);
                        // The callback is attached before the thread starts, so it is already in
                        // place when the connection begins running.
                        service.vpnConnection.callback = new TunnelCallback(service, 5);
                        service.vpnThread = new Thread(service.vpnConnection);
                        service.vpnThread.start();
                        VpnLogger.logInfo(new ObfuscatedString(new long[]{3803692469589152048L, 8878469723397997527L, 209709672423040612L, -1570162166750803502L}).toString());
                        service.startVpnProcess();
                    } catch (Exception e) {
                        VpnLogger.logException(e);
                        // The stop is queued on the main handler rather than run here. It
                        // therefore runs later, as a separate action-1 task.
                        service.mainHandler.post(new ServiceTask(service, 1));
                    }
                }
                return;
            // Covers action 1 and every other value besides 0.
            default:
                this.service.stopForeground(true);
                this.service.stopSelf();
                VpnLogger.onServiceStopped(this.service);
                return;
        }
    }
}
