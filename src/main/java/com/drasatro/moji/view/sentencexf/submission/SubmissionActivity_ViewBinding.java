/*
 * Wires SubmissionActivity to its layout. The constructor looks up the tab layout and the three
 * edit fields, stores them on the activity, and routes clicks from the back and submit buttons to
 * its onClick. unbind reverses this: it nulls the activity's view fields and removes both click
 * listeners so the views no longer reach the activity. It can run only once; a second call throws.
 */
package com.drasatro.moji.view.sentencexf.submission;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.moji.R;
import com.google.android.material.tabs.TabLayout;

public class SubmissionActivity_ViewBinding implements Unbinder {
  private SubmissionActivity target;

  private View backButtonView;

  private View submitButtonView;

  public SubmissionActivity_ViewBinding(final SubmissionActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the source view or the view has
    // another type, so a layout change fails at bind time instead of on first use.
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'mTabLayout'", TabLayout.class);
    target.mEditAuthor = Utils.findRequiredViewAsType(source, R.id.edit_author, "field 'mEditAuthor'", AppCompatEditText.class);
    target.mEditTitle = Utils.findRequiredViewAsType(source, R.id.edit_title, "field 'mEditTitle'", AppCompatEditText.class);
    target.mEditContent = Utils.findRequiredViewAsType(source, R.id.edit_content, "field 'mEditContent'", AppCompatEditText.class);
    view = Utils.findRequiredView(source, R.id.back_button, "method 'onClick'");
    backButtonView = view;
    // The debouncing listener ignores a click that arrives before the main thread has re-enabled
    // clicks after the previous one. This stops a quick double tap from reaching onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_submit, "method 'onClick'");
    submitButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    SubmissionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mEditAuthor = null;
    target.mEditTitle = null;
    target.mEditContent = null;

    // Removing the listeners matters because each anonymous listener captures the target activity.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    submitButtonView.setOnClickListener(null);
    submitButtonView = null;
  }
}
