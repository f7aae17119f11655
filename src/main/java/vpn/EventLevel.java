/*
 * Event level type with a single constant, NONE.
 */
package vpn;

public enum EventLevel {
    NONE
}
