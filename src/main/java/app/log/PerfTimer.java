package app.log;

/**
 * Collects durations and byte counts; an implementation may discard them.
 */
public interface PerfTimer
{
    /**
     * Returns a PerfTimer appropriate for the given class
     *
     * @param clazz the class
     * @return a PerfTimer appropriate for the given class
     */
    PerfTimer forClass(Class<?> clazz);

    void addDuration(long millis);

    void addBytes(long bytes);
}
