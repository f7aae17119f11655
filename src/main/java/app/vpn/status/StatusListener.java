/*
 * Fans each status change out to two hooks in a fixed order, onStatusChanged then onStatusUpdate;
 * both are empty by default, so an implementer overrides only the one it needs.
 */
package app.vpn.status;

import romz.dev.vpn.utils.ConnectionStatus;

/**
 * Told of every tunnel status change. VpnLogger calls updateState; the services implement
 * onStatusChanged and the main screen onStatusUpdate, and both are reached through it.
 */
public interface StatusListener {
    default void updateState(String message, String detail, ConnectionStatus status) {
        onStatusChanged(message, detail, status);
        onStatusUpdate(message, detail, status);
    }

    default void onStatusChanged(String message, String detail, ConnectionStatus status) {
    }

    default void onStatusUpdate(String message, String detail, ConnectionStatus status) {
    }
}
