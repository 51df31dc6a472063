/*
 * Central place for the RxJava schedulers used by presenters, so they ask here rather than naming
 * Schedulers directly.
 */
package schedulers;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The schedulers the presenters run their streams on.
 */
public final class RxSchedulers {

    public static Scheduler io() {
        return Schedulers.io();
    }

    public static Scheduler background() {
        // Same scheduler as io.
        return Schedulers.io();
    }

    public static Scheduler worker() {
        // Same scheduler as io.
        return Schedulers.io();
    }

    public static Scheduler computation() {
        return Schedulers.computation();
    }

    public static Scheduler newThread() {
        return Schedulers.newThread();
    }

    public static Scheduler mainThread() {
        // Delivers on the Android main thread, where views may be touched.
        return AndroidSchedulers.mainThread();
    }
}
