/*
 * Declares an empty marker interface with no methods.
 */
package romz.dev.vpn.activities;

public interface ClientMarker {
}
