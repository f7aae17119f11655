/*
 * Lists the states a tunnel can report; their order matters to callers.
 */
package romz.dev.vpn.utils;

/**
 * Tunnel status; CONNECTED must stay first (the services test ordinal() == 0).
 */
public enum ConnectionStatus {
    /**
     * Adding a constant above this one changes its ordinal and breaks that test.
     */
    CONNECTED,
    CONNECTING,
    DISCONNECTED,
    IDLE,
    NOT_CONNECTED,
    STARTING,
    STOPPED,
    UNRECOGNIZED,
    WAITING,
    WAITING_FOR_INPUT,
    WAITING_FOR_USER
}
