/*
 * Connects FeedbackActivity's annotated fields and click handler to the inflated layout. The
 * constructor looks up each view by id, assigns the nine fields on the target, and attaches one
 * listener per clickable view that forwards to target.onClick. unbind reverses this: it nulls the
 * target's fields, detaches the six listeners and drops all references. The clickable views are
 * kept in fields only so unbind can reach them.
 */
package com.drasatro.moji.view.feedback;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import com.drasatro.moji.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * View binding holder for {@link FeedbackActivity}.
 */
public class FeedbackActivity_ViewBinding implements Unbinder {
    /**
     * Non-null between construction and unbind; unbind treats null here as a sign it was already
     * called.
     */
    private FeedbackActivity target;
    private View suggestTab;
    private View errorTab;
    private View helpTab;
    private View copyQqButton;
    private View backButton;
    private View submitButton;

    /**
     * If any id is missing from source, findRequiredView throws, and the quoted description names
     * the field or method in the message. A layout edit that removes one of these ids therefore
     * fails at bind time rather than at first use.
     */
    public FeedbackActivity_ViewBinding(FeedbackActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType also checks the view's class and throws if, for example,
        // tv_suggest is not a TextView.
        target.mTextSuggest = Utils.findRequiredViewAsType(source, R.id.tv_suggest, "field 'mTextSuggest'",
                TextView.class);
        target.mTextError = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'mTextError'",
                TextView.class);
        target.mTextHelper = Utils.findRequiredViewAsType(source, R.id.tv_help, "field 'mTextHelper'",
                TextView.class);
        target.mTextTip = Utils.findRequiredViewAsType(source, R.id.text_tip, "field 'mTextTip'",
                TextView.class);
        // Indicator views are bound as plain View because onClick only toggles their visibility.
        target.mIndexSuggest = Utils.findRequiredView(source, R.id.index_suggest, "field 'mIndexSuggest'");
        target.mIndexError = Utils.findRequiredView(source, R.id.index_error, "field 'mIndexError'");
        target.mIndexHelp = Utils.findRequiredView(source, R.id.index_help, "field 'mIndexHelp'");
        target.mEditContent = Utils.findRequiredViewAsType(source, R.id.edit_content, "field 'mEditContent'",
                AppCompatEditText.class);
        target.mEditEmail = Utils.findRequiredViewAsType(source, R.id.edit_email, "field 'mEditEmail'",
                AppCompatEditText.class);

        submitButton = Utils.findRequiredView(source, R.id.btn_save, "method 'onClick'");
        // DebouncingOnClickListener drops repeat clicks that arrive too soon after an accepted
        // one. doClick passes the clicked view along, so onClick can branch on its id.
        submitButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        suggestTab = Utils.findRequiredView(source, R.id.ll_suggest, "method 'onClick'");
        suggestTab.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        errorTab = Utils.findRequiredView(source, R.id.ll_error, "method 'onClick'");
        errorTab.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        helpTab = Utils.findRequiredView(source, R.id.ll_help, "method 'onClick'");
        helpTab.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        copyQqButton = Utils.findRequiredView(source, R.id.ll_qq_group, "method 'onClick'");
        copyQqButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });


        backButton = Utils.findRequiredView(source, R.id.text_back, "method 'onClick'");
        backButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        FeedbackActivity target = this.target;
        // Calling unbind twice throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTextSuggest = null;
        target.mTextError = null;
        target.mTextHelper = null;
        target.mTextTip = null;
        target.mIndexSuggest = null;
        target.mIndexError = null;
        target.mIndexHelp = null;
        target.mEditContent = null;
        target.mEditEmail = null;

        // Listeners are removed before the references are dropped, because each anonymous listener
        // captures target and would otherwise keep the activity reachable from the view tree.
        backButton.setOnClickListener(null);
        backButton = null;
        submitButton.setOnClickListener(null);
        submitButton = null;
        suggestTab.setOnClickListener(null);
        suggestTab = null;
        errorTab.setOnClickListener(null);
        errorTab = null;
        helpTab.setOnClickListener(null);
        helpTab = null;
        copyQqButton.setOnClickListener(null);
        copyQqButton = null;
    }
}
