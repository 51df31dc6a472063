/*
 * Wires UserOffPhoneActivity to its layout. The constructor finds the code and password inputs,
 * the text_phone prompt and the resend label by id, stores them on the activity, and sends clicks
 * on the label, btn_cancel and btn_submit_phone to onClick through debouncing listeners. unbind
 * clears the fields and listeners once and throws IllegalStateException if it is called again.
 */
package com.drasatro.moji.view.off.phone;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.moji.R;

public class UserOffPhoneActivity_ViewBinding implements Unbinder {
  private UserOffPhoneActivity target;

  /**
   * Held only so unbind can remove this view's click listener.
   */
  private View verifyCodeView;

  private View cancelView;

  private View submitView;

  public UserOffPhoneActivity_ViewBinding(final UserOffPhoneActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent from the layout, naming the field in the message.
    target.mEditVerifyCode = Utils.findRequiredViewAsType(source, R.id.et_verify_code, "field 'mEditVerifyCode'", AppCompatEditText.class);
    view = Utils.findRequiredView(source, R.id.text_verify_code, "field 'mTextVerifyCode' and method 'onClick'");
    // This view is both a field and a click source, so it is cast for the field and also given a
    // listener.
    target.mTextVerifyCode = Utils.castView(view, R.id.text_verify_code, "field 'mTextVerifyCode'", TextView.class);
    verifyCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTextTip = Utils.findRequiredViewAsType(source, R.id.text_phone, "field 'mTextTip'", TextView.class);
    target.mEditPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'mEditPwd'", AppCompatEditText.class);
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClick'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Uses btn_submit_phone, the same id the activity's onClick switch tests for submission.
    view = Utils.findRequiredView(source, R.id.btn_submit_phone, "method 'onClick'");
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    UserOffPhoneActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any later call fail the check above.
    this.target = null;

    target.mEditVerifyCode = null;
    target.mTextVerifyCode = null;
    target.mTextTip = null;
    target.mEditPwd = null;

    // Clearing the listeners releases the closures that capture the activity.
    verifyCodeView.setOnClickListener(null);
    verifyCodeView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
