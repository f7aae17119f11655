package vpn;

/**
 * One log line of the VPN core, handed to VpnEventListener.log.
 */
public final class LogEntry {
    public String text;
}
