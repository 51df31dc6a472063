/*
 * PerfTimer that ignores all durations and byte counts and returns itself.
 */
package app.log;

public class NoOpPerfTimer implements PerfTimer
{
    @Override
    public PerfTimer forClass(Class<?> clazz)
    {
        return this;
    }

    @Override
    public void addDuration(long millis)
    {
    }

    @Override
    public void addBytes(long bytes)
    {
    }
}
