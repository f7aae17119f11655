/*
 * Network check used by ConnectRunnable's wait loop.
 */
package app.tunnel3;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.collection.ArrayMap;

import com.panda912.muddy.ObfuscatedString;

public abstract class NetworkUtils {
	public static final ArrayMap cache = new ArrayMap<>();

	static {
		new ObfuscatedString(new long[]{4858811927250937451L}).toString();
	}

	/**
	 * Looks up the connectivity service by name and returns true only when there is an active
	 * network that is connected or still connecting.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ObfuscatedString serviceName = new ObfuscatedString(new long[]{1224103137208130796L, -8924848361796164687L, 5103856185338506892L});
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(serviceName.toString());
		// getActiveNetworkInfo returns null when there is no default network, which gives false
		// here.
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}
}
