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
        super(context, 2131887129);
        if (getWindow() != null) {
            getWindow().addFlags(Window.FEATURE_NO_TITLE);
            getWindow().setGravity(Gravity.CENTER);
            // ALT_FOCUSABLE_IM keeps the soft keyboard from showing up for this dialog.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        rootView = LayoutInflater.from(context).inflate(2131492993, null);
        setContentView(rootView);
        setCancelable(false);

        buttonContainer = findViewById(R.id.ll_buttons);
        header = rootView.findViewById(R.id.fl_header);
        divider = rootView.findViewById(R.id.line1);
        // The title id comes from the gui R class, unlike the other views here.
        titleView = rootView.findViewById(com.drasatro.moji.R.id.tv_title);
        contentView = rootView.findViewById(R.id.tv_content);
        subtitleView = rootView.findViewById(R.id.tv_subtitle);
        confirmButton = rootView.findViewById(R.id.tv_confirm);

        // The caller's listener runs in place of a default close, so it must call dismiss()
        // itself.
        confirmButton.setOnClickListener(onClickListener);

    }

    private void applyDayTheme() {
        header.setBackgroundResource(2131230878);
        titleView.setTextColor(AppResources.getColor2(2131099790));
        contentView.setTextColor(AppResources.getColor2(2131099790));
        subtitleView.setTextColor(AppResources.getColor2(2131099790));
        confirmButton.setTextColor(AppResources.getColor2(2131099790));

        divider.setBackgroundColor(AppResources.getColor2(2131099778));
        buttonContainer.setBackgroundColor(AppResources.getColor2(2131099773));
    }

    private void applyNightTheme() {
        header.setBackgroundResource(2131230879);
        titleView.setTextColor(AppResources.getColor2(2131100292));
        contentView.setTextColor(AppResources.getColor2(2131100292));
        subtitleView.setTextColor(AppResources.getColor2(2131100292));
        confirmButton.setTextColor(AppResources.getColor2(2131100292));

        divider.setBackgroundColor(AppResources.getColor2(2131100280));
        buttonContainer.setBackgroundColor(AppResources.getColor2(2131100276));
    }

    /**
     * Call this after construction; until then the views keep only the colors from the layout.
     */
    public ConfirmDialog setNightMode(boolean shouldUseDark) {
        if (shouldUseDark) {
            applyNightTheme();
        } else {
            applyDayTheme();
        }
        return this;
    }

    /**
     * Despite the name, this sets the subtitle view, not tv_title. It replaces the CharSequence
     * overload with a String one.
     */
    public ConfirmDialog setTitle(String title) {
        subtitleView.setText(title);
        return this;
    }
}
