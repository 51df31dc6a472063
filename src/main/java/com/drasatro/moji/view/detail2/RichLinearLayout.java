/*
 * A vertical LinearLayout that also serves as the click listener for its children. A click on a
 * view whose tag is an ImageSection goes to the optional section listener, together with the
 * clicked view; every other click is ignored. getParams builds full-width, wrap-height layout
 * params with 32 dp margins on the left and right.
 */
package com.drasatro.moji.view.detail2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.drasatro.moji.model.ImageSection;

import app.util.DeviceUtils;

public class RichLinearLayout extends LinearLayout implements View.OnClickListener {

    public RichLinearLayout(Context context) {
        this(context, null);
    }

    public RichLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Set in the constructor, so the layout is vertical even when the XML gives no
        // orientation.
        setOrientation(LinearLayout.VERTICAL);
    }

    private LayoutParams getParams() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(DeviceUtils.dp2px(getContext(), 32), DeviceUtils.dp2px(getContext(), 0),
                DeviceUtils.dp2px(getContext(), 32), DeviceUtils.dp2px(getContext(), 0));
        return layoutParams;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks do nothing.
        if (listener == null) {
            return;
        }
        // instanceof is false for a null tag, so untagged views and views with other tags are
        // skipped without error.
        if (v.getTag() instanceof ImageSection) {
            listener.onSectionClick(v, (ImageSection) v.getTag());
        }
    }

    /**
     * Holds a single listener; setListener replaces it, and null disables forwarding.
     */
    private OnSectionClickListener listener;

    public void setListener(OnSectionClickListener listener) {
        this.listener = listener;
    }

    public interface OnSectionClickListener {

        void onSectionClick(View view, ImageSection section);
    }
}
