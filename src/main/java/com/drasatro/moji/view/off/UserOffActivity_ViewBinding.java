/*
 * Connects `UserOffActivity` to its inflated layout: the edit field is looked up into
 * `mEditCheck`, and the confirm and back views get debouncing click listeners that forward to
 * `target.onClick`. Both views are kept so `unbind` can detach their listeners and clear the
 * field, which it can do only once.
 */
package com.drasatro.moji.view.off;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.moji.R;

public class UserOffActivity_ViewBinding implements Unbinder {
    private UserOffActivity target;

    private View btnConfirmView;
    private View backView;

    public UserOffActivity_ViewBinding(final UserOffActivity target, View source) {
        this.target = target;

        View view;
        // Throws, naming the field in the message, if the layout lacks this id or it is not an
        // `AppCompatEditText`.
        target.mEditCheck = Utils.findRequiredViewAsType(source, R.id.editCheck, "field 'mEditCheck'", AppCompatEditText.class);
        view = Utils.findRequiredView(source, R.id.btnConfirm, "method 'onClick'");
        btnConfirmView = view;
        // The debouncing listener drops rapid repeat taps, so one burst of clicks starts one
        // request.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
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
        UserOffActivity target = this.target;
        // A second call throws, since `target` is nulled on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEditCheck = null;

        // Removing listeners stops the views from calling back into the finished activity.
        btnConfirmView.setOnClickListener(null);
        btnConfirmView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
