/*
 * A LinearLayoutManager whose smooth scroll takes its direction from this manager and caps the
 * distance used for timing. Long jumps therefore finish in no more time than a 3000-pixel scroll.
 */
package com.drasatro.moji.view.main;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class FastScrollManger extends LinearLayoutManager {

    public FastScrollManger(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Direction comes from the layout manager, which accounts for orientation and
                // reverse layout.
                return FastScrollManger.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Returns the default per-pixel speed unchanged; only the timing distance is
                // altered.
                return super.calculateSpeedPerPixel(displayMetrics);
            }

            // Caps the distance used for timing so long scrolls finish quickly.
            @Override
            protected int calculateTimeForScrolling(int dx) {
                // For example, dx 10000 is timed as 3000, taking as long as a 3000-pixel scroll;
                // any dx up to 3000 is timed as is.
                return super.calculateTimeForScrolling(dx > 3000 ? 3000 : dx);
            }
        };
        // The target must be set before the scroller is started.
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

}
