/*
 * Draws a row of equal line segments, one per ViewPager page, and draws a selected segment of
 * equal or greater thickness over the row. bindViewPager registers the view as the pager's
 * page-change listener. onPageScrolled and onPageSelected store the position, offset and last
 * settled page that onDraw reads, and every event is passed on to one optional listener. With
 * redrawOnScroll the selected segment slides with the swipe; without it, the segment jumps when a
 * page is selected.
 */
package com.drasatro.moji.widget.indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.drasatro.moji.R;

public class LinePagerIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    private int selectedPosition; // 被选择item position
    /**
     * Written only by onPageSelected, whereas every scroll callback also rewrites
     * selectedPosition.
     */
    private int lastPosition; // 上一次被选择item position
    private float positionOffset; // item偏移量

    private boolean centered; // 是否居中
    private boolean redrawOnScroll; // 滚动时重制绘制
    private float gap; // 线段之间间隙
    private float lineWidth; // 线段宽度

    public LinePagerIndicator(Context context) {
        this(context, null);
    }

    public LinePagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by index into R.styleable.LinePagerIndicator, so each index must
        // match the attribute's position there.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LinePagerIndicator);
        centered = a.getBoolean(0, true);

        lineWidth = a.getDimension(7, 10f);
        gap = a.getDimension(6, 5f);
        float defaultStrokeWidth = a.getDimension(5, 0f);
        // Falls back to the unselected width when no selected width is set.
        float selectedStrokeWidth = a.getDimension(2, defaultStrokeWidth);

        unselectedPaint.setColor(a.getColor(3, 0));
        selectedPaint.setColor(a.getColor(1, 0x00FF00));
        redrawOnScroll = a.getBoolean(4, true);

        a.recycle();

        // The selected line is never thinner than the others, e.g. a default width of 4 and a
        // selected width of 2 both end up as 4.
        selectedPaint.setStrokeWidth(selectedStrokeWidth > defaultStrokeWidth ? selectedStrokeWidth : defaultStrokeWidth);
        unselectedPaint.setStrokeWidth(defaultStrokeWidth);
    }

    private int measureHeight(int measureSpec) {
        float result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            // One stroke of the thicker selected line plus padding, since all lines share one
            // horizontal centre line.
            result = selectedPaint.getStrokeWidth() + getPaddingTop() + getPaddingBottom();
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }
        return (int) Math.ceil(result);
    }

    private int measureWidth(int measureSpec) {
        float result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        // Without a bound pager the page count is unknown, so the spec size is taken as given.
        if (mode == MeasureSpec.EXACTLY || viewPager == null) {
            result = size;
        } else {
            int count = viewPager.getAdapter().getCount();
            // Gives every page one lineWidth plus one gap between each pair, e.g. 4 pages,
            // lineWidth 10 and gap 5 give 40 + 15 = 55 plus padding.
            result = getPaddingLeft() + getPaddingRight() + count * lineWidth + (count - 1) * gap;
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }
        return (int) Math.ceil(result);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null) return;

        int count = viewPager.getAdapter().getCount();
        if (count == 0) return;

        // A selection past the last page is moved to the last page; setCurrentItem invalidates, so
        // drawing happens on the next pass.
        if (selectedPosition >= count) {
            setCurrentItem(count - 1);
            return;
        }

        float lineLong = gap + lineWidth;
        // lineLong is the step from one segment start to the next, and fullLong drops the trailing
        // gap, e.g. 3 lines of 10 with gap 5 give 45 - 5 = 40.
        float fullLong = count * lineLong - gap;

        float floatY = getPaddingTop();
        float floatX = getPaddingLeft();
        float floatW = getPaddingRight();

        // The vertical middle of the area inside the top and bottom padding; every stroke is
        // centred on it.
        float floatH = floatY + (getHeight() - floatY - getPaddingBottom()) / 2f;
        if (centered) {
            // Half the leftover content width goes before the row, e.g. width 100, no padding and
            // fullLong 40 start the row at 30.
            final float extraSpace = getWidth() - floatX - floatW - fullLong;
            floatX += extraSpace / 2f;
        }

        // Draw unselected lines
        for (int i = 0; i < count; i++) {
            float lineStart = floatX + i * lineLong;
            canvas.drawLine(lineStart, floatH, lineStart + lineWidth, floatH, unselectedPaint);
        }

        // With redrawOnScroll the segment slides by the scroll fraction, e.g. position 2, offset
        // 0.4 and lineLong 15 give 30 + 6 = 36; otherwise it stays on lastPosition.
        float selectedLongOffset = redrawOnScroll ? selectedPosition * lineLong + positionOffset * lineLong : lastPosition * lineLong;
        float selectedLineStart = floatX + selectedLongOffset;
        canvas.drawLine(selectedLineStart, floatH, selectedLineStart + lineWidth, floatH, selectedPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Stored before the redraw so onDraw sees this callback's position and offset.
        selectedPosition = position;
        this.positionOffset = positionOffset;
        if (redrawOnScroll) {
            invalidate();
        }

        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        lastPosition = selectedPosition = position;
        // Redraws even without redrawOnScroll, so the jumping mode still updates.
        invalidate();
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * One listener is kept; a later call replaces it, and null stops forwarding.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * The pager must not be null; from here on the indicator receives its page events.
     */
    public void bindViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        this.viewPager.addOnPageChangeListener(this);
        invalidate();
    }

    /**
     * Throws IllegalStateException before bindViewPager; otherwise moves the pager and redraws
     * with the new selection.
     */
    public void setCurrentItem(int position) {
        if (viewPager == null) {
            throw new IllegalStateException("indicator has not bind ViewPager");
        }
        viewPager.setCurrentItem(position);
        selectedPosition = position;
        invalidate();
    }
}
