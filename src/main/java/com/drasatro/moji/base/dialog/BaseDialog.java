/*
 * Builds a centred, full-width confirmation dialog from a Builder whose fields the private
 * constructor reads once. The constructor inflates the dialog_base layout and fills in the title,
 * message and two button labels, then wires the clicks, cancelability and dismiss listener. Each
 * button click runs the matching builder listener, if there is one, and then dismisses. After
 * create, setNightMode swaps backgrounds and text colours between a light set and a dark set, and
 * setMessage can replace the message with styled text.
 */
package com.drasatro.moji.base.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasatro.moji.R;

import app.util.AppResources;

public class BaseDialog extends Dialog {
    /**
     * Kept so the theme methods can tell whether the caller chose a custom negative-button text
     * colour.
     */
    private final Builder builder;
    private final View contentView;
    private final View divider;
    private final TextView messageView;
    private final TextView titleView;
    private final TextView positiveButton;
    private final TextView negativeButton;
    private final LinearLayout buttonLayout;

    /**
     * The listener runs before dismiss, so it still sees the dialog showing. dismiss then fires
     * the builder's dismiss listener, which the constructor registered.
     */
    private void onPositiveClick(Builder builder, View view) {
        if (builder.positiveListener != null) {
            builder.positiveListener.onClick(view);
        }
        dismiss();
    }

    private void onNegativeClick(Builder builder, View view) {
        if (builder.negativeListener != null) {
            builder.negativeListener.onClick(view);
        }
        dismiss();
    }

    /**
     * The positive button's text colour is always reset here, which replaces any
     * Builder.setPositiveTextColor value. The negative button keeps a builder colour.
     */
    private void applyDayTheme() {
        contentView.setBackgroundResource(R.drawable.dialog_bg_light);
        titleView.setTextColor(AppResources.getColor2(R.color.day_text));
        messageView.setTextColor(AppResources.getColor2(R.color.day_text));
        positiveButton.setTextColor(AppResources.getColor2(R.color.day_text));
        negativeButton.setBackgroundResource(R.drawable.dialog_btn_light);
        positiveButton.setBackgroundResource(R.drawable.dialog_btn_light);
        // A textColor of 0 counts as unset, so fully transparent black (0) can't be used as a
        // custom negative colour.
        if (builder == null || builder.textColor == 0) {
            negativeButton.setTextColor(AppResources.getColor2(R.color.day_text));
        }
        divider.setBackgroundColor(AppResources.getColor2(R.color.day_divider));
        buttonLayout.setBackgroundResource(R.drawable.dialog_bg_light);
    }

    /**
     * Mirrors applyDayTheme with the dark drawables and colours. The same rules apply to the
     * positive and negative button text colours.
     */
    private void applyNightTheme() {
        contentView.setBackgroundResource(R.drawable.dialog_bg_dark);
        titleView.setTextColor(AppResources.getColor2(R.color.night_text));
        messageView.setTextColor(AppResources.getColor2(R.color.night_text));
        positiveButton.setTextColor(AppResources.getColor2(R.color.night_text));
        negativeButton.setBackgroundResource(R.drawable.dialog_btn_dark);
        positiveButton.setBackgroundResource(R.drawable.dialog_btn_dark);
        divider.setBackgroundColor(AppResources.getColor2(R.color.night_divider));
        buttonLayout.setBackgroundResource(R.drawable.dialog_bg_dark);
        if (builder == null || builder.textColor == 0) {
            negativeButton.setTextColor(AppResources.getColor2(R.color.night_text));
        }
    }

    /**
     * Returns this so it can be chained, for example create().setNightMode(dark).show(). Until it
     * is called, the colours from the layout itself remain.
     */
    public BaseDialog setNightMode(boolean useNightMode) {
        if (useNightMode) {
            applyNightTheme();
        } else {
            applyDayTheme();
        }
        return this;
    }

