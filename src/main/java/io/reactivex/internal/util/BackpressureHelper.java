package io.reactivex.internal.util;

import java.util.concurrent.atomic.AtomicLong;

public final class BackpressureHelper {

    /**
     * Atomically adds the positive value n to the requested value in the AtomicLong and
     * caps the result at Long.MAX_VALUE and returns the previous value.
     * @param requested the AtomicLong holding the current requested value
     * @param n the value to add, must be positive (not verified)
     * @return the original value before the add
     */
    public static long addCap(AtomicLong requested, long n) {
        for (;;) {
            long r = requested.get();
            // Long.MAX_VALUE means unbounded and is never changed.
            if (r == Long.MAX_VALUE) {
                return Long.MAX_VALUE;
            }
            long u = addCapped(r, n);
            // If another thread changed the value between get and set, the loop rereads and
            // retries.
            if (requested.compareAndSet(r, u)) {
                return r;
            }
        }
    }

    /**
     * Atomically adds the positive value n to the requested value in the AtomicLong and
     * caps the result at Long.MAX_VALUE and returns the previous value.
     * A current value of Long.MIN_VALUE is left unchanged.
     * @param requested the AtomicLong holding the current requested value
     * @param n the value to add, must be positive (not verified)
     * @return the original value before the add
     */
    public static long addSignedCap(AtomicLong requested, long n) {
        for (;;) {
            long r = requested.get();
            // Long.MIN_VALUE is a marker that additions must not disturb.
            if (r == Long.MIN_VALUE) {
                return Long.MIN_VALUE;
            }
            if (r == Long.MAX_VALUE) {
                return Long.MAX_VALUE;
            }
            long u = addCapped(r, n);
            if (requested.compareAndSet(r, u)) {
                return r;
            }
        }
    }

    /**
     * Concurrent subtraction bound to 0.
     * It won't update the requested value if it's Long.MAX_VALUE.
     * @param requested the atomic long keeping track of requests
     * @param n delta to subtract
     * @return value after subtraction or 0 if result would be < 0
     */
    public static long subtractCap(AtomicLong requested, long n) {
        long r;
        long u;
        do {
            r = requested.get();

            if (r == Long.MAX_VALUE) {
                return Long.MAX_VALUE;
            }
            u = r - n;
            // Example: r = 3 and n = 5 give -2. That is reported through sa.a_2.k and 0 is stored
            // instead. Unlike the add methods, this returns the new value.
            if (u < 0) {
                sa.a_2.k(new IllegalStateException("More produced than requested: " + u));
                u = 0;
            }
        } while (!requested.compareAndSet(r, u));
        return u;
    }

    /**
     * Concurrent subtraction bound to 0.
     * It won't update the requested value if it's Long.MAX_VALUE or Long.MIN_VALUE.
     * @param requested the atomic long keeping track of requests
     * @param n delta to subtract
     * @return value after subtraction or 0 if result would be < 0
     */
    public static long subtractSignedCap(AtomicLong requested, long n) {
        long r;
        long u;
        do {
            r = requested.get();
            if (r == Long.MIN_VALUE) {
                return Long.MIN_VALUE;
            }
            if (r == Long.MAX_VALUE) {
                return Long.MAX_VALUE;
            }
            u = r - n;
            if (u < 0) {
                sa.a_2.k(new IllegalStateException("More produced than requested: " + u));
                u = 0;
            }
        } while (!requested.compareAndSet(r, u));
        return u;
    }

    /**
     * Valid only for non-negative inputs, where a negative sum can only mean overflow.
     */
    public static long addCapped(long a, long b) {
        long u = a + b;
        // Example: Long.MAX_VALUE + 1 wraps to Long.MIN_VALUE, so Long.MAX_VALUE is returned.
        if (u < 0) {
            return Long.MAX_VALUE;
        }
        return u;
    }

    public static long multiplyCap(long a, long b) {
        long u = a * b;
        // If neither value uses bits above 30, the product is below 2^62 and cannot overflow, so
        // the division is skipped. Example: 2^32 * 2^32 wraps to 0, 0 / a is not b, and the result
        // is Long.MAX_VALUE.
        if (((a | b) >>> 31) != 0) {
            if (u / a != b) {
                return Long.MAX_VALUE;
            }
        }
        return u;
    }
}
