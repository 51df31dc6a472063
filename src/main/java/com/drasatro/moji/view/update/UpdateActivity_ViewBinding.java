/*
 * Ties an UpdateActivity layout to its activity: six fields are filled from required ids. The edit
 * view, the date text and the category button also forward taps to the activity's onClick through
 * debouncing listeners. Those three views are kept here so that unbind can detach them. unbind
 * runs once after construction and clears everything it set.
 */
package com.drasatro.moji.view.update;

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

public class UpdateActivity_ViewBinding implements Unbinder {
  private UpdateActivity target;

  private View viewEditView;

  private View viewBtnCategory;

  private View viewTextDate;

  public UpdateActivity_ViewBinding(final UpdateActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.edit_image, "field 'mEditView' and method 'onClick'");
    // Here the edit view is cast to RichEditLayout, so the edit_image id must hold that type in
    // this layout. Otherwise castView throws IllegalStateException.
    target.mEditView = Utils.castView(view, R.id.edit_image, "field 'mEditView'", RichEditLayout.class);
    viewEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mImagePager = Utils.findRequiredViewAsType(source, R.id.image_papers, "field 'mImagePager'", AutoImageView.class);
    target.mFrameContent = Utils.findRequiredViewAsType(source, R.id.frame_layout, "field 'mFrameContent'", SmoothLayout.class);
    // text_date is both a field and a tap target in this activity, unlike the H5 variant where it
    // is only a field.
    view = Utils.findRequiredView(source, R.id.text_date, "field 'mTextDate' and method 'onClick'");
    target.mTextDate = Utils.castView(view, R.id.text_date, "field 'mTextDate'", TextView.class);
    viewTextDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_category, "field 'mBtnCategory' and method 'onClick'");
    // The category control is cast to ImageButton here, so the layout must declare that class for
    // btn_category.
    target.mBtnCategory = Utils.castView(view, R.id.btn_category, "field 'mBtnCategory'", ImageButton.class);
    viewBtnCategory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mTextCount = Utils.findRequiredViewAsType(source, R.id.text_count, "field 'mTextCount'", TextView.class);
  }

  @Override
  public void unbind() {
    UpdateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing this.target before the fields makes any second unbind throw IllegalStateException.
    this.target = null;

    target.mEditView = null;
    target.mImagePager = null;
    target.mFrameContent = null;
    target.mTextDate = null;
    target.mBtnCategory = null;
    target.mTextCount = null;

    // Each of the three listeners captures target, so removing them stops the views from keeping
    // the activity alive.
    viewEditView.setOnClickListener(null);
    viewEditView = null;
    viewTextDate.setOnClickListener(null);
    viewTextDate = null;
    viewBtnCategory.setOnClickListener(null);
    viewBtnCategory = null;
  }
}
