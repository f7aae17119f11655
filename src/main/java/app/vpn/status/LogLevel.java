package app.vpn.status;

/**
 * Log levels; a log view shows the items whose value is at most its filter.
 */
public enum LogLevel {
    ERROR(-2),
    WARNING(1),
    INFO(2),
    VERBOSE(3),
    DEBUG(4);

    public final int value;

    LogLevel(int value) {
        this.value = value;
    }
}
