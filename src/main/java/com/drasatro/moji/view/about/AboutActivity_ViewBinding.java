/*
 * Binds the about screen's views to its activity. The constructor finds the version label and five
 * buttons in the inflated layout, keeps the buttons, and gives each one a debouncing click
 * listener that forwards to the activity's onClick; unbind undoes all of this. The constructor
 * must run before the activity uses its bound field, and unbind may run only once.
 */
package com.drasatro.moji.view.about;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.moji.R;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  private View termsView;

  private View privacyView;

  private View backView;

  private View closeView;

  private View icpView;

  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequired lookup throws an exception naming the field or method when the id is not
    // in the layout, so every id here must exist in the about layout.
    target.mTextVersionName = Utils.findRequiredViewAsType(source, R.id.text_version_name, "field 'mTextVersionName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_terms, "method 'onClick'");
    termsView = view;
    // Every button passes the tapped view itself, so the activity tells the buttons apart by view
    // id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_policy, "method 'onClick'");
    privacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClick'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_icp, "method 'onClick'");
    icpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AboutActivity target = this.target;
    // target doubles as the bound flag: a second unbind finds it null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextVersionName = null;

    // Clearing the listeners releases the anonymous listeners, which capture the activity.
    termsView.setOnClickListener(null);
    termsView = null;
    privacyView.setOnClickListener(null);
    privacyView = null;
    backView.setOnClickListener(null);
    backView = null;
    closeView.setOnClickListener(null);
    closeView = null;
    icpView.setOnClickListener(null);
    icpView = null;
  }
}
