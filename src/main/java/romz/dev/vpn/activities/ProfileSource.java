/*
 * Five plain constants with no fields, values or methods.
 */
package romz.dev.vpn.activities;

/**
 * Where OpenVPNClient.updateUi took the shown profile from.
 */
public enum ProfileSource {
    DEFAULT,
    ACTIVE,
    REQUESTED,
    FIRST,
    SAVED
}
