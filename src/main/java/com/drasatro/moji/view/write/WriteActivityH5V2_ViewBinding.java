/*
 * Binds WriteActivityH5V2's view fields and click handling to an inflated view tree with
 * ButterKnife's Utils helpers. The constructor looks up each required view by id, casts it into
 * the matching activity field, and gives seven views a debounced click listener that forwards to
 * activity.onClick. unbind must be called at most once: it nulls every field it set, removes those
 * seven listeners and clears its own activity reference, and a second call throws
 * IllegalStateException.
 */
package com.drasatro.moji.view.write;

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

public class WriteActivityH5V2_ViewBinding implements Unbinder {
  /**
   * Doubles as the bound flag: non-null from construction until unbind.
   */
  private WriteActivityH5V2 activity;

  /**
   * The click views are kept only so unbind can detach their listeners; clickView1 to clickView5
   * are text_back, btn_category_date, image_forward, image_back and text_save, in that order.
   */
  private View editClickView;

  private View categoryClickView;

  private View clickView1;

  private View clickView2;

  private View clickView3;

  private View clickView4;

  private View clickView5;

  public WriteActivityH5V2_ViewBinding(WriteActivityH5V2 activity, View source) {
    this.activity = activity;

    View view;
    // findRequiredView fails with an exception whose message includes the quoted description when
    // the id is absent from source, so every id here must exist in the layout.
    view = Utils.findRequiredView(source, R.id.editView, "field 'mEditView' and method 'onClick'");
    // castView checks that the view is a RichWebView before it is stored in the field.
    activity.mEditView = Utils.castView(view, R.id.editView, "field 'mEditView'", RichWebView.class);
    editClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All seven listeners call the same onClick, so the activity must tell the views apart by
        // their id.
        activity.onClick(p0);
      }
    });
    // Found and cast in one step; these views get a field but no click listener.
    activity.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mScrollView'", NestedScrollView.class);
    activity.mRichBar = Utils.findRequiredViewAsType(source, R.id.rich_bar, "field 'mRichBar'", LinearLayout.class);
    activity.mBtnKeyboard = Utils.findRequiredViewAsType(source, R.id.btn_keyboard, "field 'mBtnKeyboard'", ImageView.class);
    activity.mBtnFont = Utils.findRequiredViewAsType(source, R.id.btn_font, "field 'mBtnFont'", ImageView.class);
    activity.mBtnPager = Utils.findRequiredViewAsType(source, R.id.btn_pager, "field 'mBtnPager'", ImageView.class);
    activity.mImagePager = Utils.findRequiredViewAsType(source, R.id.image_pager, "field 'mImagePager'", AutoImageView.class);
    activity.mFrameContent = Utils.findRequiredViewAsType(source, R.id.frame_content, "field 'mFrameContent'", SmoothLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_category, "field 'mBtnCategory' and method 'onClick'");
    activity.mBtnCategory = Utils.castView(view, R.id.btn_category, "field 'mBtnCategory'", ImageView.class);
    categoryClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.onClick(p0);
      }
    });
    activity.mTextCount = Utils.findRequiredViewAsType(source, R.id.text_count, "field 'mTextCount'", TextView.class);
    activity.mLinearStyle = Utils.findRequiredViewAsType(source, R.id.linear_style, "field 'mLinearStyle'", LinearLayout.class);
    activity.mImageColor = Utils.findRequiredViewAsType(source, R.id.image_color, "field 'mImageColor'", ImageView.class);
    activity.mImageSize = Utils.findRequiredViewAsType(source, R.id.image_size, "field 'mImageSize'", ImageView.class);
    activity.mImageBold = Utils.findRequiredViewAsType(source, R.id.image_bold, "field 'mImageBold'", ImageView.class);
    activity.mImageTilt = Utils.findRequiredViewAsType(source, R.id.image_tilt, "field 'mImageTilt'", ImageView.class);
    activity.mImageUnderline = Utils.findRequiredViewAsType(source, R.id.image_underline, "field 'mImageUnderline'", ImageView.class);
    activity.mImageDel = Utils.findRequiredViewAsType(source, R.id.image_del, "field 'mImageDel'", ImageView.class);
    // Views bound only for clicks have no activity field, which is why their descriptions mention
    // only the method.
    view = Utils.findRequiredView(source, R.id.text_back, "method 'onClick'");
    clickView1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_category_date, "method 'onClick'");
    clickView2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_forward, "method 'onClick'");
    clickView3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_back, "method 'onClick'");
    clickView4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_save, "method 'onClick'");
    clickView5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    WriteActivityH5V2 target = activity;
    // A null activity means unbind already ran; the check turns a second call into an
    // IllegalStateException instead of a failure on the cleared references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    activity = null;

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

    // Each listener captured the constructor's activity argument directly, so removing the
    // listeners is what stops later clicks from reaching onClick after unbind.
    editClickView.setOnClickListener(null);
    editClickView = null;
    categoryClickView.setOnClickListener(null);
    categoryClickView = null;
    clickView1.setOnClickListener(null);
    clickView1 = null;
    clickView2.setOnClickListener(null);
    clickView2 = null;
    clickView3.setOnClickListener(null);
    clickView3 = null;
    clickView4.setOnClickListener(null);
    clickView4 = null;
    clickView5.setOnClickListener(null);
    clickView5 = null;
  }
}
