/*
 * Plain data holder with public fields and no logic.
 */
package vpn;

/**
 * One server of a profile: the server address and its friendly name (empty when the profile
 * gives none).
 */
public final class ServerEntry {
    public String server;
    public String friendlyName;
}
