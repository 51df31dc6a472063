/*
 * Immutable message: the loading flag is fixed when the event is posted, true while a sync runs
 * and false once it is done.
 */
package com.drasatro.moji.view.sync;

/**
 * EventBus event that tells whether a sync run is going (loading) or has ended.
 */
public class Sync {

    private final boolean loading;

    public Sync(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }
}
