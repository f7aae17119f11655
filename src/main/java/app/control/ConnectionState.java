/*
 * The three connection states V2RayManager reports for its core.
 */
package app.control;

/**
 * State of the V2Ray core as V2RayManager reports it.
 */
public enum ConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED
}
