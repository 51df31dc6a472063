/*
 * Binds the sentence activity's three view fields and five click targets from the inflated layout,
 * and clears them all in unbind. Every button gets its own debouncing listener that forwards to
 * the activity's single onClick, which switches on the view id. Each looked-up view is required,
 * so a layout missing any of these ids fails at bind time rather than on first use.
 */
package com.drasatro.moji.view.sentencexf;

import android.view.View;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.moji.R;
import com.drasatro.moji.view.sentence.SentenceShareView;

public class SentenceXFActivity_ViewBinding implements Unbinder {
    private SentenceXFActivity target;

    /**
     * The button views are kept only so unbind can detach their listeners.
     */
    private View mBackView;
    private View mShareButton;
    private View mCommentButton;
    private View mHistoryButton;
    private View mContributeButton;

    public SentenceXFActivity_ViewBinding(SentenceXFActivity target, View source) {
        this.target = target;

        // The field is bound to the frame_history id; the activity resizes this frame to set the
        // drawer width.
        target.mFrameContent =
                Utils.findRequiredViewAsType(source, R.id.frame_history, "field 'mFrameContent'",
                        FrameLayout.class);
        target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout,
                "field 'mDrawerLayout'", DrawerLayout.class);
        // The cast is checked, so a view of another type under this id throws here.
        target.mShareView = Utils.findRequiredViewAsType(source, R.id.sentence_share_view,
                "field 'mShareView'", SentenceShareView.class);
        View view;
        // Each button repeats the same lookup and listener pattern; only the id differs.
        mBackView = view = Utils.findRequiredView(source, R.id.button_back, "method 'onClick'");
        // Debouncing drops a click that follows another too quickly, so one tap cannot run onClick
        // twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        mShareButton = view = Utils.findRequiredView(source, R.id.button_share, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        mCommentButton =
                view = Utils.findRequiredView(source, R.id.button_comment, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        mHistoryButton =
                view = Utils.findRequiredView(source, R.id.button_history, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        mContributeButton =
                view = Utils.findRequiredView(source, R.id.button_contribute, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override public void unbind() {
        SentenceXFActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields lets the views be collected after unbind even if the activity object
        // lives on.
        target.mFrameContent = null;
        target.mDrawerLayout = null;
        target.mShareView = null;

        // Listeners are removed before the references are dropped, so no view keeps calling into
        // the activity.
        mBackView.setOnClickListener(null);
        mBackView = null;
        mShareButton.setOnClickListener(null);
        mShareButton = null;
        mCommentButton.setOnClickListener(null);
        mCommentButton = null;
        mHistoryButton.setOnClickListener(null);
        mHistoryButton = null;
        mContributeButton.setOnClickListener(null);
        mContributeButton = null;
    }
}
