/*
 * Subclasses set context, call start to register one callback and stop to unregister it; a network
 * appearing or disappearing triggers their updateNetworkState.
 */
package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;

/**
 * Watches the device's networks: once started, every network that comes or goes makes the
 * subclass count the networks again and act on the change.
 */
public abstract class NetworkMonitorBase {
    public ConnectivityManager.NetworkCallback listener;
    public Context context;

    public abstract void updateNetworkState();

    public ConnectivityManager getConnectivityManager() {
        // context must be set before start or stop, or this dereference fails.
        return (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Registers for network changes; each change calls updateNetworkState.
     */
    public void start() {
        // Already started: a second call registers nothing more.
        if (this.listener != null) {
            return;
        }
        this.listener = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Runs on ConnectivityManager's callback thread, not necessarily the main thread.
                updateNetworkState();
            }

            @Override
            public void onLost(Network network) {
                updateNetworkState();
            }
        };
        // The request uses the builder's default capabilities.
        getConnectivityManager().registerNetworkCallback(new NetworkRequest.Builder().build(), this.listener);
    }

    public void stop() {
        if (this.listener != null) {
            getConnectivityManager().unregisterNetworkCallback(this.listener);
            // Clearing the field lets a later start register again.
            this.listener = null;
        }
    }
}
