/*
 * Draws one small circle per ViewPager page in a single row, with the current page shown as a
 * wider rounded bar of the same height. bindViewPager checks the pager and its adapter, then
 * registers the view as the pager's page-change listener. onPageSelected records the page and
 * schedules a redraw, and each callback is passed on to one optional listener. Scroll progress is
 * forwarded, but onDraw does not read it, so the bar jumps from page to page.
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

public class IntroducePagerIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * The page drawn as the bar; set by onPageSelected and setCurrentItem.
     */
    private int selectedPosition;
    private float positionOffset;
    private int lastPosition;

    private boolean centered;
    private float indicatorWidth; // 指示点宽度
    private float gap; // 间隔
    private float radius; // 动画说中点半径

    public IntroducePagerIndicator(Context context) {
        this(context, null);
    }

    public IntroducePagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IntroducePagerIndicator);

        // Attributes are read by index into R.styleable.IntroducePagerIndicator, so each index
        // must match the attribute's position there.
        centered = a.getBoolean(0, true);
        indicatorWidth = a.getDimension(6, 10f);
        gap = a.getDimension(5, 5f);
        // With the default radius of 0, the circles and the bar both have zero height.
        radius = a.getDimension(4, 0f);

        fillPaint.setColor(a.getColor(3, 0));
        selectedPaint.setColor(a.getColor(1, 0x00FF00));

        a.recycle();

        // Both paints keep the default fill style, so the stroke width does not change the drawn
        // shapes; it holds the radius for measureHeight to read back.
        selectedPaint.setStrokeWidth(radius);
        fillPaint.setStrokeWidth(radius);
    }

    private int measureHeight(int measureSpec) {
        float result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            // Height counts two stroke widths, each equal to the radius, matching the drawn shapes,
            // which are 2 * radius tall.
            result = 2f * selectedPaint.getStrokeWidth() + getPaddingTop() + getPaddingBottom();
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }
        // Rounding up keeps a fractional size from losing its last partial pixel.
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
            // Gives every page indicatorWidth plus one gap between each pair, e.g. 3 pages, width
            // 10 and gap 5 give 40 plus padding.
            result = getPaddingLeft() + getPaddingRight() + count * indicatorWidth + (count - 1) * gap;
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }
        return (int) Math.ceil(result);
    }

    public void bindViewPager(ViewPager viewPager) {
        // Measuring and drawing call getAdapter().getCount() directly, so both a pager and an
        // adapter are required here.
        if (viewPager == null) throw new IllegalStateException("ViewPager must not be null");
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager must have a adapter");
        }
        this.viewPager = viewPager;
        this.viewPager.addOnPageChangeListener(this);
        invalidate();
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

        // A selection past the last page, e.g. when the page count has dropped below it, is moved
        // to the last page; setCurrentItem invalidates, so drawing happens on the next pass.
        if (selectedPosition >= count) {
            setCurrentItem(count - 1);
            return;
        }

        // Step for an unselected page: one circle diameter plus the gap.
        final float gapLong = 2f * radius + gap;

        final float fullWidth = count * gapLong;
        // Row width used for centring, e.g. 3 pages, radius 4, gap 5, indicatorWidth 10 gives 39 -
        // 5 + 10 - 8 = 36.
        float floatX = fullWidth - gap + indicatorWidth - 2f * radius;

        getPaddingTop();
        float floatY = 0f;

        float floatStart = getPaddingLeft();
        float floatEnd = getPaddingRight();
        if (centered) {
            // Half the leftover content width goes before the row, e.g. width 100, no padding and
            // a row of 36 start the row at 32.
            final float extraSpace = getWidth() - floatStart - floatEnd - floatX;
            floatStart += extraSpace / 2f;
        }

        for (int i = 0; i < count; i++) {
            // The bar and the circles advance by different widths, so each shape after the
            // selected page sits indicatorWidth - 2 * radius further right than a circle step
            // alone would put it.
            if (i == selectedPosition) {
                float rectLeft = floatStart;
                float rectRight = floatStart + indicatorWidth;
                float rectTop = floatY;
                // The bar is 2 * radius tall and its corner radius equals radius, so its ends
                // round off like the dots.
                float rectBottom = floatY + 2f * radius;
                float radiusRound = radius;
                // This drawRoundRect overload with separate float coordinates needs API level 21
                // or later.
                canvas.drawRoundRect(rectLeft, rectTop, rectRight, rectBottom, radiusRound, radiusRound, selectedPaint);

                floatStart += indicatorWidth + gap;
            } else {
                // circleLeft and circleTop are the circle's centre and circleRight is its radius.
                float circleLeft = floatStart + radius;
                float circleTop = floatY + radius;
                float circleRight = radius;
                canvas.drawCircle(circleLeft, circleTop, circleRight, fillPaint);

                floatStart += radius * 2f + gap;
            }

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Only the offset is stored and no redraw is requested, so the row changes only on
        // selection.
        this.positionOffset = positionOffset;
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        lastPosition = selectedPosition = position;
        // postInvalidate schedules the redraw and also works when called off the UI thread.
        postInvalidate();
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
