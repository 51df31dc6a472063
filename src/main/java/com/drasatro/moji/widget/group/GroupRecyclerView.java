/*
 * Adding a StickyHeaderDecoration through addItemDecoration keeps a reference to it and sets its
 * header height, text size and text position. setHeaderColors and notifyDataSetChanged only act on
 * a decoration added this way. Data changes go through notifyDataSetChanged here, because that is
 * the only path that hands the adapter's groups to the decoration through bindGroups before the
 * adapter notifies.
 */
package com.drasatro.moji.widget.group;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.recyclerview.widget.RecyclerView;

import app.sticky.GroupAdapter;
import app.sticky.StickyHeaderDecoration;
import app.util.DeviceUtils;
import ui.adapter.BaseListAdapter;

/**
 * RecyclerView for a {@link GroupAdapter}. A {@link StickyHeaderDecoration} added to it draws a
 * header above each group and pins the current one; {@link #notifyDataSetChanged()} hands it the
 * adapter's groups after every data change.
 */
public class GroupRecyclerView extends RecyclerView {

    /**
     * The last StickyHeaderDecoration added; a later one replaces it, and other decorations are
     * passed on unchanged.
     */
    private StickyHeaderDecoration<Object, Object> decoration;

    public GroupRecyclerView(Context context) {
        super(context);
    }

    public GroupRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void addItemDecoration(ItemDecoration itemDecoration) {
        if (itemDecoration instanceof StickyHeaderDecoration) {
            decoration = (StickyHeaderDecoration<Object, Object>) itemDecoration;
            // 40dp headers with 14sp text, 16dp from the left; the text offset y is the baseline.
            int height = DeviceUtils.dp2px(getContext(), 40);
            float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
            decoration.setTextSize(textSize);
            decoration.setHeaderHeight(height);
            Paint paint = new Paint();
            paint.setTextSize(textSize);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            decoration.setTextOffset(DeviceUtils.dp2px(getContext(), 16),
                    (int) (height / 2f - metrics.descent + (metrics.bottom - metrics.top) / 2));
        }
        // Every decoration, sticky or not, is still added to the RecyclerView.
        super.addItemDecoration(itemDecoration);
    }

    /** Header background and text colours. */
    public void setHeaderColors(int backgroundColor, int textColor) {
        // Colours are ignored until a sticky decoration has been added.
        if (decoration == null)
            return;
        decoration.setBackgroundColor(backgroundColor);
        decoration.setTextColor(textColor);
        invalidate();
    }

    /** Regroups the headers from the adapter and redraws the list. */
    @SuppressLint("NotifyDataSetChanged")
    @SuppressWarnings("unchecked")
    public void notifyDataSetChanged() {
        Adapter<?> adapter = getAdapter();
        if (adapter == null)
            return;
        // Other adapters are still notified below, but nothing is regrouped.
        if (decoration != null && adapter instanceof GroupAdapter) {
            GroupAdapter<Object, Object> groupAdapter = (GroupAdapter<Object, Object>) adapter;
            // A header row before the first group shifts every group start by one.
            decoration.setHeaderOffsetEnabled(groupAdapter.mode == BaseListAdapter.HEAD_MODE
                    || groupAdapter.mode == BaseListAdapter.ALL_MODE);
            // Groups are bound before the adapter notifies, so the next layout draws headers for
            // the new data.
            decoration.bindGroups(groupAdapter);
        }
        adapter.notifyDataSetChanged();
        // Makes the decorations recompute item offsets so that the header gaps follow the new
        // groups.
        invalidateItemDecorations();
    }
}
