/*
 * Exposes an invocation with its validity, description, return value and throwable.
 */
package mock.invocation;

public interface InvocationResult {
    hc.a_2 getInvocation();

    boolean isValid();

    String getDescription();

    Object getReturnValue();

    Throwable getThrowable();
}
