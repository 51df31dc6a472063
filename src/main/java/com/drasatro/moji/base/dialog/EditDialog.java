/*
 * Centred single-field input dialog built from a Builder that sets the initial text, optional
 * length limit, password masking, title, hint and button labels. On show, after 100 ms the field
 * takes focus and opens the keyboard, and dismiss hides it again. The positive button passes the
 * text to positiveListener with no check. The negative button first requires non-blank text and
 * then calls confirmListener. Both buttons dismiss after their listener.
 */
package com.drasatro.moji.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.drasatro.moji.R;

import app.util.KeyboardUtil;

public class EditDialog extends Dialog {
    private AppCompatEditText inputView;
    private TextView positiveButton;
    private TextView negativeButton;
    private TextView titleView;

    @Override
    public void dismiss() {
        super.dismiss();
        // Hides the keyboard after the window is gone, so it doesn't stay open over the screen
        // beneath.
        KeyboardUtil.hideKeyboard(inputView);
    }

    @Override
    public void show() {
        super.show();
        // The 100 ms delay gives the newly shown window time to attach before focus is requested
        // and the keyboard is shown.
        inputView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (inputView == null) {
                    return;
                }
                inputView.setFocusable(true);
                inputView.setFocusableInTouchMode(true);
                inputView.requestFocus();
                KeyboardUtil.showKeyboard(inputView, 0);
            }
        }, 100);
    }

    private EditDialog(Builder builder) {
        super(builder.context, R.style.Dialog_Input);

        Window window = getWindow();
        if (window != null) {
            window.addFlags(Window.FEATURE_NO_TITLE);
            window.setGravity(Gravity.CENTER);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(attributes);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        }

        setContentView(LayoutInflater.from(builder.context).inflate(R.layout.dialog_edit, null));
        titleView = findViewById(R.id.tv_title);
        inputView = findViewById(R.id.et_input);
        // The builder's text defaults to "", so the field starts empty unless setText was given a
        // value.
        inputView.setText(builder.text);
        // A maxLength of 0 means no limit. setFilters replaces the whole filter array, including
        // any from the layout.
        if (builder.maxLength != 0) {
            // The length filter applies to later edits only, so an initial text of 12 characters
            // with maxLength 10 stays at 12.
            inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(builder.maxLength)});
        }

        // Puts the cursor after the initial text; for example "abc" gives position 3.
        inputView.setSelection(inputView.getText().length());
        positiveButton = findViewById(R.id.btn_positive);
        negativeButton = findViewById(R.id.btn_negative);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (builder.positiveListener != null) {
                    builder.positiveListener.onInput(inputView, inputView.getText().toString());
                }
                dismiss();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A text of only spaces trims to empty, so the click does nothing and the dialog
                // stays open. Otherwise the untrimmed text is passed on.
                if (TextUtils.isEmpty(inputView.getText().toString().trim())) return;
                if (builder.confirmListener != null) {
                    builder.confirmListener.onInput(inputView, inputView.getText().toString());
                }
                dismiss();
            }
        });

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears the selected state once the field holds any text; emptying the field
                // leaves the state as it is.
                if (!TextUtils.isEmpty(s.toString())) {
                    inputView.setSelected(false);
                }
            }
        });

        if (builder.textColor != 0) {
            negativeButton.setTextColor(builder.textColor);
        }
        // Masking comes from the password transformation method, which shows dots instead of
        // characters.
        if (builder.password) {
            inputView.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
            inputView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Title, hint and both labels are resolved as resource ids, so each must be set to a valid
        // string resource.
        titleView.setText(builder.titleRes);
        inputView.setHint(builder.hintRes);
        negativeButton.setText(builder.negativeText);
        positiveButton.setText(builder.positiveText);
    }

    /**
     * Receives the field itself along with its current text, so a listener can also act on the
     * view.
     */
    public interface OnInputListener {
        void onInput(AppCompatEditText editText, String str);
    }

    /**
     * Holds options until create. text defaults to "", and the int fields use 0 as not set.
     */
    public static class Builder {
        private Context context;
        private int negativeText;
        private int positiveText;
        private OnInputListener positiveListener;
        private OnInputListener confirmListener;
        private String text;
        private int textColor;
        private int maxLength;
        private int extra;
        private int titleRes;
        private int hintRes;
        private boolean password;

        public Builder(Context context) {
            this.context = context;
            text = "";
        }

        public EditDialog create() {
            return new EditDialog(this);
        }

        public Builder setHintRes(int hint) {
            this.hintRes = hint;
            return this;
        }

        public Builder setPassword(boolean password) {
            this.password = password;
            return this;
        }

        public Builder setMaxLength(int maxLength) {
            this.maxLength = maxLength;
            return this;
        }

        public Builder setExtra(int extra) {
            this.extra = extra;
            return this;
        }

        public Builder setPositiveText(int text) {
            this.positiveText = text;
            return this;
        }

        /**
         * The listener stored here is the one the negative button calls after its non-blank check.
         */
        public Builder setOnConfirmListener(OnInputListener editText) {
            this.confirmListener = editText;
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

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setTitle(int title) {
            this.titleRes = title;
            return this;
        }

        // The names below are the ones the profile screen calls.

        public EditDialog build() {
            return create();
        }

        public Builder setHint(int hint) {
            return setHintRes(hint);
        }

        public Builder setPasswordMode(boolean password) {
            return setPassword(password);
        }

        /**
         * The dialog has no message row; the text is kept like extra.
         */
        public Builder setMessage(int message) {
            return setExtra(message);
        }
    }
}
