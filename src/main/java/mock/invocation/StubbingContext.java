/*
 * Supplies a stubbing, the candidate stubbings, the invocation and the mock settings to
 * StubbingLookupListener.
 */
package mock.invocation;

import java.util.Collection;

import org.mockito.invocation.Invocation;

public interface StubbingContext {
    lc.c_2 getStubbing();

    Collection<lc.c_2> getStubbings();

    Invocation getInvocation();

    jc.a_2 getMockSettings();

}
