/*
 * Callback whose one method receives an invocation object together with a jc.a_2 settings value.
 */
package mock.invocation;

public interface InvocationCallback extends Listener {
    void onInvocation(Object invocation, jc.a_2 mockSettings);
}
