/*
 * Callback invoked with a StubbingContext that describes one stubbing lookup.
 */
package mock.invocation;

public interface StubbingLookupListener {
    void onStubbingLookup(StubbingContext context);
}
