/*
 * Tunnel start and stop listener for TunnelVPNService. Starting does nothing. On stop, a running
 * InjectorService is stopped and a log line is shown, with mode choosing the variant. Mode 0
 * leaves TunnelVPNService running, and any other mode also calls stopSelf.
 */
package vpn;

import android.content.Intent;

import app.tunnel.StartStopListener;
import app.tunnel.StopListener;

import com.panda912.muddy.ObfuscatedString;

import romz.dev.vpn.service.InjectorService;
import romz.dev.vpn.service.TunnelVPNService;

public final class StartStopCallback implements StartStopListener, StopListener {
    public final TunnelVPNService service;
    public final int mode;

    public StartStopCallback(TunnelVPNService service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onStop() {
        TunnelVPNService service = this.service;
        switch (mode) {
            case 0:
                if (InjectorService.running) {
                    service.stopService(new Intent(service, InjectorService.class));
                    service.showLog(new ObfuscatedString(new long[]{2315644183684358053L, 4010001375816815994L, 216151361176823135L, 2037710520740166864L}).toString());
                    return;
                }
                return;
            default:
                // stopSelf is reached only when the injector was running, so a stop without a
                // running injector leaves this service alive.
                if (InjectorService.running) {
                    service.stopService(new Intent(service, InjectorService.class));
                    service.showLog(new ObfuscatedString(new long[]{203657080252612294L, 1404500932804021015L, -8076986514375606204L, -1912977989028935972L, 8497030149068178196L}).toString());
                    service.stopSelf();
                    return;
                }
                return;
        }
    }
}
