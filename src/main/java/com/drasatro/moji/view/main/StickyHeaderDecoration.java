/*
 * Draws grouped RecyclerView headers on top of the app.sticky.StickyHeaderDecoration base: an
 * inline header above the first item of each group, and a pinned header at the top that is pushed
 * up as the next group arrives. Each title has a small diamond drawn at each side. The base class
 * supplies the group map, header height, text paint, text position and the header background
 * paint, while this class adds a grey fill paint for the diamonds and a reused Path. The pinned
 * pass also reports the current group title, or null, to an optional listener.
 */
package com.drasatro.moji.view.main;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;


import app.util.DeviceUtils;

/**
 * 粘性标题装饰器
 *
 * @param <Group> the group info
 * @param <Child> the child info
 */
public class StickyHeaderDecoration<Group, Child> extends app.sticky.StickyHeaderDecoration<Group, Child> {
    /**
     * Optional; when null the pinned header is still drawn but no changes are reported.
     */
    private OnHeaderChangedListener listener;

    /**
     * Used only for the diamonds; header rectangles use the base class's backgroundPaint, which
     * this field hides, hence the explicit super reference.
     */
    private final Paint backgroundPaint = new Paint();
    /**
     * Reset and rebuilt for every diamond so no Path is allocated during drawing.
     */
    private final Path arrowPath = new Path();

    /**
     * A value of 0 doubles as "not yet measured", because converting dp to pixels needs a Context
     * that only the RecyclerView provides.
     */
    private float arrowOffset;// 箭头和标题的间距
    private float arrowSize;// 箭头大小

    {
        backgroundPaint.setColor(0xFF999999);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(false);
    }

