/*
 * Forces its height to the total of its children's heights. Each RecyclerView child is counted by
 * its item count rather than by its measured height, and a larger fixed height replaces a small
 * total.
 */
package com.drasatro.moji.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.drasatro.moji.R;

import app.util.DeviceUtils;

public class AdjustLinearLayout extends LinearLayout {

    private int defaultHeight;

    public AdjustLinearLayout(Context context) {
        super(context);
    }

    public AdjustLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AdjustLinearLayout);
        defaultHeight = (int) a.getDimension(0, 330);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;

        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RecyclerView) {
                RecyclerView.Adapter adapter = ((RecyclerView) getChildAt(i)).getAdapter();

                // A list with no adapter adds nothing to the total.
                if (adapter == null) {
                    continue;
                }

                int count = adapter.getItemCount();

                // 列表每行按57dp计算，最多计8行，空列表按一行计
                if (count == 0) {
                    height += DeviceUtils.dp2px(getContext(), 57);
                } else if (count >= 8) {
                    height += DeviceUtils.dp2px(getContext(), 57) * 8;
                } else {
                    height += count * DeviceUtils.dp2px(getContext(), 57);
                }

            } else {
                // This is read before super.onMeasure measures the children, so it is the height
                // from the previous pass, and 0 on the first.
                height += getChildAt(i).getMeasuredHeight();
            }
        }

        // Example: a 40dp header plus an empty list counts 40 + 57 = 97dp, which is at most 110dp,
        // so the height becomes 156dp.
        if (height <= DeviceUtils.dp2px(getContext(), 110)) {
            height = DeviceUtils.dp2px(getContext(), 156);
        }

        // The width spec passes through unchanged, and the parent's height constraint is replaced
        // by this exact height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
