/*
 * Android VpnService that runs at most one VpnThread at a time; that thread calls prepareTunnel
 * and then startTunnel, which builds the TUN interface and keeps its descriptor in tunInterface.
 * closeTunnel releases that descriptor and is shared by onRevoke and onDestroy. Each of those then
 * fires StartStopCallback.onStop, with code 1 on revoke and 0 on destroy.
 */
package romz.dev.vpn.service;

import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import app.vpn.status.VpnLogger;

import java.io.IOException;

import vpn.StartStopCallback;
import vpn.VpnThread;

/**
 * VPN interface for the injector: a start runs VpnThread (prepare, then start the tunnel); when
 * it ends, StartStopCallback stops InjectorService. It makes the interface only: no packets are
 * forwarded here.
 */
public class TunnelVPNService extends VpnService {
    public VpnThread vpnThread;
    public ParcelFileDescriptor tunInterface;

    // VPN consent must have been given before the tunnel can start
    public static void prepareTunnel(TunnelVPNService service) {
        // VpnService.prepare returns null only when consent already exists. A non-null result is
        // the consent Intent that an Activity would have to show, so the call fails here instead.
        if (VpnService.prepare(service) != null) {
            throw new IllegalStateException("VPN permission not granted");
        }
    }

    public void startTunnel(String sessionName) throws IOException {
        ParcelFileDescriptor tun = new Builder()
                .setSession(sessionName)
                .addAddress("10.0.0.2", 32)
                .addRoute("0.0.0.0", 0)
                .establish();
        if (tun == null) {
            throw new IOException("VPN interface not established");
        }
        // Stored only after a successful establish, so tunInterface is either null or an open
        // descriptor.
        this.tunInterface = tun;
        showLog("VPN interface established");
    }

    public void showLog(String msg) {
        VpnLogger.logInfo(msg);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A new thread is started only when there is none or the last one has ended, so repeated
        // start commands never run two threads.
        if (this.vpnThread == null || !this.vpnThread.isAlive()) {
            this.vpnThread = new VpnThread(this);
            this.vpnThread.start();
        }
        return START_NOT_STICKY;
    }

    public void closeTunnel() {
        // Read and clear before closing, so a second call (onRevoke, then onDestroy) finds null
        // and closes nothing twice.
        ParcelFileDescriptor tun = this.tunInterface;
        this.tunInterface = null;
        if (tun != null) {
            try {
                tun.close();
            } catch (IOException e) {
                showLog("closing the VPN interface failed: " + e.getMessage());
            }
        }
    }

    @Override
    public void onRevoke() {
        closeTunnel();
        // revoked by the system: the injector and this service both stop
        new StartStopCallback(this, 1).onStop();
        super.onRevoke();
    }

    @Override
    public void onDestroy() {
        closeTunnel();
        new StartStopCallback(this, 0).onStop();
        super.onDestroy();
    }
}
