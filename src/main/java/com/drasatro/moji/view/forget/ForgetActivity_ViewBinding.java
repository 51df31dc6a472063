/*
 * Binds ForgetActivity's two input fields and its verify-code label to the inflated layout. Clicks
 * on the label, back and next views are routed to target.onClick through debouncing listeners.
 * unbind clears the target's fields and detaches the three listeners, and throws if called a
 * second time.
 */
package com.drasatro.moji.view.forget;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.moji.R;

/**
 * View binding holder for {@link ForgetActivity}.
 */
public class ForgetActivity_ViewBinding implements Unbinder {
    private ForgetActivity target;
    private View verifyCodeView;
    private View backButton;
    private View nextButton;

    public ForgetActivity_ViewBinding(ForgetActivity target, View source) {
        this.target = target;

        target.mEditAccount = Utils.findRequiredViewAsType(source, R.id.edit_account, "field 'mEditAccount'",
                AppCompatEditText.class);
        target.mEditVerifyCode = Utils.findRequiredViewAsType(source, R.id.edit_verify_code, "field 'mEditVerifyCode'",
                AppCompatEditText.class);
        // text_verify_code is looked up once and used both as the mTextVerifyCode field and as a
        // click target, so one view reference serves both.
        verifyCodeView = Utils.findRequiredView(source, R.id.text_verify_code, "field 'mTextVerifyCode' and method 'onClick'");
        // castView throws if the found view is not a TextView, naming the field in the message.
        target.mTextVerifyCode = Utils.castView(verifyCodeView, R.id.text_verify_code, "field 'mTextVerifyCode'",
                TextView.class);
        verifyCodeView.setOnClickListener(new DebouncingOnClickListener() {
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

        nextButton = Utils.findRequiredView(source, R.id.btn_next, "method 'onClick'");
        nextButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        ForgetActivity target = this.target;
        // target is null only after a previous unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEditAccount = null;
        target.mEditVerifyCode = null;
        target.mTextVerifyCode = null;

        // Listeners are detached because each one captures target and would otherwise keep the
        // activity reachable from the views.
        verifyCodeView.setOnClickListener(null);
        verifyCodeView = null;
        backButton.setOnClickListener(null);
        backButton = null;
        nextButton.setOnClickListener(null);
        nextButton = null;
    }
}
