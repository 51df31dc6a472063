package app.log;

/**
 * Simple static factory for returning Logger instances. Uses a delegation pattern; the delegate
 * is a no-op logger. Logger instances can be retrieved with {@link #getLogger(Class)}.
 *
 */
public class LoggerFactory
{
    /**
     * Created eagerly when the class loads.
     */
    private static LoggerFactory instance = new LoggerFactory();
    private Logger delegate;

    private LoggerFactory()
    {
        // The delegate is assigned only here, so getLogger always returns a NoOpLogger.
        this.delegate = new NoOpLogger();
    }

    /**
     * Returns a Logger instance appropriate for use with the given class, or a no-op Logger.
     *
     * @param clazz the class in which the returned Logger will be used
     * @return a Logger instance appropriate for use with the given class
     */
    public static Logger getLogger(Class<?> clazz)
    {
        return instance.delegate.forClass(clazz);
    }
}
