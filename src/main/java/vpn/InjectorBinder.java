/*
 * Binder that gives bound clients a direct reference to the InjectorService that created it.
 */
package vpn;

import android.os.Binder;

import romz.dev.vpn.service.InjectorService;

public final class InjectorBinder extends Binder {
    public final InjectorService service;

    public InjectorBinder(InjectorService service) {
        this.service = service;
    }
}
