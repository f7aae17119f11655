package vpn;

/**
 * One log line of the VPN core, handed to VpnEventListener.log (whose listeners read nothing of it).
 */
public final class LogEntry {
}
