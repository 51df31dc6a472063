package com.drasatro.moji.view.sentence;

import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.sticky.StickyHeaderDecoration;

/**
 * Draws group headers in the gaps above the first item of each group, plus a sticky header for the
 * top group.
 */
public class GroupHeaderDecoration<Group, Child> extends StickyHeaderDecoration<Group, Child> {


    @Override
    protected void drawHeaders(Canvas canvas, RecyclerView parent) {
        // consider left and right padding when drawing the header
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        // iterate over all children and determine if we should draw a header above them
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            int position = params.getViewLayoutPosition();

            // if there is a header associated with this child, draw it above the child
            if (groups.containsKey(position)) {
                // top of the spacing for the group header
                int top = view.getTop() - params.topMargin - headerHeight;
                int bottom = top + headerHeight;

                // draw the rect background and text
                canvas.drawRect(left, top, right, bottom, backgroundPaint);
                String headerText = groups.get(params.getViewLayoutPosition()).toString();
                float y = top + textOffsetY;
                float x = centerText ? parent.getMeasuredWidth() / 2 - measureTextHalfWidth(headerText) : textOffsetX;
                canvas.drawText(headerText, x, y, textPaint);
            }
        }
    }

    @Override
    protected void drawStickyHeader(Canvas canvas, RecyclerView parent) {
        LinearLayoutManager mLayoutManager = (LinearLayoutManager) parent.getLayoutManager();
        int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
        if (firstVisibleItemPosition == RecyclerView.NO_POSITION) {
            return;
        }
        Group valuesPostion = getGroup(firstVisibleItemPosition);
        if (valuesPostion == null) {
            return;
        }
        String headerText = valuesPostion.toString();
        if (TextUtils.isEmpty(headerText)) {
            return;
        }

        // When the next item starts a new group and the first item is nearly scrolled out, the
        // sticky header is shifted up so the next header pushes it away.
        boolean drawHeaderAbove = false;
        Group nextValuesPostion = getGroup(firstVisibleItemPosition + 1);
        if (nextValuesPostion != null) {
            if (!valuesPostion.equals(nextValuesPostion)) {
                View child = parent.findViewHolderForLayoutPosition(firstVisibleItemPosition).itemView;
                int headerHeight = child.getMeasuredHeight();
                if (child.getTop() + headerHeight < this.headerHeight) {
                    canvas.save();
                    // Negative when the child's bottom is above the header height, e.g. bottom 30
                    // with header 50 gives -20, which moves the sticky header up by 20.
                    final float contactPoint = child.getTop() + headerHeight - this.headerHeight;
                    canvas.translate(0, contactPoint);
                    drawHeaderAbove = true;
                }
            }
        }

        // consider left and right padding when drawing the header
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int top = parent.getPaddingTop();
        int bottom = top + headerHeight;

        // draw the rect background and text
        canvas.drawRect(left, top, right, bottom, backgroundPaint);
        float y = top + textOffsetY;
        float x = centerText ? parent.getMeasuredWidth() / 2 - measureTextHalfWidth(headerText) : textOffsetX;
        canvas.drawText(headerText, x, y, textPaint);

        if (drawHeaderAbove) {
            // restore the canvas after translating
            canvas.restore();
        }
    }

    GroupHeaderDecoration() {
    }
}
