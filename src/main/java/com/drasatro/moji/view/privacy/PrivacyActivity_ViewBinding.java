/*
 * Connects PrivacyActivity to its layout: the constructor looks up five required views by id into
 * the activity's fields and wires the commit, tip and back views to the activity's onClick through
 * debouncing listeners. It keeps those three views so unbind can remove their listeners, and
 * unbind nulls every bound field and works only once.
 */
package com.drasatro.moji.view.privacy;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.moji.R;

public class PrivacyActivity_ViewBinding implements Unbinder {
  private PrivacyActivity target;

  /**
   * These three views are kept only so unbind can remove the listeners set on them.
   */
  private View commitView;

  private View tipView;

  private View backView;

  public PrivacyActivity_ViewBinding(final PrivacyActivity target, View source) {
    this.target = target;

    View view;
    // A missing view or a wrong type makes the lookup throw, with the field name in the message.
    target.mEditPrivacy = Utils.findRequiredViewAsType(source, R.id.edit_privacy, "field 'mEditPrivacy'", AppCompatEditText.class);
    view = Utils.findRequiredView(source, R.id.btn_commit, "field 'mBtnCommit' and method 'onClick'");
    target.mBtnCommit = Utils.castView(view, R.id.btn_commit, "field 'mBtnCommit'", TextView.class);
    commitView = view;
    // A debouncing listener drops rapid repeat taps before onClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_tip, "field 'mBtnTip' and method 'onClick'");
    target.mBtnTip = Utils.castView(view, R.id.btn_tip, "field 'mBtnTip'", ImageView.class);
    tipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTextTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTextTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.image_back, "field 'mImageBack' and method 'onClick'");
    target.mImageBack = Utils.castView(view, R.id.image_back, "field 'mImageBack'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    PrivacyActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditPrivacy = null;
    target.mBtnCommit = null;
    target.mBtnTip = null;
    target.mTextTitle = null;
    target.mImageBack = null;

    // Removing the listeners keeps these views from calling into an activity whose fields are
    // already null.
    commitView.setOnClickListener(null);
    commitView = null;
    tipView.setOnClickListener(null);
    tipView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
