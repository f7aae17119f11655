package vpn;

import android.util.Log;

import com.panda912.muddy.ObfuscatedString;

import romz.dev.vpn.service.TunnelVPNService;

/**
 * Background thread that prepares the tunnel and then starts it.
 */
public final class VpnThread extends Thread {
    public final TunnelVPNService service;

    public VpnThread(TunnelVPNService service) {
        this.service = service;
    }

    public final void run() {
        try {
            // Preparation must finish first. If it throws, startTunnel is never called.
            TunnelVPNService.prepareTunnel(this.service);
            this.service.startTunnel(new ObfuscatedString(new long[]{7870134523468414355L, -653089973069464180L, -8997370405777739363L, -1706039384990310401L, 3908507152721848202L, -2056833356308008781L, -3372173137270582916L}).toString());
        } catch (Exception e) {
            // Failures are only logged and printed, and the thread ends without retrying. The
            // log refuses a null message, so an exception without one is logged as "null".
            Log.i(new ObfuscatedString(new long[]{8884634233380823998L, -378914241532300947L, -2561466964122450699L, 1661064178628243367L}).toString(), String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
    }
}
