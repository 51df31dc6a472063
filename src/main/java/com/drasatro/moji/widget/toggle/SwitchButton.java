/*
 * Draws a rounded track inside the padding in the checked or unchecked color, then a white knob at
 * one end. It has no touch handling of its own; setChecked and the color setters store the value
 * and redraw.
 */
package com.drasatro.moji.widget.toggle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a white knob; the screen that holds it toggles it.
 */
public class SwitchButton extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;
    /**
     * Colors are ARGB ints, opaque by default.
     */
    private int checkedColor = 0xFF4CD964;
    private int uncheckBackground = 0xFFDDDDDD;

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setCheckedColor(int color) {
        checkedColor = color;
        invalidate();
    }

    public void setUnCheckBackground(int color) {
        uncheckBackground = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        // Half the inner height makes the track ends fully round: 40 px high gives radius 20 and a
        // knob of radius 17, which leaves a 3 px ring of track.
        float r = h / 2;
        paint.setColor(checked ? checkedColor : uncheckBackground);
        canvas.drawRoundRect(left, top, left + w, top + h, r, r, paint);
        // The knob sits at the right end when checked, at the left end otherwise.
        paint.setColor(Color.WHITE);
        canvas.drawCircle(checked ? left + w - r : left + r, top + r, r * 0.85f, paint);
    }
}
