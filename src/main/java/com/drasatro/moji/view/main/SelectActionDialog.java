/*
 * A centred, full-width dialog that offers move and delete actions for one diary. The caller sets
 * the listener once, then calls setDiary and setNightMode before each show. Either button forwards
 * the stored diary and position to the listener and then dismisses the dialog. The two theme
 * methods recolour the container, title, icon, both buttons and the divider.
 */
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

import com.drasatro.moji.R;
import com.drasatro.moji.model.Diary;

import app.util.AppResources;

public class SelectActionDialog extends Dialog implements View.OnClickListener {

    private final View contentView;

    private final LinearLayout container;
    private final TextView titleView;
    private final LinearLayout moveButton;
    private final LinearLayout deleteButton;
    private final ImageView iconView;
    private final View divider;

    /**
     * Holds the diary from the last setDiary call; because the dialog is reused, a button acts on
     * the previous diary unless setDiary is called again.
     */
    private Diary diary;
    private int position;
    private OnActionListener listener;

    @SuppressLint("InflateParams")
    public SelectActionDialog(Context context) {
        super(context, R.style.Dialog_Common);

        // The window is centred, made full width, given no decor padding and a transparent decor
        // background, so only the inflated layout's own background shows.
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

        // Inflated with no parent and set as the content; the findViewById calls below search this
        // content, so they must come after setContentView.
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_select_action, null);
        setContentView(contentView);

        container = findViewById(R.id.ll_container);
        titleView = findViewById(R.id.tv_name);
        iconView = findViewById(R.id.iv_more);

        moveButton = findViewById(R.id.ll_move);
        moveButton.setOnClickListener(this::onMoveClick);

        divider = findViewById(R.id.line);

        deleteButton = findViewById(R.id.ll_delete);
        deleteButton.setOnClickListener(this::onDeleteClick);
    }

    /**
     * The listener is called only when both the listener and the diary are set; the dialog is
     * dismissed in every case, so a tap with nothing bound just closes it.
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

    private void applyLightTheme() {
        container.setBackgroundColor(AppResources.getColor2(R.color.day_dialog_bar));
        titleView.setTextColor(AppResources.getColor2(R.color.day_text));
        iconView.setColorFilter(AppResources.getColor2(R.color.day_text));
        moveButton.setBackgroundResource(R.drawable.action_btn_light);
        deleteButton.setBackgroundResource(R.drawable.action_btn_light);
        divider.setBackgroundColor(AppResources.getColor2(R.color.day_divider));
    }

    private void applyDarkTheme() {
        container.setBackgroundColor(AppResources.getColor2(R.color.night_dialog_bar));
        titleView.setTextColor(AppResources.getColor2(R.color.night_text));
        iconView.setColorFilter(AppResources.getColor2(R.color.night_text));
        moveButton.setBackgroundResource(R.drawable.action_btn_dark);
        deleteButton.setBackgroundResource(R.drawable.action_btn_dark);
        divider.setBackgroundColor(AppResources.getColor2(R.color.night_divider));
    }

    public void setDiary(Diary diary,int position) {
        this.diary = diary;
        this.position = position;
    }

    /**
     * Returns this so the call can be chained between setDiary and show.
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
