/*
 * Wires ReducedActivity's view fields and clicks. The constructor looks up each required view in
 * source by id and stores it in the activity's fields. It routes clicks on the left and right
 * texts to ReducedActivity.onClick through debouncing listeners. unbind reverses this and may run
 * once; a second call throws IllegalStateException.
 */
package com.drasatro.moji.view.vip;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.moji.R;

public class ReducedActivity_ViewBinding implements Unbinder {

    /**
     * Null after unbind, which is how a repeated unbind is detected.
     */
    private ReducedActivity target;

    /**
     * Held only so unbind can detach this view's click listener; rightView does the same for the
     * right text.
     */
    private View leftView;

    private View rightView;

    public ReducedActivity_ViewBinding(final ReducedActivity target, View source) {
        this.target = target;

        View view;
        // The quoted description goes into the exception thrown when the id is missing or the view
        // has the wrong type.
        target.tv_half = Utils.findRequiredViewAsType(source, R.id.tv_half, "field 'tv_half'", TextView.class);
        target.tv_one = Utils.findRequiredViewAsType(source, R.id.tv_one, "field 'tv_one'", TextView.class);
        target.tv_forever = Utils.findRequiredViewAsType(source, R.id.tv_forever, "field 'tv_forever'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_left, "field 'mTextLeft' and method 'onClick'");
        target.mTextLeft = Utils.castView(view, R.id.tv_left, "field 'mTextLeft'", TextView.class);
        leftView = view;
        // The debouncing listener drops a repeat click that arrives before its reset runs, so a
        // double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_right, "field 'mTextRight' and method 'onClick'");
        target.mTextRight = Utils.castView(view, R.id.tv_right, "field 'mTextRight'", TextView.class);
        rightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        ReducedActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_half = null;
        target.tv_one = null;
        target.tv_forever = null;
        target.mTextLeft = null;
        target.mTextRight = null;

        leftView.setOnClickListener(null);
        leftView = null;
        rightView.setOnClickListener(null);
        rightView = null;
    }

}
