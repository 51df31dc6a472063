package com.drasatro.moji.view.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasatro.moji.model.Diary;

import app.util.AppResources;

/**
 * Long-press menu for a single diary with move and delete actions. One instance is reused, with
 * the diary and position set through setDiary before each show.
 */
public class SelectActionDialog extends Dialog implements View.OnClickListener {

    private final View contentView;

    private final LinearLayout container;
    private final TextView titleView;
    private final LinearLayout moveButton;
    private final LinearLayout deleteButton;
    private final ImageView iconView;
    private final View divider;

    private Diary diary;
    private int position;
    private OnActionListener listener;

    @SuppressLint("InflateParams")
    public SelectActionDialog(Context context) {
        // The window is adjusted after super() creates it: full width, centred, no decor padding
        // and a transparent background.
        super(context, 2131887133);

        Window window = getWindow();
        if (null != window) {
            window.addFlags(Window.FEATURE_NO_TITLE);
            window.setGravity(Gravity.CENTER);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(attributes);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        }

        contentView = LayoutInflater.from(context).inflate(2131492990, null);
        setContentView(contentView);

        container = findViewById(2131296707);
        titleView = findViewById(2131297097);
        iconView = findViewById(2131296639);

        moveButton = findViewById(2131296724);
        moveButton.setOnClickListener(this::onMoveClick);

        divider = findViewById(2131296677);

        deleteButton = findViewById(2131296704);
        deleteButton.setOnClickListener(this::onDeleteClick);
    }

    /**
     * Dismisses in every case. The listener is only called when both listener and diary are set.
     */
    private void onMoveClick(View v) {
        if (null != listener && null != diary) {
            listener.onMove(diary,position);
            dismiss();
            return;
        }
        dismiss();
    }

    private void onDeleteClick(View v) {
        if (null != listener && null != diary) {
            listener.onDelete(diary,position);
            dismiss();
            return;
        }
        dismiss();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Must theme the same views as applyDarkTheme, or a theme switch leaves stale colours on
     * reuse.
     */
    private void applyLightTheme() {
        container.setBackgroundColor(AppResources.getColor2(2131099773));
        titleView.setTextColor(AppResources.getColor2(2131099790));
        iconView.setColorFilter(AppResources.getColor2(2131099790));
        moveButton.setBackgroundResource(2131230862);
        deleteButton.setBackgroundResource(2131230862);
        divider.setBackgroundColor(AppResources.getColor2(2131099778));
    }

    private void applyDarkTheme() {
        container.setBackgroundColor(AppResources.getColor2(2131100276));
        titleView.setTextColor(AppResources.getColor2(2131100292));
        iconView.setColorFilter(AppResources.getColor2(2131100292));
        moveButton.setBackgroundResource(2131230863);
        deleteButton.setBackgroundResource(2131230863);
        divider.setBackgroundColor(AppResources.getColor2(2131100280));
    }

    /**
     * Stored until the next call. Nothing clears it on dismiss.
     */
    public void setDiary(Diary diary,int position) {
        this.diary = diary;
        this.position = position;
    }

    /**
     * Returns this so it can be chained before show().
     */
    public SelectActionDialog setNightMode(boolean nightMode) {
        if (nightMode) {
            applyDarkTheme();
        } else {
            applyLightTheme();
        }
        return this;
    }

    public void setListener(OnActionListener listener) {
        this.listener = listener;
    }

    public interface OnActionListener {
        void onMove(Diary diary,int position);
        void onDelete(Diary diary,int position);
    }

}
