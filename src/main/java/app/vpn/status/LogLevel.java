/*
 * Three verbosity levels whose values double as they get more detailed.
 */
package app.vpn.status;

/**
 * Log levels; a log view shows the items whose value is at most its filter.
 */
public enum LogLevel {
    WARNING(1),
    INFO(2),
    DEBUG(4);

    public final int value;

    LogLevel(int value) {
        this.value = value;
    }
}
