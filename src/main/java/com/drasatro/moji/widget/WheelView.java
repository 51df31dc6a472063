/*
 * offset is the scroll position in pixels, and row i is centred when offset equals i times
 * itemHeight. Dragging moves offset directly, clamped to the first and last rows. A fast release
 * hands offset to a Scroller fling, which computeScroll reads each frame. When motion stops,
 * settle snaps to the nearest row with a short scroll; once the view is exactly on that row,
 * select updates selected and notifies the listener if the row changed. So selected changes only
 * after settling, never while dragging.
 */
package com.drasatro.moji.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: five rows are visible and the middle one is selected. It scrolls and
 * flings with the finger, settles on a row and reports the row to its listener.
 *
 * @param <T> the item type, shown with toString()
 */
public class WheelView<T> extends View {

    private static final int VISIBLE_ROWS = 5;

    private final List<T> data = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Drives both flings and snap scrolls; its y value becomes offset.
     */
    private final Scroller scroller;
    private final int minFlingVelocity;
    /**
     * Row height, 40dp in pixels; offset divided by it gives the row at the centre line.
     */
    private final int itemHeight;
    private VelocityTracker velocityTracker;
    private OnItemSelectedListener<T> listener;
    /**
     * For example, with 40 px rows an offset of 80 centres row 2.
     */
    private float offset;
    private float lastY;
    /**
     * Last row reported as selected; it changes only through select.
     */
    private int selected;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<T> list) {
        data.clear();
        data.addAll(list);
        // Keeps the old selection where it still exists, clamped to the new list; an empty list
        // gives size minus one as -1, so the selection becomes 0.
        selected = Math.max(0, Math.min(selected, data.size() - 1));
        // Stops any running fling so it cannot move offset after the jump; the listener is not
        // notified here.
        scroller.forceFinished(true);
        offset = selected * itemHeight;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<T> listener) {
        this.listener = listener;
    }

    public int getSelectedItemPosition() {
        return selected;
    }

    public T getSelectedItemData() {
        return data.isEmpty() ? null : data.get(selected);
    }

    public void setSelectedItemPosition(int position, boolean smoothScroll) {
        if (data.isEmpty())
            return;
        position = Math.max(0, Math.min(position, data.size() - 1));
        scroller.forceFinished(true);
        if (smoothScroll) {
            // Only starts the scroll; computeScroll calls settle when it finishes, and that
            // selects the row and notifies.
            scroller.startScroll(0, (int) offset, 0, (int) (position * itemHeight - offset));
            invalidate();
        } else {
            offset = position * itemHeight;
            invalidate();
            // The jump path selects at once; select does nothing if the position is already
            // selected.
            select(position);
        }
    }

    private void select(int position) {
        // Listeners only hear of real changes.
        if (position == selected)
            return;
        selected = position;
        if (listener != null)
            listener.onItemSelected(this, data.get(position), position);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ROWS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        // ascent is negative, so this half-sum sits above the baseline; subtracting it lowers the
        // baseline so that the text is vertically centred on y.
        float textOffset = (paint.descent() + paint.ascent()) / 2;
        // Row nearest the centre by rounding; for example, offset 70 with 40 px rows is 1.75,
        // which rounds to 2.
        int current = Math.round(offset / itemHeight);
        for (int i = 0; i < data.size(); i++) {
            // For example, with centerY 100, itemHeight 40 and offset 80, row 2 is drawn at 100
            // and row 0 at 20.
            float y = centerY + i * itemHeight - offset;
            // Rows more than one row beyond either edge are skipped.
            if (y < -itemHeight || y > getHeight() + itemHeight)
                continue;
            // The middle row is dark, the others fade out towards the edges.
            float distance = Math.min(1f, Math.abs(y - centerY) / (getHeight() / 2f));
            paint.setColor(i == current ? 0xFF333333 : 0xFF999999);
            // Alpha falls from 255 at the centre to 102 at and beyond the edges.
            paint.setAlpha((int) (255 * (1 - 0.6f * distance)));
            canvas.drawText(String.valueOf(data.get(i)), getWidth() / 2f, y - textOffset, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty())
            return false;
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                // Keeps an enclosing scrolling parent from taking over vertical drags on the
                // wheel.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up lowers y and raises offset; for example, with five rows of
                // 40 px the offset stays between 0 and 160.
                offset = Math.max(0, Math.min(offset + lastY - event.getY(), (data.size() - 1) * itemHeight));
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                // The tracker is released at each gesture end, and a fresh one is obtained on the
                // next touch.
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    // Velocity is negated because a downward finger scrolls to lower offsets; the
                    // fling bounds match the drag clamp.
                    scroller.fling(0, (int) offset, 0, -velocity, 0, 0, 0, (data.size() - 1) * itemHeight);
                    invalidate();
                } else {
                    settle();
                }
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // Returns false once the scroller has finished and been read, so idle frames do nothing.
        if (!scroller.computeScrollOffset())
            return;
        offset = scroller.getCurrY();
        // When a fling or snap ends, settle either starts a final snap or selects the row.
        if (scroller.isFinished()) {
            settle();
        } else {
            invalidate();
        }
    }

    /** Scrolls to the nearest row, or selects it once there. */
    private void settle() {
        // For example, offset 95 with 40 px rows: 2.375 rounds to row 2 and target 80, so a 150 ms
        // scroll of -15 starts; when it ends, computeScroll calls settle again, the gap is under
        // one pixel and row 2 is selected.
        int position = Math.max(0, Math.min(Math.round(offset / itemHeight), data.size() - 1));
        int target = position * itemHeight;
        if (Math.abs(target - offset) >= 1) {
            scroller.startScroll(0, (int) offset, 0, (int) (target - offset), 150);
        } else {
            offset = target;
            select(position);
        }
        invalidate();
    }

    public interface OnItemSelectedListener<T> {
        void onItemSelected(WheelView<T> wheelView, T data, int position);
    }
}
