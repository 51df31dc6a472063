/*
 * Connects a WriteActivity to the views in its layout and later disconnects them. The constructor
 * looks up six required views by id and stores each in a field of the activity. It gives three of
 * them, the edit view, the date text and the category button, a debouncing click listener that
 * forwards to the activity's onClick. Those three views are also kept here so that unbind can
 * remove their listeners after clearing the activity's fields.
 */
package com.drasatro.moji.view.write;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.moji.R;
import com.drasatro.moji.widget.AutoImageView;
import com.drasatro.moji.widget.SmoothLayout;
import com.drasatro.moji.widget.rich.RichEditLayout;

public class WriteActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the binding as already released.
   */
  private WriteActivity target;

  private View viewEditView;

  private View viewTextDate;

  private View viewBtnCategory;

  public WriteActivity_ViewBinding(final WriteActivity target, View source) {
    this.target = target;

    View view;
    // The description string goes into the exception thrown when the id is missing from source;
    // the found view is then cast to RichEditLayout.
    view = Utils.findRequiredView(source, R.id.edit_view, "field 'mEditView' and method 'onClick'");
    target.mEditView = Utils.castView(view, R.id.edit_view, "field 'mEditView'", RichEditLayout.class);
    viewEditView = view;
    // DebouncingOnClickListener ignores clicks that follow too closely on a previous one, so a
    // rapid double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mImagePager = Utils.findRequiredViewAsType(source, R.id.image_pager, "field 'mImagePager'", AutoImageView.class);
    target.mFrameContent = Utils.findRequiredViewAsType(source, R.id.frame_content, "field 'mFrameContent'", SmoothLayout.class);
    view = Utils.findRequiredView(source, R.id.text_date, "field 'mTextDate' and method 'onClick'");
    target.mTextDate = Utils.castView(view, R.id.text_date, "field 'mTextDate'", TextView.class);
    viewTextDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_category, "field 'mBtnCategory' and method 'onClick'");
    target.mBtnCategory = Utils.castView(view, R.id.btn_category, "field 'mBtnCategory'", ImageButton.class);
    viewBtnCategory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTextCount = Utils.findRequiredViewAsType(source, R.id.text_count, "field 'mTextCount'", TextView.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field nulled before any clearing, so a second unbind
    // call fails the null check and throws IllegalStateException.
    WriteActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditView = null;
    target.mImagePager = null;
    target.mFrameContent = null;
    target.mTextDate = null;
    target.mBtnCategory = null;
    target.mTextCount = null;

    // Listeners are removed from the views themselves because each anonymous listener holds a
    // reference to the activity.
    viewEditView.setOnClickListener(null);
    viewEditView = null;
    viewTextDate.setOnClickListener(null);
    viewTextDate = null;
    viewBtnCategory.setOnClickListener(null);
    viewBtnCategory = null;
  }
}
