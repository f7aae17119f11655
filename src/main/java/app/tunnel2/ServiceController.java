/*
 * Implements ServiceHost with fixed answers: onAttach does nothing, getService returns null and
 * isHandled reports every request code as unhandled. onRevoke only writes a fixed status update
 * through VpnLogger, and cleanupCache cancels the TunnelNotifier notification through the
 * application context. The lock field is stored but not read by any method here.
 */
package app.tunnel2;

import android.app.Service;
import android.content.Context;

import service.ServiceHost;

import app.vpn.status.VpnLogger;

import com.panda912.muddy.ObfuscatedString;

import notifier.TunnelNotifier;

public final class ServiceController implements ServiceHost {

    public final Object lock;
    public final Context context;

    public ServiceController(Object lock, Context context) {
        this.lock = lock;
        this.context = context;
    }

    // ── ServiceHost ──────────────────────────────────────────────────────────

    @Override
    public final void onAttach() {
    }

    @Override
    public final Service getService() {
        return null;
    }

    @Override
    public final void onRevoke() {
        VpnLogger.updateFromText(new ObfuscatedString(new long[]{1926697361056812573L, 3272645818848642663L, 2461965361923114802L}).toString(),
                new ObfuscatedString(new long[]{478281507693843593L, -7051381404022772154L, 1362566973007544574L, 7006751259801035812L}).toString());
    }

    @Override
    public final boolean isHandled(int requestCode) {
        return false;
    }

    public final void cleanupCache() {
        // Cancels through the application context rather than the stored context.
        TunnelNotifier.cancel(context.getApplicationContext());
    }
}
