/*
 * Binds the nine privacy rows of PersonalListActivity to its onClick. The constructor finds each
 * row by id in the source view, keeps it in its own field, and gives it a debounced listener that
 * forwards the clicked view, so onClick can tell the rows apart by id. unbind undoes this for all
 * nine rows. It drops the activity reference first, so a second call throws instead of touching
 * cleared fields.
 */
package com.drasatro.moji.view.setting;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.moji.R;

public class PersonalListActivity_ViewBinding implements Unbinder {
  /**
   * Used only to make unbind single-use. No fields of the activity are set here, since its only
   * binding is the click annotation.
   */
  private PersonalListActivity target;

  /**
   * Each row view is kept in its own field so unbind can remove exactly the listener that was set
   * on it.
   */
  private View avatarItemView;

  private View nicknameItemView;

  private View sexItemView;

  private View phoneItemView;

  private View emailItemView;

  private View wechatItemView;

  private View qqItemView;

  private View versionItemView;

  private View deviceItemView;

  public PersonalListActivity_ViewBinding(final PersonalListActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks this id, naming onClick in the message, so a missing row fails
    // when the screen binds rather than when it is tapped.
    view = Utils.findRequiredView(source, R.id.item_avatar, "method 'onClick'");
    avatarItemView = view;
    // The debouncing listener ignores a click that arrives before the main thread has re-enabled
    // clicks after the previous one. So rapid taps, even on two different rows, start only one
    // detail screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The remaining rows repeat the same find, store and listen steps. Their order has no effect
    // because each listener is independent.
    view = Utils.findRequiredView(source, R.id.item_nickname, "method 'onClick'");
    nicknameItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_sex, "method 'onClick'");
    sexItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_phone, "method 'onClick'");
    phoneItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_email, "method 'onClick'");
    emailItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_wechat, "method 'onClick'");
    wechatItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_qq, "method 'onClick'");
    qqItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The version and device rows are bound like the rest. Their clicks reach onClick even though
    // those rows show fixed device data rather than user fields.
    view = Utils.findRequiredView(source, R.id.item_version, "method 'onClick'");
    versionItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_device, "method 'onClick'");
    deviceItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    PersonalListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the listeners releases the anonymous classes, each of which captures the activity.
    avatarItemView.setOnClickListener(null);
    avatarItemView = null;
    nicknameItemView.setOnClickListener(null);
    nicknameItemView = null;
    sexItemView.setOnClickListener(null);
    sexItemView = null;
    phoneItemView.setOnClickListener(null);
    phoneItemView = null;
    emailItemView.setOnClickListener(null);
    emailItemView = null;
    wechatItemView.setOnClickListener(null);
    wechatItemView = null;
    qqItemView.setOnClickListener(null);
    qqItemView = null;
    versionItemView.setOnClickListener(null);
    versionItemView = null;
    deviceItemView.setOnClickListener(null);
    deviceItemView = null;
  }
}
