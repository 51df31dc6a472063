/*
 * Connects BindPhoneActivity to its layout under ButterKnife's Unbinder contract. The constructor
 * finds each view in source, assigns the activity's package-visible fields, and forwards clicks on
 * the back, submit and code views to the activity's onClick. unbind may run only once and undoes
 * all of this.
 */
package com.drasatro.moji.view.bind.phone;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.moji.R;

public class BindPhoneActivity_ViewBinding implements Unbinder {
  private BindPhoneActivity target;

  private View verifyCodeView;
  private View backView;
  private View submitView;

  public BindPhoneActivity_ViewBinding(final BindPhoneActivity target, View source) {
    this.target = target;

    target.mEditPhone = Utils.findRequiredViewAsType(source, R.id.edit_phone, "field 'mEditPhone'", AppCompatEditText.class);
    target.mEditVerifyCode = Utils.findRequiredViewAsType(source, R.id.edit_verify_code, "field 'mEditVerifyCode'", AppCompatEditText.class);
    // Looked up once as a plain View and then cast, because the same view is both a field and a
    // click target; the View is kept for detaching later.
    verifyCodeView = Utils.findRequiredView(source, R.id.text_get_verify_code, "field 'mTextVerifyCode' and method 'onClick'");
    target.mTextVerifyCode = Utils.castView(verifyCodeView, R.id.text_get_verify_code, "field 'mTextVerifyCode'", TextView.class);
    // Rapid repeated clicks are filtered before onClick sees them, which adds to the label
    // disabling and countdown checks in the activity.
    verifyCodeView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mLinearPwd = Utils.findRequiredViewAsType(source, R.id.linear_pwd, "field 'mLinearPwd'", LinearLayout.class);
    target.mEditPwd = Utils.findRequiredViewAsType(source, R.id.edit_pwd, "field 'mEditPwd'", AppCompatEditText.class);
    backView = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    backView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    submitView = Utils.findRequiredView(source, R.id.btn_submit, "method 'onClick'");
    submitView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    BindPhoneActivity target = this.target;
    // Calling unbind twice fails instead of working on cleared state.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditPhone = null;
    target.mEditVerifyCode = null;
    target.mTextVerifyCode = null;
    target.mLinearPwd = null;
    target.mEditPwd = null;

    // The listeners capture target, so they are removed to keep the views from holding the
    // activity.
    verifyCodeView.setOnClickListener(null);
    verifyCodeView = null;
    backView.setOnClickListener(null);
    backView = null;
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
