/*
 * Item decoration that draws group headers for a vertical RecyclerView fed by a GroupAdapter.
 * bindGroups turns the adapter's child counts into a map from the adapter position of each group's
 * first item to that group. getItemOffsets reserves header space above those items, onDraw paints
 * a header in each reserved space, and onDrawOver paints the header of the top visible group at
 * the top of the list, pushing it up as the next group arrives. Setters for height, text size and
 * the header offset must be applied before drawing and, for the header offset, before bindGroups.
 */
package app.sticky;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drasatro.moji.app.MoJiApplication;

import java.util.HashMap;
import java.util.Map;

import app.util.DeviceUtils;

public class StickyHeaderDecoration<Group, Child> extends RecyclerView.ItemDecoration {
    @SuppressLint("UseSparseArrays")
    protected Map<Integer, Group> groups = new HashMap<>();
    protected int headerHeight;
    private int spacing = 0;
    protected Paint backgroundPaint;
    protected Paint textPaint;
    protected float textBaseline;
    protected int textOffsetX;
    protected int textOffsetY;
    protected boolean centerText;
    protected boolean headerOffsetEnabled;

    public StickyHeaderDecoration() {
        initPaints();
    }

    private void initPaints() {
        // Gap below items, 8 dp.
        spacing = DeviceUtils.dp2px(MoJiApplication.getInstance(), 8.0F);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(0xFFF5F7F8);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);
        textPaint = new Paint();
        textPaint.setColor(0xFF353535);
        textPaint.setAntiAlias(true);
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int parentPos = parent.getChildViewHolder(view).getAdapterPosition();
        setHeaderOffsets(outRect, view, parent, parentPos);
    }

    // draws the header of each visible group above its first item
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        drawHeaders(c, parent);
    }

    // draws the header of the top group over the list
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        drawStickyHeader(c, parent);
    }

    /**
     * Returns the group of the nearest group start at or before position, or null when none
     * exists, such as the leading item when the header offset is enabled.
     */
    protected Group getGroup(int position) {
        while (position >= 0) {
            if (groups.containsKey(position)) {
                return groups.get(position);
            }
            position--;
        }
        return null;
    }

    protected void setHeaderOffsets(Rect outRect, View view, RecyclerView parent, int parentPos) {
        if (groups.containsKey(parentPos)) {
            // Every item gets the bottom gap except one directly followed by a group start.
            outRect.set(0, headerHeight, 0, groups.containsKey(parentPos + 1) ? 0 : spacing);
        } else {
            outRect.set(0, 0, 0, groups.containsKey(parentPos + 1) ? 0 : spacing);
        }
    }

    protected float measureTextWidth(String text) {
        Rect result = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), result);
        return result.width();
    }

    protected float measureTextHalfWidth(String text) {
        Rect result = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), result);
        // Integer division truncates the half width, e.g. 45 pixels gives 22.
        return result.width() / 2;
    }

    public void bindGroups(GroupAdapter<Group, Child> groupAdapter) {
        // Cleared first, so a null adapter leaves no headers.
        groups.clear();
        if (groupAdapter == null) {
            return;
        }
        int parentPos = 0;
        for (int i = 0; i < groupAdapter.getGroupCount(); i++) {
            if (i == 0) {
                // The first group starts at 1 when a leading item exists, otherwise at 0. E.g.
                // with the offset and counts [3,2], group 1 starts at 4, and without it, at 3.
                groups.put(headerOffsetEnabled ? 1 : 0, groupAdapter.getGroup(i));
                //we count a children and a group too
                parentPos += groupAdapter.getChildCount(i) + (headerOffsetEnabled ? 1 : 0);
            } else {
                groups.put(parentPos, groupAdapter.getGroup(i));
                parentPos += groupAdapter.getChildCount(i);
            }
        }
    }

    protected void drawHeaders(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();

        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            // Uses the layout position, which the group keys are assumed to match.
            int position = params.getViewLayoutPosition();

            if (groups.containsKey(position)) {
                int top = view.getTop() - params.topMargin;
                // Despite its name, this is the header's top edge: the header fills the space
                // reserved above the view.
                int bottom = top - headerHeight;

                c.drawRect(left, bottom , right, bottom + headerHeight, backgroundPaint);
                String groupName = (groups.get(params.getViewLayoutPosition())).toString();
                // Centered text uses the measured width and ignores padding; otherwise it is
                // placed at textOffsetX.
                c.drawText(groupName, centerText? parent.getMeasuredWidth()/2 - measureTextHalfWidth(groupName) : textOffsetX, bottom + textBaseline, textPaint);
            }
        }
    }

    protected void drawStickyHeader(Canvas c, RecyclerView parent) {
        //first visible item position
        LinearLayoutManager llm = (LinearLayoutManager) parent.getLayoutManager();
        int firstVisiblePos = llm.findFirstVisibleItemPosition();
        // -1 means no item is visible.
        if (firstVisiblePos == -1) return;

        //get header title
        Group group = getGroup(firstVisiblePos);
        if (group == null) return;
        String header = group.toString();
        if (TextUtils.isEmpty(header)) return;

        //horizontal bounds of decoration
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        boolean doTranslation = false;

        //group of the next item
        Group nextGroup = getGroup(firstVisiblePos + 1);

        //the next item starts another group
        if (nextGroup != null && !group.equals(nextGroup)) {
            //view of the first visible item
            View firstViewUnderHeader = parent.findViewHolderForLayoutPosition(firstVisiblePos).itemView;
            //push the header up as the first item scrolls away
            if (firstViewUnderHeader.getTop() + firstViewUnderHeader.getMeasuredHeight() < headerHeight) {
                c.save();
                doTranslation = true;
                // Negative once the first item's bottom rises above the header, e.g. header 40,
                // top -20 and height 50 give -10.
                int transY = firstViewUnderHeader.getTop() + firstViewUnderHeader.getMeasuredHeight() - headerHeight;
                c.translate(0, transY);
            }
        }

        //paint header
        c.drawRect(left, parent.getPaddingTop(), right,  parent.getPaddingTop() + headerHeight, backgroundPaint);
        // Always drawn at the list's top padding; the translation alone moves it.
        c.drawText(header, centerText? parent.getMeasuredWidth()/2 - measureTextHalfWidth(header) : textOffsetX, textBaseline + parent.getPaddingTop(), textPaint);
        //restore translation
        if (doTranslation) {
            c.restore();
        }
    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float textSize = metrics.bottom - metrics.top;
        //center header text vertically
        textBaseline = headerHeight / 2 - metrics.descent + textSize / 2;
    }

    /**
     * @param offsetX horizontal offset (matters only if centerText is set to false)
     * @param offsetY vertical offset (only stored)
     */
    public void setTextOffset(int offsetX, int offsetY) {
        textOffsetX = offsetX;
        textOffsetY = offsetY;
    }

    public void setTextSize(float textSize) {
        textPaint.setTextSize(textSize);
        // Recomputes the baseline with the current height, so the two setters can be called in
        // either order.
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        //center header text vertically
        textBaseline = headerHeight / 2 - metrics.descent + (metrics.bottom - metrics.top) / 2;
    }

    public void setBackgroundColor(int color) {
        backgroundPaint.setColor(color);
    }

    public void setCenterText(boolean centerText) {
        this.centerText = centerText;
    }

    /**
     * Specifies if the list starts with one extra item before the first group.
     *
     * @param headerOffsetEnabled true to shift the group positions by one item
     */
    public void setHeaderOffsetEnabled(boolean headerOffsetEnabled) {
        // Read only in bindGroups, so it must be set before groups are bound.
        this.headerOffsetEnabled = headerOffsetEnabled;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

}
