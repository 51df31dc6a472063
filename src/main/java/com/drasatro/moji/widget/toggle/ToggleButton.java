/*
 * Defines a custom view whose constructor reads on, off, border and thumb colors plus thumb size,
 * border width and corner radius from the ToggleButton styleable attributes. Each value falls back
 * to an app color resource or a dp size converted to pixels. Both paints are anti-aliased and
 * created once per instance.
 */
package com.drasatro.moji.widget.toggle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.drasatro.moji.R;

import app.util.AppResources;
import app.util.DeviceUtils;

public class ToggleButton extends View {

  private int onColor, offColor;
  private int borderColor, thumbColor;
  private int thumbSize, borderWidth;
  private int cornerRadius;
  private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public ToggleButton(Context context) {
    // Passing null attrs means every attribute takes its fallback value.
    this(context, null);
  }

  public ToggleButton(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Values are read by raw index into this array, so each index must match the attribute order
    // declared for R.styleable.ToggleButton.
    TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ToggleButton);
    onColor = array.getColor(5, AppResources.getColor2(R.color.day_text));
    offColor = array.getColor(2, AppResources.getColor2(R.color.day_text_secondary));
    borderColor = array.getColor(3, AppResources.getColor2(R.color.toggle_default));
    thumbColor = array.getColor(6, AppResources.getColor2(R.color.toggle_default));
    thumbSize = array.getDimensionPixelSize(4, DeviceUtils.dp2px(context, 10.0F));
    borderWidth = array.getDimensionPixelSize(1, DeviceUtils.dp2px(context, 3.0F));
    cornerRadius = array.getDimensionPixelSize(0, DeviceUtils.dp2px(context, 6.0F));

    // Recycling returns the array to the framework, so it must come after the last read.
    array.recycle();
  }

  @Override
  protected void onDraw(Canvas canvas) {

  }
}
