/*
 * Logger that discards every message and error, reports all levels as disabled, and returns itself
 * for any class.
 */
package app.log;

import java.util.logging.Level;

/**
 * No-op implementation of {@link Logger}. Does nothing.
 */
public final class NoOpLogger implements Logger
{
    @Override
    public void log(String msg)
    {
    }

    @Override
    public boolean isEnabled(Level level)
    {
        return false;
    }

    @Override
    public Logger forClass(Class<?> clazz)
    {
        // Returning the same instance means no per-class logger objects are created.
        return this;
    }

    @Override
    public void error(String msg, Exception e) {

    }
}
