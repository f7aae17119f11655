/*
 * Keeps a static running flag that other classes read, and lets a bound screen register itself as
 * the OpenVPN starter. The start action sets the flag before it asks the starter to launch
 * OpenVPN, so OpenVPNService already sees the flag when it builds its config. The stop action and
 * destruction clear the flag.
 */
package romz.dev.vpn.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.panda912.muddy.ObfuscatedString;

import vpn.InjectorBinder;
import vpn.OpenVpnStarter;

/**
 * Runs while OpenVPN goes through the injector (server types 2 and 5): the start action marks it
 * running and has the bound screen start OpenVPN, which then takes the proxy host and port from
 * the settings (see OpenVPNService.startVpn); the stop action ends it.
 */
public class InjectorService extends Service {
    // one flag under two names, both kept equal
    public static boolean running;
    public static boolean isRunning;

    // the bound screen (OpenVPNClientBase sets itself on bind)
    public OpenVpnStarter starter;

    @Override
    public IBinder onBind(Intent intent) {
        return new InjectorBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent matches neither action, so the method only returns.
        String action = intent != null ? intent.getAction() : null;
        if (new ObfuscatedString(new long[]{1678582116263347705L, 5807251853092829080L}).toString().equals(action)) {
            running = isRunning = true;
            OpenVpnStarter starter = this.starter;
            // With no screen bound, the flag is still set but OpenVPN is not started.
            if (starter != null) {
                starter.startOpenVPN();
            }
        } else if (new ObfuscatedString(new long[]{-5623324785768350490L, 5797330084792194171L}).toString().equals(action)) {
            stopVpn();
            stopSelf();
        }
        // Not sticky: the system does not recreate the service with a null intent after killing
        // it.
        return START_NOT_STICKY;
    }

    public void stopVpn() {
        running = isRunning = false;
    }

    @Override
    public void onDestroy() {
        stopVpn();
        super.onDestroy();
    }
}
