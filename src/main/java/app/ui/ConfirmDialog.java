/*
 * Shows a centred, non-cancelable confirmation dialog with one confirm button wired to the
 * caller's listener. The constructor inflates the layout and caches its views; setTitle and
 * setNightMode then fill and style them, and each returns this for chaining. Nothing in the class
 * dismisses the dialog, so the caller's listener or other caller code has to.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasatro.moji.R;

import app.util.AppResources;

/**
 * 弹出的对话框
 */
public class ConfirmDialog extends Dialog {
    private final View rootView;
    private final TextView subtitleView;
    private final TextView confirmButton;

    private final TextView contentView, titleView;
    private final View header, divider;
    private final LinearLayout buttonContainer;

    @SuppressLint("InflateParams")
    public ConfirmDialog(final Context context, View.OnClickListener onClickListener) {
        super(context, R.style.Dialog_Transparent);
        if (getWindow() != null) {
            getWindow().addFlags(Window.FEATURE_NO_TITLE);
            getWindow().setGravity(Gravity.CENTER);
            // Lets the dialog window sit over a visible soft keyboard instead of interacting with
            // the input method.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
        setContentView(rootView);
        // Back presses and outside touches are ignored, which leaves the confirm button as the way
        // out.
        setCancelable(false);

        buttonContainer = findViewById(R.id.ll_buttons);
        header = rootView.findViewById(R.id.fl_header);
        divider = rootView.findViewById(R.id.line1);
        titleView = rootView.findViewById(com.drasatro.moji.R.id.tv_title);
        contentView = rootView.findViewById(R.id.tv_content);
        subtitleView = rootView.findViewById(R.id.tv_subtitle);
        confirmButton = rootView.findViewById(R.id.tv_confirm);

        confirmButton.setOnClickListener(onClickListener);

    }

    /**
     * Sets day colours for every text view, the divider and the button bar; until setNightMode is
     * called, the dialog keeps the layout's own colours.
     */
    private void applyDayTheme() {
        header.setBackgroundResource(R.drawable.confirm_header_light);
        titleView.setTextColor(AppResources.getColor2(R.color.day_text));
        contentView.setTextColor(AppResources.getColor2(R.color.day_text));
        subtitleView.setTextColor(AppResources.getColor2(R.color.day_text));
        confirmButton.setTextColor(AppResources.getColor2(R.color.day_text));

        divider.setBackgroundColor(AppResources.getColor2(R.color.day_divider));
        buttonContainer.setBackgroundColor(AppResources.getColor2(R.color.day_dialog_bar));
    }

    private void applyNightTheme() {
        header.setBackgroundResource(R.drawable.confirm_header_dark);
        titleView.setTextColor(AppResources.getColor2(R.color.night_text));
        contentView.setTextColor(AppResources.getColor2(R.color.night_text));
        subtitleView.setTextColor(AppResources.getColor2(R.color.night_text));
        confirmButton.setTextColor(AppResources.getColor2(R.color.night_text));

        divider.setBackgroundColor(AppResources.getColor2(R.color.night_divider));
        buttonContainer.setBackgroundColor(AppResources.getColor2(R.color.night_dialog_bar));
    }

    public ConfirmDialog setNightMode(boolean shouldUseDark) {
        if (shouldUseDark) {
            applyNightTheme();
        } else {
            applyDayTheme();
        }
        return this;
    }

    /**
     * Overloads Dialog.setTitle for String arguments, so a string literal resolves here. The text
     * goes into the subtitle view, while the title and content views keep whatever the layout
     * holds.
     */
    public ConfirmDialog setTitle(String title) {
        subtitleView.setText(title);
        return this;
    }
}
