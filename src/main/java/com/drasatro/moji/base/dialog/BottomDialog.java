/*
 * Bottom sheet dialog that, when content is set through setContentView(View), applies window flags
 * chosen by immersive and hooks into the sheet's BottomSheetBehavior. show expands the sheet when
 * expandOnShow is true. behavior is assigned only inside setContentView(View), so that call must
 * come before show. The flags are protected fields, so subclasses can change them before setting
 * content.
 */
package com.drasatro.moji.base.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class BottomDialog extends BottomSheetDialog {
    /**
     * Null until setContentView(View) runs; show dereferences it when expandOnShow is true.
     */
    protected BottomSheetBehavior behavior;
    protected boolean expandOnShow = true;
    protected boolean immersive = true;

    @SuppressLint("InlinedApi")
    public BottomDialog(Context context) {
        super(context);
    }

    private void setupBehavior(View contentView) {
        // The content view's parent is the sheet container. Its CoordinatorLayout params carry the
        // behavior, so the casts depend on that view hierarchy.
        View parent = (View) contentView.getParent();
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
        behavior = (BottomSheetBehavior) params.getBehavior();
        // setBottomSheetCallback replaces any callback set earlier on the same behavior.
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // If the sheet is dragged to the bottom, set its state to COLLAPSED.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dismiss();
                    // Resetting after dismissal keeps the behavior from staying hidden if the same
                    // dialog instance is shown again.
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });
    }

    @SuppressLint("InlinedApi")
    protected void applyWindowFlags() {
        Window window = getWindow();
        if (window != null) {
            // When not immersive, only a translucent status bar is added. When immersive, the
            // window goes fullscreen, resizes for the keyboard and starts with the keyboard
            // hidden.
            if (!immersive) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // The flags are applied before the behavior lookup; both run on every setContentView(View)
        // call.
        applyWindowFlags();
        setupBehavior(view);
    }

    @Override
    public void show() {
        super.show();
        // Expands after super.show so the sheet is attached; with expandOnShow false the
        // behavior's default state is kept.
        if (expandOnShow) {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
