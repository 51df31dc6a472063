/*
 * Wires DustbinActivity to its views. The constructor stores the title and VIP frame in the
 * activity's fields and gives each of the four clickable views a DebouncingOnClickListener that
 * forwards to target.onClick. Those four views are kept in fields so that unbind can detach their
 * listeners and drop every reference. unbind works once; a second call throws
 * IllegalStateException.
 */
package com.drasatro.moji.view.dustbin;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.moji.R;

public class DustbinActivity_ViewBinding implements Unbinder {
  private DustbinActivity target;

  private View viewBack;

  private View viewRestore;

  private View viewDelete;

  private View viewVip;

  public DustbinActivity_ViewBinding(final DustbinActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup throws if the id is missing or has another type. The quoted string names
    // the field in that error message.
    target.mTextTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTextTitle'", TextView.class);
    target.mFrameVip = Utils.findRequiredViewAsType(source, R.id.frame_vip, "field 'mFrameVip'", FrameLayout.class);
    // One local variable is reused for each lookup, so each result is saved to its field before
    // the next lookup overwrites it.
    view = Utils.findRequiredView(source, R.id.ll_back, "method 'onClick'");
    viewBack = view;
    // The debouncing listener drops a click that arrives before an earlier one has been handled,
    // so a double tap opens one dialog, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_restore_all, "method 'onClick'");
    viewRestore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_delete_all, "method 'onClick'");
    viewDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_vip, "method 'onClick'");
    viewVip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DustbinActivity target = this.target;
    // The null check makes unbind single-use: the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextTitle = null;
    target.mFrameVip = null;

    // Clearing the listeners matters because each anonymous listener captures target. A view that
    // outlives the binding would otherwise keep the activity reachable.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewRestore.setOnClickListener(null);
    viewRestore = null;
    viewDelete.setOnClickListener(null);
    viewDelete = null;
    viewVip.setOnClickListener(null);
    viewVip = null;
  }
}
