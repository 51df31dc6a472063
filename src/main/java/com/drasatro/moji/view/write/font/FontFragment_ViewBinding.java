/*
 * Butter Knife binding for FontFragment. The constructor finds each view by id inside source and
 * stores it in the fragment's fields. It also gives the five buttons debouncing click listeners
 * that forward to FontFragment.onClick, and keeps those buttons so their listeners can be removed.
 * unbind nulls the fragment's view fields and clears those listeners, and it may run only once per
 * binding.
 */
package com.drasatro.moji.view.write.font;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.moji.R;
import com.drasatro.moji.widget.TabIndexLayout;

public class FontFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value means the bindings are already cleared, and a second
   * unbind throws.
   */
  private FontFragment target;

  private View viewAligningLeft;

  private View viewAligningCenter;

  private View viewAligningRight;

  private View viewFontIncrease;

  private View viewFontDecrease;

  public FontFragment_ViewBinding(final FontFragment target, View source) {
    this.target = target;

    View view;
    // A required lookup throws if the id is missing from source. The quoted text names the field
    // in that error.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.iv_color, "field 'mRecyclerView'", RecyclerView.class);
    target.mIndexLayout = Utils.findRequiredViewAsType(source, R.id.indexLayout, "field 'mIndexLayout'", TabIndexLayout.class);
    // The button needs both a field and a listener, so the untyped view is kept for the listener
    // and also cast into the ImageButton field.
    view = Utils.findRequiredView(source, R.id.btn_aligning_left, "field 'mBtnAligningLeft' and method 'onClick'");
    target.mBtnAligningLeft = Utils.castView(view, R.id.btn_aligning_left, "field 'mBtnAligningLeft'", ImageButton.class);
    viewAligningLeft = view;
    // Butter Knife's debouncing listener ignores further clicks until it re-enables itself after
    // the current one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_aligning_center, "field 'mBtnAligningCenter' and method 'onClick'");
    target.mBtnAligningCenter = Utils.castView(view, R.id.btn_aligning_center, "field 'mBtnAligningCenter'", ImageButton.class);
    viewAligningCenter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_aligning_right, "field 'mBtnAligningRight' and method 'onClick'");
    target.mBtnAligningRight = Utils.castView(view, R.id.btn_aligning_right, "field 'mBtnAligningRight'", ImageButton.class);
    viewAligningRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_font_increase, "field 'mBtnFontIncrease' and method 'onClick'");
    target.mBtnFontIncrease = Utils.castView(view, R.id.btn_font_increase, "field 'mBtnFontIncrease'", ImageButton.class);
    viewFontIncrease = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_font_decrease, "field 'mBtnFontDecrease' and method 'onClick'");
    target.mBtnFontDecrease = Utils.castView(view, R.id.btn_font_decrease, "field 'mBtnFontDecrease'", ImageButton.class);
    viewFontDecrease = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTextSize = Utils.findRequiredViewAsType(source, R.id.tv_font_size, "field 'mTextSize'", TextView.class);
    // Stored as a plain View with no cast, since the fragment only sets its background colour.
    target.mViewColor = Utils.findRequiredView(source, R.id.view_indicator, "field 'mViewColor'");
  }

  @Override
  public void unbind() {
    FontFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a repeated call fails at the check above and not partway through
    // nulling.
    this.target = null;

    target.mRecyclerView = null;
    target.mIndexLayout = null;
    target.mBtnAligningLeft = null;
    target.mBtnAligningCenter = null;
    target.mBtnAligningRight = null;
    target.mBtnFontIncrease = null;
    target.mBtnFontDecrease = null;
    target.mTextSize = null;
    target.mViewColor = null;

    // Removing the listeners drops the anonymous classes that hold a reference to the fragment.
    viewAligningLeft.setOnClickListener(null);
    viewAligningLeft = null;
    viewAligningCenter.setOnClickListener(null);
    viewAligningCenter = null;
    viewAligningRight.setOnClickListener(null);
    viewAligningRight = null;
    viewFontIncrease.setOnClickListener(null);
    viewFontIncrease = null;
    viewFontDecrease.setOnClickListener(null);
    viewFontDecrease = null;
  }
}
