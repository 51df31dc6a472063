/*
 * Draws one circle per ViewPager page in a horizontal row, with an optional outline ring, and lays
 * a selected circle of equal or larger radius over the row. bindViewPager registers the view as
 * the pager's page-change listener. The scroll and select callbacks store the position and offset
 * that onDraw reads, then pass each event on to the one optional listener set through
 * setOnPageChangeListener. Measuring and drawing both read the page count from the pager's
 * adapter, so the pager needs an adapter before the view is laid out.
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

public class CirclePagerIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Outline ring around each unselected circle; a stroke width of zero turns the ring off.
     */
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;


    /**
     * Written only by onPageSelected; onDraw places the selected circle here when redrawOnScroll
     * is off.
     */
    private int lastPosition;
    /**
     * Every scroll callback overwrites this and positionOffset, the fraction scrolled toward the
     * next page; onDraw uses both when redrawOnScroll is on.
     */
    private int selectedPosition;
    private float positionOffset;


    private boolean centered; // 是否居中
    private boolean redrawOnScroll; // 滚动时重制绘制
    private float radius; // 半径
    private float selectedRadius; // 被选中半径
    private float spacing; // 分页间隔距离

    public CirclePagerIndicator(Context context) {
        this(context, null);
    }


    public CirclePagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by index into the R.styleable.CirclePagerIndicator array, so each
        // index must match the attribute's position in that declaration.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePagerIndicator);

        centered = a.getBoolean(0, true);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(a.getColor(1, 255));

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(a.getColor(8, 0));
        strokePaint.setStrokeWidth(a.getDimension(9, 0));

        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setColor(a.getColor(3, 255));

        radius = a.getDimension(6, 10f);
        spacing = a.getDimension(7, 20f);
        selectedRadius = a.getDimension(2, 10f);

        redrawOnScroll = a.getBoolean(4, true);
        // The selected circle is never smaller than the others, e.g. radius 10 with a selected
        // radius of 6 draws the selected circle at 10.
        if (selectedRadius < radius) {
            selectedRadius = radius;
        }

        // The TypedArray goes back to the system pool here and must not be read afterwards.
        a.recycle();
    }

    private int measureHeight(int measureSpec) {
        float result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            // Wraps one circle diameter plus one pixel, e.g. radius 10 and no padding give 21; the
            // height uses radius, not selectedRadius.
            result = getPaddingTop() + getPaddingBottom() + (2 * radius) + 1;
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }
        return (int) result;
    }

    private int measureWidth(int measureSpec) {
        float result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else if (viewPager != null) {
            // The pager must have an adapter by the time it is measured, because getCount is
            // called on it directly.
            int count = viewPager.getAdapter().getCount();
            // Counts a diameter for every page, extra room for the larger selected circle and one
            // spacing between each pair, e.g. 3 pages, radius 10, selected radius 12 and spacing
            // 20 give 60 + 4 + 40 = 104 plus padding.
            result = getPaddingLeft() + getPaddingRight() + count * 2f * radius + (selectedRadius - radius) * 2f + (count - 1) * spacing;
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        } else {
            // Without a bound pager the page count is unknown, so the spec size is taken as given.
            result = size;
        }
        return (int) result;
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
        // to the last page; setCurrentItem invalidates, so the row is drawn on the next pass.
        if (selectedPosition >= count) {
            setCurrentItem(count - 1);
            return;
        }

        final int width = getWidth();
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int paddingTop = getPaddingTop();

        // Horizontal distance between neighbouring circle centres: one diameter plus the spacing.
        float circleHeightSum = 2 * radius + spacing;
        // circleHeight becomes the shared y of every centre and circleWidth the x of the first
        // centre, both one radius in from the padding edge.
        float circleHeight = radius;
        float circleWidth = paddingLeft + radius;

        // Centered Circles
        if (centered) {
            // One diameter per circle plus the spacing between them, the same step as the loop.
            final float fullWidth = count * 2 * radius + (count - 1) * spacing;
            // Moves the row so its middle meets the view's middle, e.g. width 200 and 3 circles of
            // radius 10 with spacing 20 give fullWidth 100, so the first centre shifts right by
            // 50.
            circleWidth += width / 2f - fullWidth / 2f;
        }

        circleHeight += paddingTop;

        // The fill circle shrinks by half the stroke so the stroke ring stays inside the radius
        float fillRadius = radius;
        if (strokePaint.getStrokeWidth() > 0) {
            fillRadius -= strokePaint.getStrokeWidth() / 2f;
        }

        for (int i = 0; i < count; i++) {
            float drawLong = i * circleHeightSum + circleWidth;

            // A fully transparent fill colour skips the fill, leaving only the rings.
            if (fillPaint.getAlpha() > 0) {
                canvas.drawCircle(drawLong, circleHeight, fillRadius, fillPaint);
            }

            // True only when the stroke width is positive; the ring is then drawn at the full
            // radius so it covers the band left around the smaller fill.
            if (fillRadius != radius) {
                canvas.drawCircle(drawLong, circleHeight, radius, strokePaint);
            }
        }

        // With redrawOnScroll the selected circle slides by the scroll fraction, e.g. position 1,
        // offset 0.5 and a step of 40 put it 60 past the first centre; otherwise it stays on
        // lastPosition until a page is selected.
        float selectedLongOffset = redrawOnScroll ? selectedPosition * circleHeightSum + positionOffset * circleHeightSum : lastPosition * circleHeightSum;
        canvas.drawCircle(circleWidth + selectedLongOffset, circleHeight, selectedRadius, selectedPaint);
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
        // Both positions settle on the chosen page, and the redraw runs whether or not
        // redrawOnScroll is on, so the snapping mode still moves.
        lastPosition = selectedPosition = position;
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
     * Only one listener is kept; a later call replaces it, and null stops forwarding.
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
     * Throws IllegalStateException before bindViewPager; otherwise moves the pager and the
     * indicator together.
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
