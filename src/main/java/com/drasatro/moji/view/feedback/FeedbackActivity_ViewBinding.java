package com.drasatro.moji.view.feedback;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * View binding holder for {@link FeedbackActivity}.
 */
public class FeedbackActivity_ViewBinding implements Unbinder {
    /**
     * Each clickable view is kept so unbind can detach its listener.
     */
    private FeedbackActivity target;
    private View suggestTab;
    private View errorTab;
    private View helpTab;
    private View copyQqButton;
    private View backButton;
    private View submitButton;

    /**
     * Every lookup is required, so a layout missing any of these ids fails here at bind time
     * rather than later with a null field.
     */
    public FeedbackActivity_ViewBinding(FeedbackActivity target, View source) {
        this.target = target;

        // The string argument names the field only for the error message when the view is missing
        // or has the wrong type.
        target.mTextSuggest = Utils.findRequiredViewAsType(source, 2131297140, "field 'mTextSuggest'",
                TextView.class);
        target.mTextError = Utils.findRequiredViewAsType(source, 2131297073, "field 'mTextError'",
                TextView.class);
        target.mTextHelper = Utils.findRequiredViewAsType(source, 2131297084, "field 'mTextHelper'",
                TextView.class);
        target.mTextTip = Utils.findRequiredViewAsType(source, 2131296527, "field 'mTextTip'",
                TextView.class);
        target.mIndexSuggest = Utils.findRequiredView(source, 2131297176, "field 'mIndexSuggest'");
        target.mIndexError = Utils.findRequiredView(source, 2131297171, "field 'mIndexError'");
        target.mIndexHelp = Utils.findRequiredView(source, 2131297172, "field 'mIndexHelp'");
        target.mEditContent = Utils.findRequiredViewAsType(source, 2131296504, "field 'mEditContent'",
                AppCompatEditText.class);
        target.mEditEmail = Utils.findRequiredViewAsType(source, 2131296503, "field 'mEditEmail'",
                AppCompatEditText.class);

        // All six click targets send to the single onClick, which tells them apart by view id. The
        // debouncing listener ignores rapid repeat taps, which keeps a double tap from submitting
        // twice.
        submitButton = Utils.findRequiredView(source, 2131296362, "method 'onClick'");
        submitButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        suggestTab = Utils.findRequiredView(source, 2131296749, "method 'onClick'");
        suggestTab.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        errorTab = Utils.findRequiredView(source, 2131296712, "method 'onClick'");
        errorTab.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        helpTab = Utils.findRequiredView(source, 2131296717, "method 'onClick'");
        helpTab.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        copyQqButton = Utils.findRequiredView(source, 2131296615, "method 'onClick'");
        copyQqButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });


        backButton = Utils.findRequiredView(source, 2131296607, "method 'onClick'");
        backButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * Unbind may run only once; a second call throws because target has already been cleared.
     */
    @Override
    public void unbind() {
        FeedbackActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields and listeners drops the references between views and activity, so
        // neither keeps the other reachable after unbinding.
        target.mTextSuggest = null;
        target.mTextError = null;
        target.mTextHelper = null;
        target.mTextTip = null;
        target.mIndexSuggest = null;
        target.mIndexError = null;
        target.mIndexHelp = null;
        target.mEditContent = null;
        target.mEditEmail = null;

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
