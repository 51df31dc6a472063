/*
 * A full-width, centered dialog with one action button. The caller binds a PDF and its list
 * position. Pressing the button passes them to the ActionListener, if both are set, and then
 * closes the dialog. Bound values stay in place until the next bind call.
 */
package com.drasatro.moji.view.export.list;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.drasatro.moji.R;
import com.drasatro.moji.model.PDF;

public class PDFActionDialog extends Dialog implements View.OnClickListener {

    private final LinearLayout confirmButton;
    private final View contentView;

    private PDF pdf;
    private int position;

    private ActionListener listener;

    @SuppressLint("InflateParams")
    public PDFActionDialog(Context context) {
        // The window is matched to the parent width, with zero decor padding and a transparent
        // decor background, so the inflated layout's own background spans edge to edge.
        super(context, R.style.DialogPreview);
        final Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
            window.setGravity(Gravity.CENTER);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        }

        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_sample_action, null);
        setContentView(contentView);
        confirmButton = findViewById(R.id.btn_action);
        // The button goes to onConfirm; the class's own onClick is not attached to any view.
        confirmButton.setOnClickListener(this::onConfirm);
    }

    /**
     * The dialog is dismissed in every case. The listener fires only when a listener is set and a
     * PDF has been bound.
     */
    private void onConfirm(View v) {
        if (listener != null && pdf != null) {
            listener.onAction(pdf, position);
            dismiss();
        } else {
            dismiss();
        }

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Call this before show() so that onConfirm has something to report. The position is passed
     * back unchanged.
     */
    public void bind(PDF pdf, int position) {
        this.pdf = pdf;
        this.position = position;
    }

    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the bound PDF and position when the action button is pressed.
     */
    public interface ActionListener {

        void onAction(PDF pdf, int position);

    }

}
