package com.drasatro.moji.widget.rich;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.drasatro.moji.R;

/**
 * Inflates bar_rich_note into itself and keeps its three image buttons in package-visible fields,
 * which ImagePanel uses directly, hiding thirdButton on a long press.
 */
public class RichBar extends LinearLayout {
  ImageButton firstButton;
  ImageButton secondButton;
  ImageButton thirdButton;

  public RichBar(Context context) {
    this(context, null);
  }

  public RichBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(getContext()).inflate(R.layout.bar_rich_note, this, true);

    firstButton = findViewById(R.id.rounddraw);
    secondButton = findViewById(R.id.edit_text);
    thirdButton = findViewById(R.id.photo);
  }
}
