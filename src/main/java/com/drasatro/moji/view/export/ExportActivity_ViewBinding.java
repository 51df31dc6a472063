/*
 * Connects ExportActivity to its layout. The constructor looks up the tab layout and pager into
 * the activity's fields and sends back-button clicks to onClick. unbind clears those fields and
 * the click listener, and it works only once.
 */
package com.drasatro.moji.view.export;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.moji.R;
import com.google.android.material.tabs.TabLayout;

public class ExportActivity_ViewBinding implements Unbinder {
  private ExportActivity target;

  private View viewBackButton;

  public ExportActivity_ViewBinding(final ExportActivity target, View source) {
    this.target = target;

    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.cat_tab_layout, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.cate_view_pager, "field 'mViewPager'", ViewPager.class);
    View view;
    view = Utils.findRequiredView(source, R.id.back_button, "method 'onClick'");
    viewBackButton = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap on back calls finish
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ExportActivity target = this.target;
    // The target is cleared first, so a second unbind throws instead of touching nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mViewPager = null;

    viewBackButton.setOnClickListener(null);
    viewBackButton = null;
  }
}
