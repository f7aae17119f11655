package com.trilead.ssh2.crypto;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;

/**
 * Notification channel helpers (API 26+): e background, a status, g user request channels, and
 * one setting each for the services' channels.
 */
public final class a_2 {
    public static NotificationChannel e(String id, CharSequence name) {
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_MIN);
    }

    public static NotificationChannel a(String id, CharSequence name) {
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
    }

    public static NotificationChannel g(String id, CharSequence name) {
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
    }

    // background
    public static void h(NotificationChannel channel) {
        channel.enableLights(false);
    }

    // status
    public static void i(NotificationChannel channel) {
        channel.enableLights(true);
    }

    // user request
    public static void j(NotificationChannel channel) {
        channel.enableVibration(true);
    }

    public static void f(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    // V2Ray channel
    public static void k(NotificationChannel channel) {
        channel.setLightColor(Color.DKGRAY);
    }

    public static void l(NotificationChannel channel) {
        channel.enableVibration(false);
    }

    public static void m(NotificationChannel channel) {
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
    }

    public static Notification.Builder d(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }
}
