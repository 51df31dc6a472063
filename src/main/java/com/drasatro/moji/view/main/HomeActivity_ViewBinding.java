/*
 * Binds HomeActivity's toolbar views from a source view and sends clicks on img_add, tv_title and
 * fl_menu to HomeActivity.onClick. The constructor assigns each field and attaches debouncing
 * listeners, keeping the three clicked views so unbind can detach them; unbind clears everything
 * and may run only once.
 */
package com.drasatro.moji.view.main;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.moji.R;
import com.drasatro.moji.widget.CircleView;

public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  /**
   * Holds the img_add view so unbind can remove its listener; the other two view fields do the
   * same for fl_menu and tv_title.
   */
  private View view2131296351;

  private View view2131296543;

  private View view2131297150;

  public HomeActivity_ViewBinding(final HomeActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or has the wrong type, so layout mismatches
    // surface here at bind time.
    target.mFrameCover = Utils.findRequiredViewAsType(source, R.id.frame_cover, "field 'mFrameCover'", FrameLayout.class);
    target.mLinearToolBar = Utils.findRequiredViewAsType(source, R.id.linear_tool_bar, "field 'mLinearToolBar'", LinearLayout.class);
    target.mStatusView = Utils.findRequiredView(source, R.id.view_status, "field 'mStatusView'");
    target.mImageMenu = Utils.findRequiredViewAsType(source, R.id.img_menu, "field 'mImageMenu'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.img_add, "field 'mImageAdd' and method 'onClick'");
    target.mImageAdd = Utils.castView(view, R.id.img_add, "field 'mImageAdd'", ImageView.class);
    view2131296351 = view;
    // The debouncing listener ignores repeat clicks until the main thread re-enables it, so a
    // double tap cannot open two screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_title, "field 'mTextTitle' and method 'onClick'");
    target.mTextTitle = Utils.castView(view, R.id.tv_title, "field 'mTextTitle'", TextView.class);
    view2131297150 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mCircleView = Utils.findRequiredViewAsType(source, R.id.circleView, "field 'mCircleView'", CircleView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    // fl_menu gets only a click binding, with no field.
    view = Utils.findRequiredView(source, R.id.fl_menu, "method 'onClick'");
    view2131296543 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    // A second unbind throws because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFrameCover = null;
    target.mLinearToolBar = null;
    target.mStatusView = null;
    target.mImageMenu = null;
    target.mImageAdd = null;
    target.mTextTitle = null;
    target.mCircleView = null;
    target.mProgressBar = null;

    // Listeners are removed so these views stop referencing the activity.
    view2131296351.setOnClickListener(null);
    view2131296351 = null;
    view2131297150.setOnClickListener(null);
    view2131297150 = null;
    view2131296543.setOnClickListener(null);
    view2131296543 = null;
  }
}
