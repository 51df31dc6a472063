/*
 * A LinearLayout whose measured width is always forced to the device screen width, whatever width
 * its parent offers, while the height spec passes through unchanged.
 */
package com.drasatro.moji.view.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.util.DeviceUtils;

public class DetailLayout extends LinearLayout {
    public DetailLayout(Context context) {
        super(context);
    }

    public DetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(DeviceUtils.getScreenWidth(getContext()), MeasureSpec.EXACTLY), heightMeasureSpec);
    }
}
