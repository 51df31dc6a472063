package io.reactivex.internal.util;

import java.util.concurrent.atomic.AtomicInteger;

import ka.n_2;

/**
 * The thread that moves wip from 0 owns emission. Callers that arrive later only increment wip,
 * and the owner then emits the terminal event for them.
 */
public final class HalfSerializer {

    /**
     * Tries to emit the terminal event of the first call, other calls increment the counter.
     * @param actual the target observer to emit the actual value or the terminal event
     * @param wip the counter tracking multiple happenings
     * @param error the accumulator of terminal exceptions
     */
    public static void tryTerminateConsumer(n_2<?> actual, AtomicInteger wip, AtomicThrowable error) {
        // If onNext is running, wip goes from 1 to 2. The emitting thread then sees the nonzero
        // count and terminates in this caller's place.
        if (wip.getAndIncrement() == 0) {
            Throwable ex = error.terminate();
            if (ex != null) {
                actual.onError(ex);
            } else {
                actual.onComplete();
            }
        }
    }

    /**
     * Tries to emit the terminal event of the first call, other calls increment the counter.
     * @param actual the target subscriber to emit the actual value or the terminal event
     * @param wip the counter tracking multiple happenings
     * @param error the accumulator of terminal exceptions
     */
    public static void tryTerminateSubscriber(nc.c_2<?> actual, AtomicInteger wip, AtomicThrowable error) {
        if (wip.getAndIncrement() == 0) {
            Throwable ex = error.terminate();
            if (ex != null) {
                actual.onError(ex);
            } else {
                actual.onComplete();
            }
        }
    }

    /**
     * Emit the throwable terminally if the error accumulator has terminated/contains the terminal error,
     * otherwise wake up any competing thread to terminate.
     * @param actual the target observer to emit the actual value or the terminal event
     * @param ex the exception to emit
     * @param wip the counter tracking multiple happenings
     * @param error the accumulator of terminal exceptions
     */
    public static void emitError(n_2<?> actual, Throwable ex, AtomicInteger wip, AtomicThrowable error) {
        // The error is stored first, so that whichever thread emits the terminal event finds it in
        // the accumulator.
        if (error.addThrowable(ex)) {
            if (wip.getAndIncrement() == 0) {
                actual.onError(error.terminate());
            }
        } else {
            // If the accumulator refuses the error, it is passed to sa.a_2.k instead of to actual.
            sa.a_2.k(ex);
        }
    }

    /**
     * Emit the throwable terminally if the error accumulator has terminated/contains the terminal error,
     * otherwise wake up any competing thread to terminate.
     * @param actual the target subscriber to emit the actual value or the terminal event
     * @param ex the exception to emit
     * @param wip the counter tracking multiple happenings
     * @param error the accumulator of terminal exceptions
     */
    public static void emitErrorSubscriber(nc.c_2<?> actual, Throwable ex, AtomicInteger wip, AtomicThrowable error) {
        if (error.addThrowable(ex)) {
            if (wip.getAndIncrement() == 0) {
                actual.onError(error.terminate());
            }
        } else {
            sa.a_2.k(ex);
        }
    }

    /**
     * Tries to emit the value and terminate the observer or terminate it with the error it should
     * be terminated with.
     * @param <T> the value type
     * @param actual the actual observer
     * @param t the value to emit
     * @param wip the counter tracking multiple happenings
     * @param error the accumulator of terminal exceptions
     */
    public static <T> void emitNext(n_2<? super T> actual, T t, AtomicInteger wip, AtomicThrowable error) {
        // Reading wip first avoids a failing compareAndSet while another emission holds it. If wip
        // is not 0, the value is not emitted.
        if (wip.get() == 0 && wip.compareAndSet(0, 1)) {
            actual.onNext(t);
            // A nonzero result means a terminal call arrived during onNext. Example: 0 goes to 1,
            // a completion makes it 2, the decrement gives 1, and this thread emits onComplete. A
            // null from terminate() means completion.
            if (wip.decrementAndGet() != 0) {
                Throwable ex = error.terminate();
                if (ex != null) {
                    actual.onError(ex);
                } else {
                    actual.onComplete();
                }
            }
        }
    }

    /**
     * Tries to emit the value and terminate the subscriber or terminate it with the error it should
     * be terminated with.
     * @param <T> the value type
     * @param actual the actual subscriber
     * @param t the value to emit
     * @param wip the counter tracking multiple happenings
     * @param error the accumulator of terminal exceptions
     */
    public static <T> void emitNextSubscriber(nc.c_2<? super T> actual, T t, AtomicInteger wip, AtomicThrowable error) {
        // Same protocol as emitNext, with a subscriber as the target.
        if (wip.get() == 0 && wip.compareAndSet(0, 1)) {
            actual.onNext(t);
            if (wip.decrementAndGet() != 0) {
                Throwable ex = error.terminate();
                if (ex != null) {
                    actual.onError(ex);
                } else {
                    actual.onComplete();
                }
            }
        }
    }
}
