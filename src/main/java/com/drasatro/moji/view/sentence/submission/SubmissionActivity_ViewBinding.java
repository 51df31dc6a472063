/*
 * Connects the submission activity's annotated fields and its click handler to views found in the
 * inflated layout, and undoes this in unbind. The constructor looks up each required view by id
 * and casts it to the field's type. Both buttons forward to onClick through a debouncing listener.
 * unbind clears the fields and listeners so the activity's views are no longer held.
 */
package com.drasatro.moji.view.sentence.submission;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.moji.R;
import com.google.android.material.tabs.TabLayout;

public class SubmissionActivity_ViewBinding implements Unbinder {
    private SubmissionActivity target;

    /**
     * Kept only so unbind can remove the listeners it set.
     */
    private View mBackView;
    private View mSubmitView;

    public SubmissionActivity_ViewBinding(SubmissionActivity target, View source) {
        this.target = target;

        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
        target.mEditAuthor = Utils.findRequiredViewAsType(source, R.id.edit_author, "field 'mEditAuthor'", AppCompatEditText.class);
        target.mEditTitle = Utils.findRequiredViewAsType(source, R.id.edit_title, "field 'mEditTitle'", AppCompatEditText.class);
        target.mEditContent = Utils.findRequiredViewAsType(source, R.id.edit_content, "field 'mEditContent'", AppCompatEditText.class);
        View view;
        // findRequiredView throws when the id is absent; the description string names the member
        // in that error.
        mBackView = view = Utils.findRequiredView(source, R.id.button_back, "method 'onClick'");
        // A debouncing listener drops a click that comes right after another, so a quick double
        // tap does not run onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        mSubmitView = view = Utils.findRequiredView(source, R.id.button_submit, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override public void unbind() {
        SubmissionActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTabLayout = null;
        target.mEditAuthor = null;
        target.mEditTitle = null;
        target.mEditContent = null;

        mBackView.setOnClickListener(null);
        mBackView = null;
        mSubmitView.setOnClickListener(null);
        mSubmitView = null;
    }
}
