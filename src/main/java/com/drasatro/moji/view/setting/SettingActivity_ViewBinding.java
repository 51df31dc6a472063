/*
 * Binds SettingActivity's five view fields by id from the source view, and routes clicks on the
 * logout text and the back image to target.onClick through debouncing listeners. unbind reverses
 * this once: it clears the fields and both click listeners. A second call throws because target is
 * already null.
 */
package com.drasatro.moji.view.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.moji.R;

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  private View logoutView;
  private View backView;

  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    // One lookup serves both the field and the click listener. The view is also kept so that
    // unbind can detach the listener.
    View view = Utils.findRequiredView(source, R.id.text_logout, "field 'mTextLogout' and method 'onClick'");
    target.mTextLogout = Utils.castView(view, R.id.text_logout, "field 'mTextLogout'", TextView.class);
    logoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mTextTitle = Utils.findRequiredViewAsType(source, com.drasatro.moji.R.id.tv_title, "field 'mTextTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.image_back, "field 'mImageBack' and method 'onClick'");
    target.mImageBack = Utils.castView(view, R.id.image_back, "field 'mImageBack'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mScrollView = Utils.findRequiredViewAsType(source, com.drasatro.moji.R.id.scrollView, "field 'mScrollView'", NestedScrollView.class);
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    // Target is cleared first, so this check makes any repeated unbind throw at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mTextLogout = null;
    target.mTextTitle = null;
    target.mImageBack = null;
    target.mScrollView = null;

    // Listeners are removed so the kept views no longer reach the activity through the anonymous
    // listeners.
    logoutView.setOnClickListener(null);
    logoutView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
