package app.log;

import java.util.logging.Level;

/**
 * Simple Logger API.
 *
 */
public interface Logger
{
    /**
     * Logs a message without any level attached.
     */
    void log(String msg);

    /**
     * Level is the java.util.logging level.
     */
    public boolean isEnabled(Level level);

    /**
     * Returns a Logger for use with the given class.
     *
     * @param clazz class that is using this logger
     * @return a Logger instance
     */
    Logger forClass(Class<?> clazz);

    /**
     * Log the exception.
     *
     * @param msg error message.
     * @param e exception to log
     */
    void error(String msg, Exception e);
}
