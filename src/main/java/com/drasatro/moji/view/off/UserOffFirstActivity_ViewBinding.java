/*
 * Connects `UserOffFirstActivity` to its layout: the radio group, edit field, next text and scroll
 * view are looked up into the target's fields, and debouncing click listeners on the next text and
 * back view forward to `target.onClick`. Missing or mistyped views throw at bind time, naming the
 * field. `unbind` nulls every field and detaches both listeners, and may run only once.
 */
package com.drasatro.moji.view.off;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.moji.R;

public class UserOffFirstActivity_ViewBinding implements Unbinder {
    private UserOffFirstActivity target;

    private View textOffView;
    private View backView;

    public UserOffFirstActivity_ViewBinding(final UserOffFirstActivity target, View source) {
        this.target = target;

        View view;
        target.mRgItems = Utils.findRequiredViewAsType(source, R.id.rgItems, "field 'mRgItems'", RadioGroup.class);
        target.mEditOff = Utils.findRequiredViewAsType(source, R.id.editOff, "field 'mEditOff'", AppCompatEditText.class);
        // `textOff` is both a field and a click target, so it is found once, cast to `TextView`
        // and given the listener.
        view = Utils.findRequiredView(source, R.id.textOff, "field 'mTextOff' and method 'onClick'");
        target.mTextOff = Utils.castView(view, R.id.textOff, "field 'mTextOff'", TextView.class);
        textOffView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The scroll view is needed by `focusEditAndScroll` to reach the bottom of the page.
        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mScrollView'", NestedScrollView.class);
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        UserOffFirstActivity target = this.target;
        // A second call throws, since `target` is already nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields keeps the binding from holding views after teardown.
        target.mRgItems = null;
        target.mEditOff = null;
        target.mTextOff = null;
        target.mScrollView = null;

        // Detaching listeners stops clicks reaching the finished activity.
        textOffView.setOnClickListener(null);
        textOffView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
