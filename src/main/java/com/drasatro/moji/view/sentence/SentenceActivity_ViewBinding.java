/*
 * Connects a SentenceActivity to its inflated layout. The constructor looks up the drawer, its
 * content frame and the share view by id and stores them in the activity's fields, then gives each
 * of the five buttons a click listener that forwards to the activity's onClick. The button views
 * are kept so that unbind can detach their listeners and null every reference.
 */
package com.drasatro.moji.view.sentence;

import android.view.View;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.moji.R;

public class SentenceActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, and the guard in unbind relies on that.
     */
    private SentenceActivity target;
    private View backButton;
    private View contributeButton;
    private View historyButton;
    private View commentButton;
    private View shareButton;

    public SentenceActivity_ViewBinding(final SentenceActivity target, View source) {
        this.target = target;
        target.mFrameContent = Utils.findRequiredViewAsType(source, R.id.sentence_frame_content, "field 'mFrameContent'", FrameLayout.class);
        target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.sentence_drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
        target.mShareView = Utils.findRequiredViewAsType(source, R.id.sentence_share_view, "field 'mShareView'", SentenceShareView.class);
        View view;
        // findRequiredView fails when the id is missing, so the layout must contain every button
        // listed in the activity's @OnClick.
        view = Utils.findRequiredView(source, R.id.sentence_back_btn, "method 'onClick'");
        backButton = view;
        // The debouncing listener drops a click that follows another too closely, so a quick
        // double tap runs onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.sentence_share_btn, "method 'onClick'");
        shareButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.sentence_comment_btn, "method 'onClick'");
        commentButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.sentence_history_btn, "method 'onClick'");
        historyButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.sentence_contribute_btn, "method 'onClick'");
        contributeButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        SentenceActivity target = this.target;
        // A second unbind throws, because the first one already cleared target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mFrameContent = null;
        target.mDrawerLayout = null;
        target.mShareView = null;

        // Listeners are removed before the references are dropped, so the buttons no longer call
        // back into the activity.
        backButton.setOnClickListener(null);
        backButton = null;

        shareButton.setOnClickListener(null);
        shareButton = null;

        commentButton.setOnClickListener(null);
        commentButton = null;

        historyButton.setOnClickListener(null);
        historyButton = null;

        contributeButton.setOnClickListener(null);
        contributeButton = null;
    }
}
