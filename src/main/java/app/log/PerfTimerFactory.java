package app.log;

/**
 * <p/>
 * Simple static factory for returning PerfTimer instances
 * <p/>
 * <p/>
 * Uses a delegation pattern; the delegate is a no-op PerfTimer.
 * PerfTimer instances can be retrieved with {@link #forClass(Class)}
 */
public class PerfTimerFactory
{

    /**
     * Created eagerly when the class loads.
     */
    private static PerfTimerFactory instance = new PerfTimerFactory();

    private PerfTimer delegate;

    private PerfTimerFactory()
    {
        // The delegate is assigned only here, so forClass always returns the no-op timer.
        this.delegate = new NoOpPerfTimer();
    }

    /**
     * Returns a PerfTimer instance appropriate for use with the given class,
     * or a no-op PerfTimer.
     *
     * @param clazz the class in which the returned PerfTimer will be used
     * @return a PerfTimer instance appropriate for use with the given class
     */
    public static PerfTimer forClass(Class<?> clazz)
    {
        return instance.delegate.forClass(clazz);
    }

}
