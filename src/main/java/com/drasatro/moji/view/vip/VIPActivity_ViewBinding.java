/*
 * Connects VIPActivity's fields and clicks. The constructor finds each required view in source and
 * stores it in the activity. It sends clicks on the three plan buttons and the close icon to
 * VIPActivity.onClick through debouncing listeners. unbind clears those fields and detaches all
 * four listeners, and it may run only once.
 */
package com.drasatro.moji.view.vip;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.moji.R;
import com.drasatro.moji.widget.RichTextView;

public class VIPActivity_ViewBinding implements Unbinder {

    /**
     * Set to null by unbind, so a second call is rejected.
     */
    private VIPActivity target;

    /**
     * Reused while binding. After the constructor it holds the close icon, which has no field in
     * the activity, and unbind relies on that to detach its listener.
     */
    private View view;

    /**
     * Kept so unbind can remove the first button's listener; secondView and thirdlyView do the
     * same for the other two buttons.
     */
    private View firstView;

    private View secondView;

    private View thirdlyView;

    public VIPActivity_ViewBinding(final VIPActivity target, View source) {
        this.target = target;

        // @formatter:off
        target.mTextNewUserTip = Utils.findRequiredViewAsType(source, R.id.text_new_user_tip, "field 'mTextNewUserTip'", TextView.class);
        target.mTextSecond = Utils.findRequiredViewAsType(source, R.id.text_second, "field 'mTextSecond'", TextView.class);
        target.mLinearTip = Utils.findRequiredViewAsType(source, R.id.linear_tip, "field 'mLinearTip'", LinearLayout.class);
        target.mTextTip = Utils.findRequiredViewAsType(source, R.id.text_tip, "field 'mTextTip'", TextView.class);
        // findRequiredView followed by castView yields both the typed field and a plain View to
        // attach the listener to. The string names the field and method in the error raised if the
        // id is absent.
        view = Utils.findRequiredView(source, R.id.btn_first, "field 'mBtnFirst' and method 'onClick'");
        target.mBtnFirst = Utils.castView(view, R.id.btn_first, "field 'mBtnFirst'", TextView.class);
        firstView = view;
        // The debounced listener ignores a click that comes before its reset, so a quick double
        // tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_second, "field 'mBtnSecond' and method 'onClick'");
        target.mBtnSecond = Utils.castView(view, R.id.btn_second, "field 'mBtnSecond'", TextView.class);
        secondView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_thirdly, "field 'mBtnThirdly' and method 'onClick'");
        target.mBtnThirdly = Utils.castView(view, R.id.btn_thirdly, "field 'mBtnThirdly'", TextView.class);
        thirdlyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mLinearPrise = Utils.findRequiredViewAsType(source, R.id.linear_prise, "field 'mLinearPrise'", LinearLayout.class);
        target.mRichText = Utils.findRequiredViewAsType(source, R.id.rich_text, "field 'mRichText'", RichTextView.class);
        // The close icon binds only a click, so its view is left in the field named view for
        // unbind.
        view = Utils.findRequiredView(source, R.id.iv_Close, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // @formatter:on
    }

    @Override
    public void unbind() {
        VIPActivity target = this.target;
        // Throws on a second call because the target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // @formatter:off
        target.mTextNewUserTip = null;
        target.mTextSecond = null;
        target.mLinearTip = null;
        target.mTextTip = null;
        target.mBtnFirst = null;
        target.mBtnSecond = null;
        target.mBtnThirdly = null;
        target.mLinearPrise = null;
        target.mRichText = null;

        firstView.setOnClickListener(null);
        firstView = null;
        secondView.setOnClickListener(null);
        secondView = null;
        thirdlyView.setOnClickListener(null);
        thirdlyView = null;
        // This is the close icon, the last view the constructor stored in view. Reordering the
        // constructor would change which listener is removed here.
        view.setOnClickListener(null);
        view = null;
        // @formatter:on
    }

}
