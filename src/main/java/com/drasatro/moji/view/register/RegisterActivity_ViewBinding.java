/*
 * Binds RegisterActivity's annotated view fields and click handlers to the views under source. The
 * constructor finds each view by ID, assigns it to the matching field, and attaches a listener to
 * the five clickable views that forwards to target.onClick. It keeps those five views so that
 * unbind can detach their listeners. unbind nulls every bound field and released view and may be
 * called only once.
 */
package com.drasatro.moji.view.register;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.moji.R;
import com.drasatro.moji.widget.PagerLayout;
import com.drasatro.moji.widget.RichTextView;
import com.drasatro.moji.widget.TabIndexLayout;
import com.drasatro.moji.widget.WaterView;
import com.drasatro.moji.widget.media.SquareLayout;

import pl.droidsonroids.gif.GifImageView;

public class RegisterActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind call finds null and throws.
   */
  private RegisterActivity target;

  /**
   * Kept only so unbind can remove the listener from this view.
   */
  private View textVerifyCodeView;

  private View buttonVerifyCodeLoginView;

  private View imageLoginWechatView;

  private View imageLoginQqView;

  private View checkProtocolView;

  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the ID is absent or the view has another type, and the quoted
    // text names the field in that error.
    target.mImageLogo = Utils.findRequiredViewAsType(source, R.id.image_logo, "field 'mImageLogo'", GifImageView.class);
    target.mIndexLayout = Utils.findRequiredViewAsType(source, R.id.index_layout, "field 'mIndexLayout'", TabIndexLayout.class);
    target.mPagerLayout = Utils.findRequiredViewAsType(source, R.id.pager_layout, "field 'mPagerLayout'", PagerLayout.class);
    target.mCircleView = Utils.findRequiredViewAsType(source, R.id.circle_view, "field 'mCircleView'", WaterView.class);
    target.mEditEmail = Utils.findRequiredViewAsType(source, R.id.edit_email_login, "field 'mEditEmail'", AppCompatEditText.class);
    target.mEditVerifyCode = Utils.findRequiredViewAsType(source, R.id.edit_code_login, "field 'mEditVerifyCode'", AppCompatEditText.class);
    target.mEditPasswordPhone = Utils.findRequiredViewAsType(source, R.id.edit_password_login, "field 'mEditPasswordPhone'", AppCompatEditText.class);
    target.mEditPhone = Utils.findRequiredViewAsType(source, R.id.edit_phone_login, "field 'mEditPhone'", AppCompatEditText.class);
    target.mEditPasswordEmail = Utils.findRequiredViewAsType(source, R.id.edit_password_login_email, "field 'mEditPasswordEmail'", AppCompatEditText.class);
    target.mSquareLayout = Utils.findRequiredViewAsType(source, R.id.square, "field 'mSquareLayout'", SquareLayout.class);
    target.mTextApp = Utils.findRequiredViewAsType(source, R.id.text_app, "field 'mTextApp'", TextView.class);
    // This view is both a field and a click target, so it is looked up once and then cast, and the
    // description names both uses.
    view = Utils.findRequiredView(source, R.id.text_verify_code, "field 'mTextVerifyCode' and method 'onClick'");
    target.mTextVerifyCode = Utils.castView(view, R.id.text_verify_code, "field 'mTextVerifyCode'", TextView.class);
    textVerifyCodeView = view;
    // The debouncing listener drops a rapid repeated click, so a double tap does not run onClick
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTextProtocol = Utils.findRequiredViewAsType(source, R.id.text_protocol, "field 'mTextProtocol'", RichTextView.class);
    target.mImageProtocol = Utils.findRequiredViewAsType(source, R.id.image_protocol, "field 'mImageProtocol'", ImageView.class);
    // Looked up without a field, since only its click is bound.
    view = Utils.findRequiredView(source, R.id.button_verify_code_login, "method 'onClick'");
    buttonVerifyCodeLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_login_wechat, "method 'onClick'");
    imageLoginWechatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_login_qq, "method 'onClick'");
    imageLoginQqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.check_protocol, "method 'onClick'");
    checkProtocolView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    RegisterActivity target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields is why the activity's animation end listener checks mCircleView for null.
    target.mImageLogo = null;
    target.mIndexLayout = null;
    target.mPagerLayout = null;
    target.mCircleView = null;
    target.mEditEmail = null;
    target.mEditVerifyCode = null;
    target.mEditPasswordPhone = null;
    target.mEditPhone = null;
    target.mEditPasswordEmail = null;
    target.mSquareLayout = null;
    target.mTextApp = null;
    target.mTextVerifyCode = null;
    target.mTextProtocol = null;
    target.mImageProtocol = null;

    // Each listener is removed before its view reference is released, so these views no longer
    // call into the activity.
    textVerifyCodeView.setOnClickListener(null);
    textVerifyCodeView = null;
    buttonVerifyCodeLoginView.setOnClickListener(null);
    buttonVerifyCodeLoginView = null;
    imageLoginWechatView.setOnClickListener(null);
    imageLoginWechatView = null;
    imageLoginQqView.setOnClickListener(null);
    imageLoginQqView = null;
    checkProtocolView.setOnClickListener(null);
    checkProtocolView = null;
  }
}
