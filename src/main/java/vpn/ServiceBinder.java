/*
 * Binder that gives bound clients a direct reference to the OpenVPNService that created it.
 */
package vpn;

import android.os.Binder;

import romz.dev.vpn.service.OpenVPNService;

public final class ServiceBinder extends Binder {
    public final OpenVPNService service;

    public ServiceBinder(OpenVPNService openVPNService) {
        this.service = openVPNService;
    }
}
