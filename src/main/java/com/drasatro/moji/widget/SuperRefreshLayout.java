/*
 * Wraps SwipeRefreshLayout so that a pull calls requestSentence on the given listener, and
 * finishRefresh hides the spinner once loading is done.
 */
package com.drasatro.moji.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh layout that reports the pull to a {@link SuperRefreshLayoutListener}.
 */
public class SuperRefreshLayout extends SwipeRefreshLayout {

    public SuperRefreshLayout(Context context) {
        super(context);
    }

    public SuperRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSuperRefreshLayoutListener(SuperRefreshLayoutListener listener) {
        // The method reference adapts the listener to the platform's OnRefreshListener; setting
        // another listener replaces this one.
        setOnRefreshListener(listener::requestSentence);
    }

    public void finishRefresh() {
        // SwipeRefreshLayout keeps showing its spinner until refreshing is set back to false here.
        setRefreshing(false);
    }

    public interface SuperRefreshLayoutListener {
        /** The user pulled to refresh. */
        void requestSentence();

        void onLoadMore();
    }
}
