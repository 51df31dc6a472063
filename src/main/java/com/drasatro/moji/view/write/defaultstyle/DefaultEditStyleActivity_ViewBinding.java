/*
 * Connects the views in DefaultEditStyleActivity's layout to its fields and routes the back and
 * reset buttons to its onClick. The constructor looks up each id in source, and ButterKnife's
 * Utils throws when a required view is missing or has the wrong type. unbind undoes all of this
 * and can run only once.
 */
package com.drasatro.moji.view.write.defaultstyle;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.moji.R;

public class DefaultEditStyleActivity_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind, where a null value marks the binding as already released.
   */
  private DefaultEditStyleActivity target;

  /**
   * Button views kept only so that unbind can detach their listeners.
   */
  private View viewBack;

  private View viewReset;

  public DefaultEditStyleActivity_ViewBinding(final DefaultEditStyleActivity target, View source) {
    this.target = target;

    View view;
    target.mTextPre = Utils.findRequiredViewAsType(source, R.id.mTextPre, "field 'mTextPre'", TextView.class);
    target.mRecyclerViewColor = Utils.findRequiredViewAsType(source, R.id.mRecyclerViewColor, "field 'mRecyclerViewColor'", RecyclerView.class);
    target.mRecyclerViewSize = Utils.findRequiredViewAsType(source, R.id.mRecyclerViewSize, "field 'mRecyclerViewSize'", RecyclerView.class);
    target.mImageAlign = Utils.findRequiredViewAsType(source, R.id.mImageAlign, "field 'mImageAlign'", ImageView.class);
    target.mImageIndent = Utils.findRequiredViewAsType(source, R.id.mImageIndent, "field 'mImageIndent'", ImageView.class);
    target.mImageBold = Utils.findRequiredViewAsType(source, R.id.mImageBold, "field 'mImageBold'", ImageView.class);
    target.mImageItalic = Utils.findRequiredViewAsType(source, R.id.mImageItalic, "field 'mImageItalic'", ImageView.class);
    target.mImageUnderline = Utils.findRequiredViewAsType(source, R.id.mImageUnderline, "field 'mImageUnderline'", ImageView.class);
    target.mImageDel = Utils.findRequiredViewAsType(source, R.id.mImageDel, "field 'mImageDel'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.mButtonBack, "method 'onClick'");
    viewBack = view;
    // DebouncingOnClickListener ignores clicks that arrive before the main thread has re-enabled
    // it after the previous click, so a very fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mButtonReset, "method 'onClick'");
    viewReset = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DefaultEditStyleActivity target = this.target;
    // A second call throws IllegalStateException instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops references to the view tree; the activity must not use them after
    // this.
    target.mTextPre = null;
    target.mRecyclerViewColor = null;
    target.mRecyclerViewSize = null;
    target.mImageAlign = null;
    target.mImageIndent = null;
    target.mImageBold = null;
    target.mImageItalic = null;
    target.mImageUnderline = null;
    target.mImageDel = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
    viewReset.setOnClickListener(null);
    viewReset = null;
  }
}
