package androidx.appcompat.app;

import android.app.Notification;

/**
 * Notification.Builder helper (API 26+).
 */
public final class b {
    public static Notification.Builder q(Notification.Builder builder, String channelId) {
        return builder.setChannelId(channelId);
    }
}
