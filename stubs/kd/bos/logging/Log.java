/*
 * Host platform stand-in: a logger.
 */
package kd.bos.logging;

public interface Log {
    void info(String format, Object... args);
}
