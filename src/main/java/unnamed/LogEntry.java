/*
 * Holds one log record's level and text for Log's history ring; set lets a slot be reused, and
 * toString renders it as [LEVEL] message.
 */
package unnamed;

public final class LogEntry {

    private LogLevel level;

    private String message;

    protected LogEntry(LogLevel level, String message) {
        set(level, message);
    }

    protected final void set(LogLevel level, String message) {
        this.level = level;
        this.message = message;
        System.currentTimeMillis();
    }

    public final String toString() {
        return new StringBuffer().append('[').append(this.level).append("] ").append(this.message).toString();
    }
}
