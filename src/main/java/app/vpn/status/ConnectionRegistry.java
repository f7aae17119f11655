/*
 * Answers whether the device has a connected active network by querying ConnectivityManager; every
 * member is static.
 */
package app.vpn.status;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.collection.ArrayMap;

/**
 * Gates the banner ad: it is only requested while a network is up.
 */
public abstract class ConnectionRegistry {
    public static final ArrayMap entries = new ArrayMap<>();

    public static boolean isEnabled(Context context) {
        ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class);
        // A missing ConnectivityManager or no active network both give false.
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
