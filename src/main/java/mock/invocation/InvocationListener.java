/*
 * Listener contract notified through onInvocationFinished with an mc.a_2 verification value.
 */
package mock.invocation;

public interface InvocationListener extends Listener {
    void onInvocationFinished(mc.a_2 verification);
}
