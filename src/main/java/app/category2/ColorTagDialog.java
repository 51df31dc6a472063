/*
 * Shows a dialog that collects a short name and a color picked from a horizontal list, either to
 * add a new entry or to edit an existing category. The constructor sizes the window, wires the
 * text watcher, the color list and both buttons, then applies the light or dark theme from stored
 * preferences. Callers use setCategory with setCategoryListener to edit, or setSubmitListener to
 * add by text. Confirm goes to the category listener when both it and a category are set,
 * otherwise to the text listener. The keyboard is requested shortly after show and hidden on
 * dismiss.
 */
package app.category2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drasatro.moji.R;

import com.drasatro.moji.model.Category;

import java.util.Random;

import gallery.GridSpacingDecoration;

import app.util.AppPrefs;
import app.util.AppResources;
import app.util.DeviceUtils;
import app.util.KeyboardUtil;

/**
 * 标签添加弹窗
 */
public class ColorTagDialog extends Dialog {

    private final LinearLayout container;
    private final TextView titleView;
    private final TextView countView;
    private final AppCompatEditText inputView;
    private final TextView cancelView;
    private final TextView confirmView;
    private final RecyclerView colorList;
    private final ColorAdapter colorAdapter;

    /**
     * Category being edited and its index; setCategory sets both, and a category submit clears
     * them, with -1 marking no index.
     */
    private Category category;
    private int categoryIndex;
    private TextSubmitListener submitListener;
    private CategorySubmitListener categoryListener;
    /**
     * Hex string of the chosen color, starting as the first adapter item; onConfirmClick re-reads
     * it from the adapter whenever the selected position is not negative.
     */
    private String selectedColor;

    @SuppressLint("InflateParams")
    ColorTagDialog(Context context) {
        super(context, R.style.Dialog_ColorTag);

        // Stretches the dialog to full width and drops decor padding and background, so the
        // layout's container, themed in applyTheme, draws the visible panel.
        Window window = getWindow();
        if (window != null) {
            window.addFlags(Window.FEATURE_NO_TITLE);
            window.setGravity(Gravity.CENTER);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        }

        LayoutInflater infl = LayoutInflater.from(context);
        @SuppressLint("InflateParams") View layout = infl.inflate(R.layout.dialog_color_tag, null);
        setContentView(layout);

        container = findViewById(R.id.ll_container);
        titleView = findViewById(R.id.tv_title);
        titleView.setText(R.string.new_add_category);

        countView = findViewById(R.id.text_count);
        inputView = findViewById(R.id.edit_name);
        inputView.setHint(R.string.add_category_hint);
        inputView.requestFocus();
        inputView.setFocusable(true);

        cancelView = findViewById(R.id.tv_cancel);
        confirmView = findViewById(R.id.tv_confirm);

        colorList = findViewById(R.id.recyclerView);

        colorList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        colorAdapter = new ColorAdapter(context);
        // Preselects the first color so a confirm with no color tap still carries one.
        colorAdapter.setSelectedPosition(0);
        selectedColor = colorAdapter.getItem(0);
        colorAdapter.setOnItemClickListener(this::onColorSelected);
        colorList.setAdapter(colorAdapter);
        colorList.addItemDecoration(new GridSpacingDecoration(DeviceUtils.dp2px(context, 8.0F)));

        // Confirm stays disabled until the text watcher sees at least one character.
        confirmView.setEnabled(false);

        cancelView.setOnClickListener(this::onCancelClick);
        confirmView.setOnClickListener(this::onConfirmClick);
        inputView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts raw characters, spaces included, so three spaces enable confirm and show
                // 3/8; onConfirmClick then trims that input to empty and refuses it.
                int length = s.length();
                confirmView.setEnabled(length != 0);
                countView.setText(String.format("%s/8", length));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        setOnDismissListener(this::onDismiss);
        applyTheme(AppPrefs.getInstance().shouldUseDarkTheme());
    }

    /**
     * Click handler for the color list: marks the tapped position and stores its color.
     */
    private void onColorSelected(View view, int position, long id) {
        colorAdapter.setSelectedPosition(position);
        selectedColor = colorAdapter.getItem(position);
    }

