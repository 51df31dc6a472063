/*
 * Emits a running accumulation that starts from a seed. Each upstream item is combined with the
 * current value through the accumulator, and the previous value is emitted. On termination the
 * last value is handed to complete.
 */
package io.reactivex.internal.operators.flowable;

import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.subscribers.SinglePostCompleteSubscriber;

final class FlowableScanSeed$ScanSeedSubscriber<T, R> extends SinglePostCompleteSubscriber<T, R> {

    private static final long serialVersionUID = -1776795561228106469L;
    final oa.c_2<R, ? super T, R> accumulator;

    FlowableScanSeed$ScanSeedSubscriber(nc.c_2<? super R> actual, oa.c_2<R, ? super T, R> accumulator, R value) {
        super(actual);
        this.accumulator = accumulator;
        this.value = value;
    }

    @Override
    public void onError(Throwable t) {
        value = null;
        actual.onError(t);
    }

    @Override
    public void onNext(T t) {
        R v = value;

        R u;
        try {
            u = ObjectHelper.requireNonNull(accumulator.apply(v, t), "The accumulator returned a null value");
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);
            // Upstream is cancelled before onError, which clears value, so no further items are
            // accumulated.
            s.cancel();
            onError(ex);
            return;
        }

        value = u;
        produced++;
        // The output lags one step because v is emitted, not u. With seed 0, addition and inputs 1
        // then 2, it emits 0 and 1, and onComplete then calls complete(3).
        actual.onNext(v);
    }

    @Override
    public void onComplete() {
        complete(value);
    }
}
