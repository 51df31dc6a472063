/*
 * Sizes a bottom panel to the stored soft-keyboard height and pins the content view above it at a
 * fixed pixel height while the keyboard and a panel swap. restore and attachPanel lock the
 * content: they save its layout height and LinearLayout weight, then replace them with its
 * measured height and zero weight. expand releases the lock 200 ms later through unlockTask, and
 * close releases it at once; both cancel any pending release first. The locked flag stops a second
 * lock from overwriting the saved values and stops a double release. slideIn re-checks the
 * keyboard and panel state after a delay before calling the listener.
 */
package com.drasatro.moji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.util.DeviceUtils;
import app.util.KeyboardUtil;

/**
 * Bottom panel of the editor, as tall as the soft keyboard, so that switching between the
 * keyboard and a style panel does not move the toolbar. While they swap, the height of the
 * content above is locked and released afterwards.
 */
public class SmoothLayout extends FrameLayout {

    /**
     * One shared Runnable instance, so removeCallbacks can cancel exactly the release that expand
     * posted.
     */
    private final Runnable unlockTask = this::unlockContent;
    private View content;
    /**
     * Layout height and weight the content had before locking, put back by unlockContent; they
     * only hold meaningful values while locked is true.
     */
    private int contentHeight;
    private float contentWeight;
    private boolean locked;
    private boolean keyboardOpen;
    private int type;
    private FullKeyboardListener listener;

    public SmoothLayout(Context context) {
        super(context);
    }

    public SmoothLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 270dp until the keyboard height is known.
        int height = KeyboardUtil.keyboardHeight > 0 ? KeyboardUtil.keyboardHeight : DeviceUtils.dp2px(getContext(), 270);
        // The height spec is always EXACTLY at the keyboard height, whatever the layout asked for;
        // the width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /** The view above the panel whose height is locked during a swap. */
    public void attachContent(View content) {
        this.content = content;
    }

    /** A panel is about to open below the bar: the content keeps its current height. */
    public void attachPanel(View bar, View content) {
        attachContent(content);
        // Locks at once, so the content keeps its height while the panel takes the keyboard's
        // place.
        restore();
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setKeyboardOpen(boolean keyboardOpen) {
        this.keyboardOpen = keyboardOpen;
    }

    public void setFullKeyboardOpenListener(FullKeyboardListener listener) {
        this.listener = listener;
    }

    /** Locks the content at its current height. */
    public void restore() {
        // A second lock would save the already fixed pixel height as the height to restore, so it
        // returns while locked; with no content there is nothing to lock.
        if (content == null || locked)
            return;
        ViewGroup.LayoutParams params = content.getLayoutParams();
        contentHeight = params.height;
        // The measured pixel height replaces the layout height; for example, a MATCH_PARENT view
        // measured at 1200 px gets params.height 1200 until it is unlocked.
        params.height = content.getHeight();
        if (params instanceof LinearLayout.LayoutParams) {
            // The weight is zeroed because a weighted LinearLayout child would still be stretched
            // past the fixed height.
            contentWeight = ((LinearLayout.LayoutParams) params).weight;
            ((LinearLayout.LayoutParams) params).weight = 0;
        }
        content.setLayoutParams(params);
        locked = true;
    }

    /** Releases the content once the panel has taken the keyboard's place. */
    public void expand() {
        // Cancelling first means repeated calls push the release to 200 ms after the last call
        // instead of queuing several releases.
        removeCallbacks(unlockTask);
        postDelayed(unlockTask, 200);
    }

    /** Releases the content now. */
    public void close() {
        removeCallbacks(unlockTask);
        unlockContent();
    }

    public void hide() {
        close();
    }

    public void resetState() {
        close();
    }

    /** True while the content height is locked. */
    public boolean isExpanded() {
        return locked;
    }

    public boolean isPanelVisible() {
        return getVisibility() == VISIBLE;
    }

    /** Shows the panel of this type, or hides it when it is already showing. */
    public void togglePanel(int type) {
        // Only a visible panel of the same type is hidden; a different type switches panels and
        // stays visible. For example, with type 1 showing, togglePanel(1) hides it and
        // togglePanel(2) keeps it visible with type 2.
        boolean showing = getVisibility() == VISIBLE && this.type == type;
        this.type = type;
        setVisibility(showing ? GONE : VISIBLE);
    }

    /**
     * Once the keyboard has slid in over a still visible panel, the listener is told so that it
     * can close the panel.
     */
    public void slideIn(int duration) {
        // The condition is read when the delay ends, not at the call, so it reflects the keyboard
        // and panel state after the slide.
        postDelayed(() -> {
            if (keyboardOpen && isPanelVisible() && listener != null)
                listener.onFullKeyboardOpen();
        }, duration);
    }

    private void unlockContent() {
        // Returns unless a lock is active, so close or expand with nothing locked leaves the
        // layout untouched.
        if (content == null || !locked)
            return;
        ViewGroup.LayoutParams params = content.getLayoutParams();
        params.height = contentHeight;
        if (params instanceof LinearLayout.LayoutParams)
            ((LinearLayout.LayoutParams) params).weight = contentWeight;
        content.setLayoutParams(params);
        locked = false;
    }

    public interface FullKeyboardListener {
        void onFullKeyboardOpen();
    }
}
