/*
 * Binds the views of an UpdateActivityH5V2 layout to the activity's fields and routes taps on
 * seven controls to the activity's onClick. The constructor looks up each id under the given root
 * and casts it where a field needs it. For each clickable id it installs a debouncing listener
 * that calls target.onClick with the tapped view, and keeps that view in a private field. unbind
 * must run once, after construction; it nulls every field it set on the target and removes the
 * seven listeners, leaving the binding holding no references.
 */
package com.drasatro.moji.view.update;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.moji.R;
import com.drasatro.moji.widget.AutoImageView;
import com.drasatro.moji.widget.SmoothLayout;
import com.drasatro.moji.widget.h5.RichWebView;

public class UpdateActivityH5V2_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private UpdateActivityH5V2 target;

  private View viewEditView;

  private View viewBtnCategory;

  private View viewMoodChoose;

  private View viewCategoryItem;

  private View viewPapersTemplate;

  private View viewOption;

  private View viewRichMore;

  /**
   * Every lookup is required. If source lacks an id, or a view has the wrong class, the Utils call
   * throws IllegalStateException, and the description string names the field or method involved.
   * The layout ids and these lookups therefore have to change together.
   */
  public UpdateActivityH5V2_ViewBinding(final UpdateActivityH5V2 target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.web_view, "field 'mEditView' and method 'onClick'");
    target.mEditView = Utils.castView(view, R.id.web_view, "field 'mEditView'", RichWebView.class);
    viewEditView = view;
    // The anonymous listener captures target, so the view keeps the activity reachable until
    // unbind removes it. The debouncing base ignores a second tap that arrives before its reset
    // has run on the main thread, so a quick double tap produces one onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // All seven listeners call the same onClick with the tapped view, so the activity has to
        // tell the controls apart from that argument.
        target.onClick(clickedView);
      }
    });
    // Views with no click handler are looked up and cast in one step and are not kept in this
    // class.
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mScrollView'", NestedScrollView.class);
    target.mRichBar = Utils.findRequiredViewAsType(source, R.id.linear_rich_bar, "field 'mRichBar'", LinearLayout.class);
    target.mBtnKeyboard = Utils.findRequiredViewAsType(source, R.id.icon_keyboard, "field 'mBtnKeyboard'", ImageView.class);
    target.mBtnFont = Utils.findRequiredViewAsType(source, R.id.icon_font, "field 'mBtnFont'", ImageView.class);
    target.mBtnPager = Utils.findRequiredViewAsType(source, R.id.icon_pager, "field 'mBtnPager'", ImageView.class);
    target.mImagePager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mImagePager'", AutoImageView.class);
    target.mFrameContent = Utils.findRequiredViewAsType(source, R.id.frame_content, "field 'mFrameContent'", SmoothLayout.class);
    view = Utils.findRequiredView(source, R.id.icon_classify, "field 'mBtnCategory' and method 'onClick'");
    target.mBtnCategory = Utils.castView(view, R.id.icon_classify, "field 'mBtnCategory'", ImageView.class);
    viewBtnCategory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mTextCount = Utils.findRequiredViewAsType(source, R.id.text_count, "field 'mTextCount'", TextView.class);
    target.mLinearStyle = Utils.findRequiredViewAsType(source, R.id.linear_style, "field 'mLinearStyle'", LinearLayout.class);
    target.mImageColor = Utils.findRequiredViewAsType(source, R.id.ic_color, "field 'mImageColor'", ImageView.class);
    target.mImageSize = Utils.findRequiredViewAsType(source, R.id.ic_size, "field 'mImageSize'", ImageView.class);
    target.mImageBold = Utils.findRequiredViewAsType(source, R.id.ic_bold, "field 'mImageBold'", ImageView.class);
    target.mImageTilt = Utils.findRequiredViewAsType(source, R.id.ic_tilt, "field 'mImageTilt'", ImageView.class);
    target.mImageUnderline = Utils.findRequiredViewAsType(source, R.id.ic_underline, "field 'mImageUnderline'", ImageView.class);
    target.mImageDel = Utils.findRequiredViewAsType(source, R.id.ic_delete, "field 'mImageDel'", ImageView.class);
    // This id gets only a handler and no activity field. Its view is kept in viewMoodChoose only
    // so that unbind can remove the listener.
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'onClick'");
    viewMoodChoose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.icon_time, "method 'onClick'");
    viewCategoryItem = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.icon_red, "method 'onClick'");
    viewPapersTemplate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.icon_undo, "method 'onClick'");
    viewOption = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.icon_baht, "method 'onClick'");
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
    // Copying to a local and nulling this.target before anything else makes a repeated unbind
    // throw instead of clearing the fields a second time.
    UpdateActivityH5V2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditView = null;
    target.mScrollView = null;
    target.mRichBar = null;
    target.mBtnKeyboard = null;
    target.mBtnFont = null;
    target.mBtnPager = null;
    target.mImagePager = null;
    target.mFrameContent = null;
    target.mBtnCategory = null;
    target.mTextCount = null;
    target.mLinearStyle = null;
    target.mImageColor = null;
    target.mImageSize = null;
    target.mImageBold = null;
    target.mImageTilt = null;
    target.mImageUnderline = null;
    target.mImageDel = null;

    // Removing each listener drops the captured target reference from views that may outlive the
    // activity.
    viewEditView.setOnClickListener(null);
    viewEditView = null;
    viewBtnCategory.setOnClickListener(null);
    viewBtnCategory = null;
    viewMoodChoose.setOnClickListener(null);
    viewMoodChoose = null;
    viewCategoryItem.setOnClickListener(null);
    viewCategoryItem = null;
    viewPapersTemplate.setOnClickListener(null);
    viewPapersTemplate = null;
    viewOption.setOnClickListener(null);
    viewOption = null;
    viewRichMore.setOnClickListener(null);
    viewRichMore = null;
  }
}
