/*
 * Drains a queue into a subscriber under an AtomicLong. The sign bit of the AtomicLong marks
 * completion, and the low 63 bits count outstanding requests. drainMaybe emits what was requested
 * and then sets the bit. postComplete adds requests later and resumes the drain, so buffered items
 * and onComplete arrive only on demand.
 */
package io.reactivex.internal.util;

import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.queue.SpscArrayQueue;
import io.reactivex.internal.queue.SpscLinkedArrayQueue;

import java.util.Queue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Utility methods to perform drain-loop logic.
 *
 */
public final class QueueDrainHelper {

    public static <T> qa.f_2<T> createQueue(int n) {
        if (n < 0) {
            // A negative n selects SpscLinkedArrayQueue sized -n. Zero or a positive n gives an
            // SpscArrayQueue of n.
            return new SpscLinkedArrayQueue<>(-n);
        }
        return new SpscArrayQueue<>(n);
    }

    static boolean checkCancelled(oa.e_2 isCancelled) {
        try {
            return isCancelled.getAsBoolean();
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);
            // A non-fatal failure of the check counts as cancellation.
            return true;
        }
    }

    public static <T> void drainMaybe(nc.c_2<? super T> actual, Queue<T> queue, AtomicLong requested, oa.e_2 isCancelled) {
        if (queue.isEmpty()) {
            actual.onComplete();
            return;
        }

        if (drainLoop(requested.get(), actual, queue, requested, isCancelled)) {
            return;
        }

        long r;
        long u;
        do {
            r = requested.get();
            if ((r & Long.MIN_VALUE) != 0L) {
                return;
            }
            u = r | Long.MIN_VALUE;
        } while (!requested.compareAndSet(r, u));

        // A nonzero r means requests arrived after the first drain, so draining resumes with the
        // completion bit set.
        if (r != 0L) {
            drainLoop(u, actual, queue, requested, isCancelled);
        }
    }

    static <T> boolean drainLoop(long r, nc.c_2<? super T> actual, Queue<T> queue, AtomicLong state, oa.e_2 isCancelled) {
        // e starts as the completion bit alone, so e equals r once the emitted count matches the
        // requested amount. For example, r = Long.MIN_VALUE | 3 stops after three items.
        long e = r & Long.MIN_VALUE;

        for (;;) {
            while (e != r) {
                if (checkCancelled(isCancelled)) {
                    return true;
                }
                T t = queue.poll();
                if (t == null) {
                    actual.onComplete();
                    return true;
                }
                actual.onNext(t);
                e++;
            }
            if (checkCancelled(isCancelled)) {
                return true;
            }
            if (queue.isEmpty()) {
                actual.onComplete();
                return true;
            }
            r = state.get();
            if (r == e) {
                // No new requests arrived, so the emitted count is subtracted. If nothing remains,
                // the loop stops and returns false. Otherwise the count restarts from the
                // completion bit.
                r = state.addAndGet(-(e & Long.MAX_VALUE));
                if ((r & Long.MAX_VALUE) == 0L) {
                    break;
                }
                e = r & Long.MIN_VALUE;
            }
        }

        return false;
    }

    public static <T> boolean postComplete(long n, nc.c_2<? super T> actual, Queue<T> queue, AtomicLong state, oa.e_2 isCancelled) {
        long r;
        long u;
        do {
            r = state.get();
            // keep the completed flag while adding to the requested amount
            u = BackpressureHelper.addCapped(r & Long.MAX_VALUE, n) | (r & Long.MIN_VALUE);
        } while (!state.compareAndSet(r, u));

        // A drain starts here only when the state was exactly the bit, meaning completed with
        // nothing outstanding. Any other state returns false.
        if (r == Long.MIN_VALUE) {
            drainLoop(n | Long.MIN_VALUE, actual, queue, state, isCancelled);
            return true;
        }
        return false;
    }

    public static void requestMore(nc.d_2 s, int n) {
        // A negative n requests Long.MAX_VALUE.
        s.request(n < 0 ? Long.MAX_VALUE : n);
    }
}
