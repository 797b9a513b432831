/*
 * Host platform stand-in: a logger.
 */
package kd.bos.logging;

public interface Log {
    void info(String format, Object... args);

    /** Logs a failure with its cause, through the same writer. */
    default void error(String message, Throwable cause) {
        info(message + ": {}", cause);
    }

    default void error(String format, Object... args) {
        info(format, args);
    }
}
