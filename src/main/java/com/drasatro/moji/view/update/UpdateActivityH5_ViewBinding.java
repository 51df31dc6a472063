/*
 * Connects an UpdateActivityH5 layout to its activity. It fills eleven activity fields from
 * required view ids, and sends taps on seven controls to the activity's single onClick through
 * debouncing listeners. Each clickable view is also kept here so that unbind can detach its
 * listener. unbind must follow construction exactly once; it clears the activity's fields, then
 * the listeners and the kept views.
 */
package com.drasatro.moji.view.update;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.moji.R;
import com.drasatro.moji.widget.AutoImageView;
import com.drasatro.moji.widget.SmoothLayout;
import com.drasatro.moji.widget.h5.RichWebView;

public class UpdateActivityH5_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second call fails the null check.
   */
  private UpdateActivityH5 target;

  private View viewEditView;

  private View viewBtnCategory;

  private View viewMoodChoose;

  private View viewTag;

  private View viewPapersTemplate;

  private View viewOption;

  private View viewRichMore;

  public UpdateActivityH5_ViewBinding(final UpdateActivityH5 target, View source) {
    this.target = target;

    View view;
    // The edit_image id serves both as the RichWebView field and as a tap target. It is looked up
    // once and cast separately, and castView throws IllegalStateException if the layout puts
    // another view type there.
    view = Utils.findRequiredView(source, R.id.edit_image, "field 'mEditView' and method 'onClick'");
    target.mEditView = Utils.castView(view, R.id.edit_image, "field 'mEditView'", RichWebView.class);
    viewEditView = view;
    // The listener holds target through the captured final parameter. Until unbind clears it, that
    // listener keeps the activity reachable from the view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // Views that are only read by the activity go through findRequiredViewAsType. That call fails
    // with IllegalStateException if the id is missing or has another class.
    target.mRichBar = Utils.findRequiredViewAsType(source, R.id.rich_bar, "field 'mRichBar'", LinearLayout.class);
    target.mBtnKeyboard = Utils.findRequiredViewAsType(source, R.id.btn_keyboard, "field 'mBtnKeyboard'", ImageView.class);
    target.mBtnFont = Utils.findRequiredViewAsType(source, R.id.btn_font, "field 'mBtnFont'", ImageView.class);
    target.mBtnPager = Utils.findRequiredViewAsType(source, R.id.btn_papers_edit, "field 'mBtnPager'", ImageView.class);
    target.mImagePager = Utils.findRequiredViewAsType(source, R.id.image_papers, "field 'mImagePager'", AutoImageView.class);
    target.mFrameContent = Utils.findRequiredViewAsType(source, R.id.frame_layout, "field 'mFrameContent'", SmoothLayout.class);
    target.mTextDate = Utils.findRequiredViewAsType(source, R.id.text_date, "field 'mTextDate'", TextView.class);
    target.mImageExpand = Utils.findRequiredViewAsType(source, R.id.image_expand, "field 'mImageExpand'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_category, "field 'mBtnCategory' and method 'onClick'");
    target.mBtnCategory = Utils.castView(view, R.id.btn_category, "field 'mBtnCategory'", ImageView.class);
    viewBtnCategory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mTextCount = Utils.findRequiredViewAsType(source, R.id.text_count, "field 'mTextCount'", TextView.class);
    // mood_choose_view, tag_view, image_papers_template, image_option and rich_more get handlers
    // but no activity field. Their views are held only in this class's private fields.
    view = Utils.findRequiredView(source, R.id.mood_choose_view, "method 'onClick'");
    viewMoodChoose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tag_view, "method 'onClick'");
    viewTag = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_papers_template, "method 'onClick'");
    viewPapersTemplate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_option, "method 'onClick'");
    viewOption = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rich_more, "method 'onClick'");
    viewRichMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    // The null check on the copied target is the guard against unbinding twice. The field is
    // nulled before any clearing starts.
    UpdateActivityH5 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditView = null;
    target.mRichBar = null;
    target.mBtnKeyboard = null;
    target.mBtnFont = null;
    target.mBtnPager = null;
    target.mImagePager = null;
    target.mFrameContent = null;
    target.mTextDate = null;
    target.mImageExpand = null;
    target.mBtnCategory = null;
    target.mTextCount = null;

    // Detaching in this order mirrors the constructor. Any clickable view left with its listener
    // would still reference the activity.
    viewEditView.setOnClickListener(null);
    viewEditView = null;
    viewBtnCategory.setOnClickListener(null);
    viewBtnCategory = null;
    viewMoodChoose.setOnClickListener(null);
    viewMoodChoose = null;
    viewTag.setOnClickListener(null);
    viewTag = null;
    viewPapersTemplate.setOnClickListener(null);
    viewPapersTemplate = null;
    viewOption.setOnClickListener(null);
    viewOption = null;
    viewRichMore.setOnClickListener(null);
    viewRichMore = null;
  }
}