    @SuppressLint("InflateParams")
    private BaseDialog(Builder builder) {
        super(builder.context, R.style.Dialog_Common);
        this.builder = builder;
        Window window = getWindow();
        if (window != null) {
            window.addFlags(Window.FEATURE_NO_TITLE);
            window.setGravity(Gravity.CENTER);
            // With zero padding, MATCH_PARENT width and a transparent decor view, the inflated
            // layout's own background drawable sets the visible shape across the full width.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(attributes);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        }
        // Inflating with a null parent is why InflateParams is suppressed. The layout's root
        // params are replaced when setContentView attaches it.
        contentView = LayoutInflater.from(builder.context).inflate(R.layout.dialog_base, null);
        setContentView(contentView);
        setCancelable(builder.cancelable);
        divider = contentView.findViewById(R.id.divider);
        titleView = contentView.findViewById(R.id.tv_title);
        messageView = contentView.findViewById(R.id.tv_message);
        positiveButton = contentView.findViewById(R.id.btn_positive);
        negativeButton = contentView.findViewById(R.id.btn_negative);
        buttonLayout = contentView.findViewById(R.id.layout_button);
        positiveButton.setOnClickListener(view -> onPositiveClick(builder, view));
        negativeButton.setOnClickListener(view -> onNegativeClick(builder, view));
        // setText(int) resolves the id through resources, so the title must be a valid string
        // resource id. An unset 0 fails the lookup.
        titleView.setText(builder.titleRes);
        // A non-empty message string wins over messageRes. A null or empty string falls back to
        // messageRes, and if both are unset the layout's own text stays.
        if (TextUtils.isEmpty(builder.message)) {
            if (builder.messageRes != 0) {
                messageView.setText(builder.messageRes);
            }
        } else {
            messageView.setText(builder.message);
        }
        // Custom colours are applied only when non-zero, so 0 leaves the layout colour in place
        // until a theme is applied.
        if (builder.textColor != 0) {
            negativeButton.setTextColor(builder.textColor);
        }
        if (builder.positiveTextColor != 0) {
            positiveButton.setTextColor(builder.positiveTextColor);
        }
        // Both labels are resource ids resolved like the title, so they must be set before create.
        negativeButton.setText(builder.negativeText);
        positiveButton.setText(builder.positiveText);
        // A null dismissListener simply leaves no listener registered.
        setOnDismissListener(builder.dismissListener);
    }

    /**
     * The parameter shadows the builder field; it is the new message text. It overwrites whatever
     * the constructor set from message or messageRes.
     */
    public BaseDialog setMessage(SpannableStringBuilder builder) {
        messageView.setText(builder);
        return this;
    }

    /**
     * Collects options that stay unused until create. cancelable defaults to true, and every int
     * field uses 0 to mean not set.
     */
    public static class Builder {
        private boolean cancelable;
        private int titleRes;
        private String message;
        private DialogInterface.OnDismissListener dismissListener;
        private int messageRes;
        private int positiveText;
        private View.OnClickListener positiveListener;
        private int negativeText;
        private View.OnClickListener negativeListener;
        private int textColor;
        private int positiveTextColor;
        /**
         * Used both for the dialog theme and to inflate the layout.
         */
        private final Context context;

        public Builder(Context context) {
            this.context = context;
            cancelable = true;
        }

        public BaseDialog create() {
            return new BaseDialog(this);
        }

        public Builder setCancelable2(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setOnDismissListener2(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public Builder setMessageRes(int messageRes) {
            this.messageRes = messageRes;
            return this;
        }

        public Builder setMessage(String text) {
            this.message = text;
            return this;
        }

        public Builder setPositiveListener(View.OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveText(int text) {
            this.positiveText = text;
            return this;
        }

        public Builder setNegativeListener(View.OnClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeText(int text) {
            this.negativeText = text;
            return this;
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setTitle(int title) {
            this.titleRes = title;
            return this;
        }

        // The names below are the ones other screens call; each sets the same field as above.

        public BaseDialog build() {
            return create();
        }

        public Builder setCancelable(boolean cancelable) {
            return setCancelable2(cancelable);
        }

        public Builder setDismissListener(DialogInterface.OnDismissListener listener) {
            return setOnDismissListener2(listener);
        }

        /**
         * This overload sets messageRes. If setMessage(String) is also given a non-empty text,
         * that text wins at construction.
         */
        public Builder setMessage(int messageRes) {
            return setMessageRes(messageRes);
        }

        public Builder setButtonTextColor(int textColor) {
            return setTextColor(textColor);
        }

        /**
         * Colours the positive button, for screens that put their action there.
         */
        public Builder setPositiveTextColor(int textColor) {
            this.positiveTextColor = textColor;
            return this;
        }

        public Builder setConfirmText(int text) {
            return setPositiveText(text);
        }

        public Builder setConfirmListener(View.OnClickListener listener) {
            return setPositiveListener(listener);
        }

        public Builder setConfirmTextColor(int textColor) {
            return setPositiveTextColor(textColor);
        }

        public Builder setCancelText(int text) {
            return setNegativeText(text);
        }
    }
}
