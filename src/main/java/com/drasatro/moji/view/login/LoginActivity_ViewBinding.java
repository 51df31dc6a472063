/*
 * Wires LoginActivity to its layout: it fills the eight annotated view fields and routes six
 * clickable views to onClick through debouncing listeners. The constructor needs every listed id
 * to exist in the source view. unbind reverses the work once, nulling the fields and detaching the
 * listeners.
 */
package com.drasatro.moji.view.login;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.moji.R;
import com.drasatro.moji.widget.RichTextView;
import com.drasatro.moji.widget.WaterView;
import com.drasatro.moji.widget.media.SquareLayout;

import pl.droidsonroids.gif.GifImageView;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind. A null value marks the bindings as already cleared.
   */
  private LoginActivity target;

  /**
   * The clickable views are held only so unbind can detach their listeners.
   */
  private View viewLogin;

  private View viewRegister;

  private View viewForget;

  private View viewWechat;

  private View viewQq;

  private View viewProtocol;

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type. The
    // quoted text names the field in that error.
    target.mImageLogo = Utils.findRequiredViewAsType(source, R.id.image_logo, "field 'mImageLogo'", GifImageView.class);
    target.mCircleView = Utils.findRequiredViewAsType(source, R.id.circle_logo, "field 'mCircleView'", WaterView.class);
    target.mSquareLayout = Utils.findRequiredViewAsType(source, R.id.layout_logo, "field 'mSquareLayout'", SquareLayout.class);
    target.mEditAccount = Utils.findRequiredViewAsType(source, R.id.edit_account, "field 'mEditAccount'", AppCompatEditText.class);
    target.mEditPWD = Utils.findRequiredViewAsType(source, R.id.edit_pwd, "field 'mEditPWD'", AppCompatEditText.class);
    target.mTextApp = Utils.findRequiredViewAsType(source, R.id.text_app, "field 'mTextApp'", TextView.class);
    target.mTextProtocol = Utils.findRequiredViewAsType(source, R.id.text_protocol, "field 'mTextProtocol'", RichTextView.class);
    target.mImageProtocol = Utils.findRequiredViewAsType(source, R.id.image_protocol, "field 'mImageProtocol'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_login, "method 'onClick'");
    viewLogin = view;
    // Debouncing listeners share one enabled flag. A click blocks further clicks on any of them
    // until the main thread re-enables it, so a double tap on login reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_register, "method 'onClick'");
    viewRegister = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_forget, "method 'onClick'");
    viewForget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_wechat, "method 'onClick'");
    viewWechat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_qq, "method 'onClick'");
    viewQq = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.group_protocol, "method 'onClick'");
    viewProtocol = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second call throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets code such as the animation end check in LoginActivity detect
    // teardown.
    target.mImageLogo = null;
    target.mCircleView = null;
    target.mSquareLayout = null;
    target.mEditAccount = null;
    target.mEditPWD = null;
    target.mTextApp = null;
    target.mTextProtocol = null;
    target.mImageProtocol = null;

    // Detaching the listeners drops their references to the activity held by the views.
    viewLogin.setOnClickListener(null);
    viewLogin = null;
    viewRegister.setOnClickListener(null);
    viewRegister = null;
    viewForget.setOnClickListener(null);
    viewForget = null;
    viewWechat.setOnClickListener(null);
    viewWechat = null;
    viewQq.setOnClickListener(null);
    viewQq = null;
    viewProtocol.setOnClickListener(null);
    viewProtocol = null;
  }
}