    private void onConfirmClick(View view) {
        String trim = inputView.getText().toString().trim();
        // Whitespace-only input is refused by flagging the input view as selected and leaving the
        // dialog open.
        if (TextUtils.isEmpty(trim)) {
            inputView.setSelected(true);
            return;
        }

        // The adapter position wins over selectedColor when it is set, which covers
        // pickRandomColor, since that method moves the position without touching selectedColor.
        int selectedPosition = colorAdapter.getSelectedPosition();
        if (selectedPosition >= 0) {
            selectedColor = colorAdapter.getItem(selectedPosition);
        }

        // Edit path takes priority; clearing the category and index afterwards makes a later reuse
        // of this dialog fall back to the text path.
        if (categoryListener != null && category != null) {
            categoryListener.onSubmit(category, categoryIndex, inputView.getText().toString().trim(), selectedColor);
            inputView.setText("");
            category = null;
            categoryIndex = -1;
            dismiss();
            return;
        }

        // Add path: the dialog dismisses whether or not a listener is set, but the input is
        // cleared only when one is.
        if (submitListener != null) {
            submitListener.onSubmit(inputView, inputView.getText().toString().trim(), selectedColor);
            inputView.setText("");
        }

        dismiss();
    }

    private void applyLightTheme() {
        container.setBackgroundResource(R.drawable.dialog_bg_light);
        titleView.setTextColor(AppResources.getColor2(R.color.day_text));
        inputView.setTextColor(AppResources.getColor2(R.color.day_text));
        cancelView.setTextColor(AppResources.getColor2(R.color.day_text));
        confirmView.setBackgroundResource(R.drawable.tag_confirm_light);
        cancelView.setBackgroundResource(R.drawable.tag_cancel_light);
        inputView.setHintTextColor(AppResources.getColor2(R.color.day_hint));
        countView.setTextColor(AppResources.getColor2(R.color.day_text_secondary));
    }

    private void applyDarkTheme() {
        container.setBackgroundResource(R.drawable.dialog_bg_dark);
        titleView.setTextColor(AppResources.getColor2(R.color.night_text));
        inputView.setTextColor(AppResources.getColor2(R.color.night_text));
        cancelView.setTextColor(AppResources.getColor2(R.color.night_text));
        confirmView.setBackgroundResource(R.drawable.tag_confirm_dark);
        cancelView.setBackgroundResource(R.drawable.tag_cancel_dark);
        inputView.setHintTextColor(AppResources.getColor2(R.color.night_hint));
        countView.setTextColor(AppResources.getColor2(R.color.night_text_secondary));
    }

    /**
     * Picks an index in the range from 0 up to getDataCount(), exclusive, then selects it and
     * scrolls to it. getDataCount must be above zero, or nextInt throws IllegalArgumentException.
     * The input is also cleared.
     */
    public void pickRandomColor() {
        int pickIndex = new Random().nextInt(colorAdapter.getDataCount());
        colorAdapter.setSelectedPosition(pickIndex);
        colorList.smoothScrollToPosition(pickIndex);
        inputView.setText("");
    }

    void setCategory(Category category, int index) {
        this.category = category;
        this.categoryIndex = index;

        // indexOf gives -1 when the category's color is not among the adapter items; selectedColor
        // still takes the category's hex, and onConfirmClick keeps that hex if the adapter then
        // reports a negative position.
        colorAdapter.setSelectedPosition(colorAdapter.getItems().indexOf(category.getColorHex()));
        selectedColor = category.getColorHex();

        // Math.max clamps a -1 position to 0 so the scroll target stays valid.
        colorList.smoothScrollToPosition(Math.max(0, colorAdapter.getSelectedPosition()));
    }

    public void setInputText(String text) {
        inputView.setText(text);
        // Puts the cursor after the last character of the new text.
        inputView.setSelection(inputView.length());
    }

    @Override
    public void show() {
        super.show();
        // The keyboard request waits 100 ms and runs after super.show has put the window up.
        inputView.postDelayed(this::showKeyboard, 100);
    }

    public void applyTheme(boolean dark) {
        if (dark) {
            applyDarkTheme();
        } else {
            applyLightTheme();
        }
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    /**
     * Runs for cancel, confirm and any other dismiss, so the keyboard is always asked to hide.
     */
    private void onDismiss(DialogInterface dialog) {
        KeyboardUtil.hideKeyboard(inputView);
    }

    private void showKeyboard() {
        KeyboardUtil.showKeyboard(inputView, 0);
    }

    public void setSubmitListener(TextSubmitListener listener) {
        this.submitListener = listener;
    }

    public void setTitleText(int title) {
        titleView.setText(title);
    }

    void setCategoryListener(CategorySubmitListener listener) {
        this.categoryListener = listener;
    }

    /**
     * Add path callback: receives the input view itself, the trimmed text and the color hex.
     */
    public interface TextSubmitListener {

        void onSubmit(AppCompatEditText input, String text, String colorHex);
    }

    /**
     * Edit path callback: receives the edited category, its index, the trimmed text and the color
     * hex.
     */
    interface CategorySubmitListener {

        void onSubmit(Category category, int index, String text, String colorHex);
    }
}
