/*
 * Unchecked exception type with no fields, message or constructors of its own.
 */
package vpn;

public final class VpnException extends RuntimeException {
}
