/*
 * Host platform stand-in: gives a logger that writes through java.util.logging.
 */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return (format, args) -> logger.log(Level.FINE, format.replace("{}", "{0}"), args);
    }
}
