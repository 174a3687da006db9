/*
 * Writes levelled messages to standard error and keeps the last 25 as LogEntry objects in a fixed
 * ring buffer. Each public method checks the static level before calling the synchronized log,
 * which prints the message and then stores the entry.
 */
package unnamed;

public final class Log {

    public static final int LOG_HISTORY_SIZE = 25;

    private static LogLevel level = LogLevel.INFO;

    private static LogEntry[] entries;

    private static int head;

    private static int tail;

    public static void trace(String message) {
        // A message passes when the configured level's number is at or below the number of the
        // level it is recorded at.
        if (level.level <= LogLevel.DEBUG.level) {
            log(message, LogLevel.DEBUG, null);
        }
    }

    public static void debug(String message) {
        if (level.level <= LogLevel.INFO.level) {
            log(message, LogLevel.INFO, null);
        }
    }

    public static void warn(String message, Throwable throwable) {
        if (level.level <= LogLevel.WARN.level) {
            log(message, LogLevel.WARN, throwable);
        }
    }

    public static void error(String message, Throwable throwable) {
        if (level.level <= LogLevel.ERROR.level) {
            log(message, LogLevel.ERROR, throwable);
        }
    }

    public static boolean isTraceEnabled() {
        return level.level <= LogLevel.DEBUG.level;
    }

    public static boolean isDebugEnabled() {
        return level.level <= LogLevel.INFO.level;
    }

    /**
     * The level parameter hides the static filter field. The stored detail adds throwable.toString
     * to the message, while the stack trace is printed but not stored.
     */
    private static synchronized void log(String message, LogLevel level, Throwable throwable) {
        message = message == null ? "" : message;
        String detail = message;
        if (throwable != null) {
            detail += "\n" + throwable.toString();
        }
        System.err.print("[");
        System.err.print(level);
        System.err.print("] ");
        System.err.println(message);
        if (throwable != null) {
            throwable.printStackTrace();
        }
        // Ring buffer: once full, the oldest entry is overwritten
        if ((tail = (tail + 1) % LOG_HISTORY_SIZE) == head) {
            entries[tail].set(level, detail);
            head = (head + 1) % LOG_HISTORY_SIZE;
        } else {
            entries[tail] = new LogEntry(level, detail);
            if (head < 0) {
                head = 0;
            }
        }
    }

    private static synchronized void reset() {
        head = -1;
        tail = -1;
        entries = new LogEntry[LOG_HISTORY_SIZE];
    }

    static {
        reset();
    }
}
