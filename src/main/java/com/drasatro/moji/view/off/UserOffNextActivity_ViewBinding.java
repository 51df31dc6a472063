/*
 * Connects `UserOffNextActivity` to its layout with no fields, only debouncing click listeners on
 * the next and back views that forward to `target.onClick`. The views are kept so `unbind` can
 * detach the listeners later.
 */
package com.drasatro.moji.view.off;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.moji.R;

public class UserOffNextActivity_ViewBinding implements Unbinder {
    private UserOffNextActivity target;

    private View textNextView;
    private View backView;

    public UserOffNextActivity_ViewBinding(final UserOffNextActivity target, View source) {
        this.target = target;

        View view;
        // Throws at bind time if the layout lacks this id.
        view = Utils.findRequiredView(source, R.id.textNext, "method 'onClick'");
        textNextView = view;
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
        UserOffNextActivity target = this.target;
        // A second call throws, since `target` is nulled the first time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;


        // Detaching listeners stops clicks from reaching the finished activity.
        textNextView.setOnClickListener(null);
        textNextView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
