package androidx.core.view.accessibility;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Starts a service in the foreground (API 26+).
 */
public final class a_2 {
    public static ComponentName o(Context context, Intent intent) {
        return context.startForegroundService(intent);
    }
}
