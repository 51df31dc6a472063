/*
 * Wires AnnouncementActivity's views for ButterKnife. The constructor looks up each required view
 * in the source by id, checks its type and stores it in the activity's package-visible fields. It
 * gives both buttons a debouncing listener that forwards to the activity's onClick. The two button
 * views are kept so unbind can detach their listeners. unbind then nulls every field, and it may
 * run only once.
 */
package com.drasatro.moji.view.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.moji.R;

public class AnnouncementActivity_ViewBinding implements Unbinder {
    private AnnouncementActivity target;

    private View leftView;
    private View rightView;

    public AnnouncementActivity_ViewBinding(final AnnouncementActivity target, View source) {
        this.target = target;

        View view;
        target.mLinearContent = Utils.findRequiredViewAsType(source, R.id.linear_content, "field 'mLinearContent'", LinearLayout.class);
        target.mTextTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTextTitle'", TextView.class);
        target.mTextContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTextContent'", TextView.class);
        // Lookup and cast are split because this view both fills a field and gets a listener; the
        // description strings go into the exception thrown if the id is missing or has the wrong
        // type.
        view = Utils.findRequiredView(source, R.id.tv_left, "field 'mTextLeft' and method 'onClick'");
        target.mTextLeft = Utils.castView(view, R.id.tv_left, "field 'mTextLeft'", TextView.class);
        leftView = view;
        // The debouncing listener ignores a click that arrives while the previous one is still
        // pending, so a quick double tap does not report or navigate twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_right, "field 'mTextRight' and method 'onClick'");
        target.mTextRight = Utils.castView(view, R.id.tv_right, "field 'mTextRight'", TextView.class);
        rightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mImageAnnouncement = Utils.findRequiredViewAsType(source, R.id.iv_announcement, "field 'mImageAnnouncement'", ImageView.class);
    }

    @Override
    public void unbind() {
        AnnouncementActivity target = this.target;
        // A second unbind throws, because target was already nulled by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLinearContent = null;
        target.mTextTitle = null;
        target.mTextContent = null;
        target.mTextLeft = null;
        target.mTextRight = null;
        target.mImageAnnouncement = null;

        // Removing the listeners stops the button views from keeping a reference to the activity
        // after unbinding.
        leftView.setOnClickListener(null);
        leftView = null;
        rightView.setOnClickListener(null);
        rightView = null;
    }
}