    @Override
    protected void drawHeaders(Canvas c, RecyclerView parent) {
        // Runs once on the first draw; later draws keep the pixel values from that first context.
        if (arrowOffset == 0) {
            arrowOffset = DeviceUtils.dp2px(parent.getContext(), 8);
            arrowSize = DeviceUtils.dp2px(parent.getContext(), 6);
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) childView.getLayoutParams();
            int position = params.getViewLayoutPosition();

            // groups is keyed by adapter layout position, so only children that start a group get
            // an inline header.
            if (groups.containsKey(position)) {
                // The header sits in the space just above the child and its top margin,
                // headerHeight pixels tall.
                int top = childView.getTop() - params.topMargin - headerHeight;
                int bottom = top + headerHeight;

                c.drawRect(left, top, right, bottom, super.backgroundPaint);

                Group group = groups.get(params.getViewLayoutPosition());
                String title = group.toString();

                float baseline = top + textBaseline;
                float startX;
                if (centerText) {
                    // Centres the title: half the measured width minus half the text width.
                    startX = parent.getMeasuredWidth() / 2 - measureTextHalfWidth(title);
                } else {
                    startX = textOffsetX;
                }

                // draw arrow start
                arrowPath.reset();
                // Four points (left, top, right, bottom) make a diamond arrowSize wide, ending
                // arrowOffset before the text; with startX 100, offset 16, size 12 and header
                // 0..40 they are (72,20), (78,14), (84,20), (78,26).
                arrowPath.moveTo(startX - arrowOffset - arrowSize, top + headerHeight / 2);
                arrowPath.lineTo(startX - arrowOffset - arrowSize / 2, top + headerHeight / 2 - arrowSize / 2);
                arrowPath.lineTo(startX - arrowOffset, top + headerHeight / 2);
                arrowPath.lineTo(startX - arrowOffset - arrowSize / 2, top + headerHeight / 2 + arrowSize / 2);
                arrowPath.close();
                c.drawPath(arrowPath, backgroundPaint);
                // draw title start
                c.save();
                c.drawText(title, startX, baseline, textPaint);
                c.restore();

                // The right diamond mirrors the left one, starting arrowOffset after the measured
                // end of the title.
                float endX = startX + measureTextWidth(title);
                // draw arrow end
                arrowPath.reset();
                arrowPath.moveTo(endX + arrowOffset, top + headerHeight / 2);
                arrowPath.lineTo(endX + arrowOffset + arrowSize / 2, top + headerHeight / 2 - arrowSize / 2);
                arrowPath.lineTo(endX + arrowOffset + arrowSize, top + headerHeight / 2);
                arrowPath.lineTo(endX + arrowOffset + arrowSize / 2, top + headerHeight / 2 + arrowSize / 2);
                arrowPath.close();
                c.drawPath(arrowPath, backgroundPaint);
            }
        }
    }

    @Override
    protected void drawStickyHeader(Canvas c, RecyclerView parent) {
        // Requires a LinearLayoutManager; any other layout manager makes this cast throw.
        int firstVisiblePosition = ((LinearLayoutManager) Objects.requireNonNull(parent.getLayoutManager())).findFirstVisibleItemPosition();
        if (firstVisiblePosition == RecyclerView.NO_POSITION) {
            return;
        }

        Group group = getGroup(firstVisiblePosition);
        // A position outside every group clears the listener's title and draws no pinned header.
        if (group == null) {
            if (listener != null) {
                listener.onHeaderChanged(null);
            }
            return;
        }

        String title = group.toString();
        // An empty title draws nothing and does not notify the listener.
        if (TextUtils.isEmpty(title)) {
            return;
        }
        if (listener != null) {
            listener.onHeaderChanged(title);
        }

        // Add the sticky header
        int topOffset = 0;
        boolean shouldRestore = false;

        // If the next item belongs to another group, push the header up
        Group nextGroup = getGroup(firstVisiblePosition + 1);
        // Only when the first visible item is the last of its group can the next group's header
        // collide with the pinned one.
        if (nextGroup != null && !group.equals(nextGroup)) {
            RecyclerView.ViewHolder holder = parent.findViewHolderForLayoutPosition(firstVisiblePosition);
            if (holder == null) {
                return;
            }
            View view = holder.itemView;

            int bottom = view.getTop() + view.getMeasuredHeight();
            // The pinned header moves up once the item's bottom passes above headerHeight; with a
            // header of 40 and an item bottom at 20, topOffset is -20, so the header is drawn from
            // -20 to 20.
            if (bottom < headerHeight) {
                c.save();
                topOffset = view.getTop() + view.getMeasuredHeight() - headerHeight;
                c.translate(0, topOffset);
                // Marks that a save is open, so the single restore at the end matches it.
                shouldRestore = true;
            }
        }

        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // Always drawn from the top padding; any push-up comes only from the canvas translation
        // above.
        int top = parent.getPaddingTop();
        int bottom = top + headerHeight;

        c.drawRect(left, top, right, bottom, super.backgroundPaint);

        float baseline = top + textBaseline;
        float startX;
        if (centerText) {
            startX = parent.getMeasuredWidth() / 2 - measureTextHalfWidth(title);
        } else {
            startX = textOffsetX;
        }

        // Same diamond geometry as drawHeaders, measured from the padded top.
        arrowPath.reset();
        arrowPath.moveTo(startX - arrowOffset - arrowSize, top + headerHeight / 2);
        arrowPath.lineTo(startX - arrowOffset - arrowSize / 2, top + headerHeight / 2 - arrowSize / 2);
        arrowPath.lineTo(startX - arrowOffset, top + headerHeight / 2);
        arrowPath.lineTo(startX - arrowOffset - arrowSize / 2, top + headerHeight / 2 + arrowSize / 2);
        arrowPath.close();
        c.drawPath(arrowPath, backgroundPaint);

        c.save();
        //draw text
        c.drawText(title, startX, baseline, textPaint);
        c.restore();

        float endX = startX + measureTextWidth(title);

        arrowPath.reset();
        arrowPath.moveTo(endX + arrowOffset, top + headerHeight / 2);
        arrowPath.lineTo(endX + arrowOffset + arrowSize / 2, top + headerHeight / 2 - arrowSize / 2);
        arrowPath.lineTo(endX + arrowOffset + arrowSize, top + headerHeight / 2);
        arrowPath.lineTo(endX + arrowOffset + arrowSize / 2, top + headerHeight / 2 + arrowSize / 2);
        arrowPath.close();
        c.drawPath(arrowPath, backgroundPaint);

        // Pairs with the save made for the push-up; without it the translation would carry into
        // later drawing.
        if (shouldRestore) {
            c.restore();
        }
    }

    /**
     * Only one listener is kept; a new call replaces the previous one.
     */
    void setListener(OnHeaderChangedListener listener) {
        this.listener = listener;
    }

    /**
     * The interface Sticky header listener.
     */
    public interface OnHeaderChangedListener {
        /**
         * On sticky header change.
         *
         * @param title the title
         */
        void onHeaderChanged(String title);
    }
}
