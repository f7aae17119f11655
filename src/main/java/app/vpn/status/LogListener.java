package app.vpn.status;

/**
 * Marks a receiver of log lines in VpnLogger.logReceivers.
 */
public interface LogListener {
}
