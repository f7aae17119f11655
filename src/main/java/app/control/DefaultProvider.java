/*
 * An enum with one constant, INSTANCE, and no other members.
 */
package app.control;

public enum DefaultProvider {
    INSTANCE
}
