/*
 * Three commands a host service can be asked to perform.
 */
package control;

/**
 * The request a V2Ray host reads from its start intent.
 */
public enum ServiceAction {
    START,
    STOP,
    RESTART
}
