/*
 * Values the main screen moves through while it connects on its own.
 */
package romz.dev.vpn.activities;

/**
 * Auto-connect progress of the main screen (OpenVPNClient.currentState / pendingState).
 */
public enum ConnectionState {
    IDLE,
    AUTO_CONNECT,
    AUTO_CONNECT_RETRY,
    WARNING_SHOWN
}
