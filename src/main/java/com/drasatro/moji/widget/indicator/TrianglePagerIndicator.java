/*
 * A LinearLayout declared as a ViewPager page-change listener whose callbacks and setters all have
 * empty bodies, so registering it with a pager or calling setCurrentItem changes nothing on
 * screen.
 */
package com.drasatro.moji.widget.indicator;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

public class TrianglePagerIndicator extends LinearLayout implements ViewPager.OnPageChangeListener{

    private Paint paint = new Paint();
    private Path path = new Path();

    /**
     * Neither constructor reads XML attributes; both defer straight to LinearLayout.
     */
    public TrianglePagerIndicator(Context context) {
        super(context);
    }

    public TrianglePagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * The listener is dropped, so no page events are forwarded.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {

    }

    public void setCurrentItem(int position) {
    }
}
