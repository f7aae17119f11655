/*
 * Runnable whose mode picks one of two actions on an OpenVPNService. Mode 0 tears the tunnel down:
 * it interrupts the VPN thread, closes the tun descriptor and interrupts the monitor thread,
 * logging as it goes. Any other mode calls startVpn and, if that throws, stops a running
 * InjectorService and logs the error. Exceptions in either path are caught and only logged.
 */
package vpn;

import android.content.Intent;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.panda912.muddy.ObfuscatedString;

import romz.dev.vpn.activities.OpenVPNApplication;
import romz.dev.vpn.service.InjectorService;
import romz.dev.vpn.service.OpenVPNService;

public final class ServiceStopRunnable implements Runnable {
    public final int mode;
    public final OpenVPNService service;

    public ServiceStopRunnable(OpenVPNService service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public final void run() {
        OpenVPNService service = this.service;
        switch (mode) {
            case 0:
                try {
                    Thread vpnThread = service.vpnThread;
                    if (vpnThread != null && vpnThread.isAlive()) {
                        service.vpnThread.interrupt();
                    }
                    // vpnThread is cleared even when the thread was already dead, so a later start
                    // sees no old thread.
                    service.vpnThread = null;

                    ParcelFileDescriptor tunInterface = service.tunInterface;
                    // Closing the tun descriptor ends the VPN interface. Only a non-null
                    // descriptor is closed and logged.
                    if (tunInterface != null) {
                        tunInterface.close();
                        service.addLog(new ObfuscatedString(new long[]{1403231360857614206L, -8064492753805504331L, -7183729606806183477L, -995786886202133724L, 8894947472851272155L, -8243373167159409139L, -3322563945164688457L}).toString());
                    }
                    Thread monitorThread = service.monitorThread;
                    if (monitorThread != null) {
                        monitorThread.interrupt();
                    }
                    service.addLog(new ObfuscatedString(new long[]{6737804446055231466L, 1297937758096055122L, -6641120018870558685L, -7543977238551411241L}).toString());
                } catch (Exception e) {
                    // A failure partway through skips the remaining teardown steps and logs the
                    // message followed by a second fixed line.
                    service.addLog(new ObfuscatedString(new long[]{6473766382465993566L, -2915464154846008526L, 7062680065210811828L, 8507648185622756881L}).toString() + e.getMessage());
                    service.addLog(new ObfuscatedString(new long[]{-6921614205519596672L, -93257506091071924L, 8356103438573715986L, 5143459278224372108L, 1188169305125900989L, 5636915362172718278L, -7502525188292195838L, 7067777523428942028L}).toString());
                }
                return;
            default:
                try {
                    service.startVpn();
                } catch (Exception e) {
                    // The stop intent is sent only while the injector reports running. The error
                    // then goes to both Logcat and the service log, with String.valueOf turning a
                    // null message into the text "null".
                    if (InjectorService.running) {
                        service.stopService(new Intent(OpenVPNApplication.appContext, InjectorService.class));
                    }
                    Log.i(new ObfuscatedString(new long[]{-745812496771763761L, 8480230222631886539L, -6720021393220935814L, 7900324548789861059L}).toString(), String.valueOf(e.getMessage()));
                    service.addLog(new ObfuscatedString(new long[]{2853312214444711271L, -7430673955928473318L, -5998588810202927400L}).toString() + e.getMessage());
                }
                return;
        }
    }
}
