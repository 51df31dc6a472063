/*
 * The container column alternates text blocks and images, always with a text block before each
 * image and one at the end. current follows focus through onFocusChange, so style calls and image
 * inserts act on the block last focused. Every block reports its edits to afterTextChanged here,
 * which recounts the characters of the whole document. Keyboard and panel calls go to the
 * SmoothLayout, which must be set with setContentPanel before any of them is used.
 */
package com.drasatro.moji.widget.rich;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.drasatro.moji.R;
import com.drasatro.moji.model.ImageSection;
import com.drasatro.moji.model.Section;
import com.drasatro.moji.model.TextSection;
import com.drasatro.moji.widget.SmoothLayout;

import app.util.FileUtils;
import app.util.KeyboardUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Native rich-text editor: a scrolling column of text blocks (RichSectionEditor) and images
 * (ImagePanel) above its toolbar. Style calls act on the section under the cursor, getSections
 * reads everything back in order. The toolbar buttons (font, keyboard, image, paper, save) report
 * to the click listener set on this view. The panel below (font or paper) takes the keyboard's
 * place; the editor locks its height while they swap.
 */
public class RichEditLayout extends LinearLayout implements View.OnFocusChangeListener, TextWatcher {

    /**
     * Package-private so RichLinearLayout can show the image button again.
     */
    RichBar richBar;
    private final ImageButton pagerButton;
    private final ImageButton saveButton;
    private final RichLinearLayout container;
    /**
     * Text block being edited: the last one focused.
     */
    private RichSectionEditor current;
    private SmoothLayout panel;
    private RichSectionEditor.SectionListener sectionListener;
    private TextCountListener countListener;
    /**
     * Holds only what the last setKeyboardOpen call asked for, not whether the keyboard is really
     * up.
     */
    private boolean keyboardOpen;
    /**
     * Style of new text.
     */
    private TextSection defaultStyle = new TextSection();

    public RichEditLayout(Context context) {
        this(context, null);
    }

    public RichEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        defaultStyle.setTextSize(16);
        defaultStyle.setColorHex("333333");

        ScrollView scroll = new ScrollView(context);
        container = new RichLinearLayout(context);
        // The back reference lets the column reach the toolbar when an image is deleted or left.
        container.scrollView = this;
        scroll.addView(container);
        // Height 0 with weight 1 gives the scroll area everything above the toolbar.
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        richBar = new RichBar(context);
        // The ids let one shared click listener tell the toolbar buttons apart.
        richBar.firstButton.setId(R.id.btn_font);
        richBar.secondButton.setId(R.id.btn_keyboard);
        richBar.thirdButton.setId(R.id.btn_image);
        pagerButton = addButton(R.id.btn_pager);
        saveButton = addButton(R.id.btn_save);
        addView(richBar);

        // Starts with one empty block, so current is never null.
        current = addEditor(0);
    }

    private ImageButton addButton(int id) {
        ImageButton button = new ImageButton(getContext());
        button.setId(id);
        button.setBackground(null);
        richBar.addView(button);
        return button;
    }

    private RichSectionEditor addEditor(int index) {
        // The block copies the default style at creation, so later changes to defaultStyle reach
        // only blocks made afterwards.
        RichSectionEditor editor = new RichSectionEditor(getContext(), defaultStyle.cloneTextSelection());
        // The listener may still be null here; setOnSectionChangeListener passes it to blocks made
        // before it was set.
        editor.setListener(sectionListener);
        editor.setOnFocusChangeListener(this);
        editor.addTextChangedListener(this);
        container.addView(editor, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return editor;
    }

    private void addImage(int index, String path, ImageSection section) {
        ImagePanel image = new ImagePanel(getContext());
        // The image section rides on the view's tag; getSections reads it back from there.
        image.setTag(section);
        container.addView(image, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        image.setImagePath(path);
    }

    /**
     * The toolbar buttons report to the same listener as the editor itself.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        richBar.firstButton.setOnClickListener(listener);
        richBar.secondButton.setOnClickListener(listener);
        richBar.thirdButton.setOnClickListener(listener);
        pagerButton.setOnClickListener(listener);
        saveButton.setOnClickListener(listener);
    }

    boolean isReadOnly() {
        return !isEnabled();
    }

    /**
     * Shows the sections; an image without a file path is read from imageDir. Text sections in a
     * row share one text block.
     */
    public void setSections(List<Section> sections, String imageDir) {
        // Drops every block and image. current is set again at the end of this method.
        container.removeAllViews();
        List<TextSection> texts = new ArrayList<>();
        for (Section section : sections) {
            // Text sections in a row are collected until an image or the end of the list.
            if (section instanceof TextSection) {
                texts.add((TextSection) section);
                continue;
            }
            // Each image gets a block in front of it, even an empty one. So [image, text] becomes
            // an empty block, the image, then a block with the text.
            addEditor(container.getChildCount()).showSections(texts);
            // Clearing is fine here, because showSections copies each section rather than keeping
            // the list.
            texts.clear();
            ImageSection image = (ImageSection) section;
            // Sections without a file path are found by their file name under imageDir.
            addImage(container.getChildCount(), TextUtils.isEmpty(image.getFilePath())
                    ? imageDir + FileUtils.getFileName(image.getFileName()) : image.getFilePath(), image);
        }
        // The trailing block takes whatever text follows the last image and becomes the block
        // being edited.
        current = addEditor(container.getChildCount());
        current.showSections(texts);
        // The count listener fires once for the loaded content.
        updateCount();
    }

    /**
     * Same, with the style new text takes; images are read from the image directory.
     */
    public void setSections(List<Section> sections, TextSection style) {
        // The style is set before the blocks are built, so each new block copies it.
        defaultStyle = style;
        setSections(sections, FileUtils.getImageDir());
    }

    /**
     * Every non-empty text block as its sections, and every image, in order.
     */
    public ArrayList<Section> getSections() {
        ArrayList<Section> sections = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof RichSectionEditor) {
                // Empty blocks, such as those placed only in front of images, give no sections.
                if (((RichSectionEditor) child).length() > 0) {
                    sections.addAll(((RichSectionEditor) child).readSections());
                }
            } else {
                // Every child that is not a block is an ImagePanel carrying its ImageSection as
                // its tag.
                sections.add((Section) child.getTag());
            }
        }
        return sections;
    }

    public int getImageCount() {
        int count = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof ImagePanel) {
                count++;
            }
        }
        return count;
    }

    /**
     * Puts the image after the text block being edited, and moves on to the text block after it
     * (a new one if there is none).
     */
    public void insertImage(String path) {
        ImageSection section = new ImageSection();
        section.setFileName(FileUtils.getFileName(path));
        section.setFilePath(path);
        // The image goes right after the block being edited.
        int index = container.indexOfChild(current) + 1;
        addImage(index, path, section);
        // If a block already follows the image, the cursor goes there; otherwise a new block is
        // added. So inserting into a column holding only e0 gives e0, the image, then a new block.
        View next = container.getChildAt(index + 1);
        current = next instanceof RichSectionEditor ? (RichSectionEditor) next : addEditor(index + 1);
        current.requestFocus();
    }

    /**
     * Each image follows the block the previous insert moved to, so the images keep the array's
     * order.
     */
    public void insertImages(String[] paths, Runnable done) {
        for (String path : paths) {
            insertImage(path);
        }
        // done runs later from the UI message queue, after this call and the work already queued.
        post(done);
    }

    /**
     * An image that is ready: inserted like insertImage.
     */
    public void insertText(String path) {
        insertImage(path);
    }

    public void setColorSpan(String colorHex) {
        current.setColorSpan(colorHex);
    }

    public void setFontStyle(boolean bold) {
        current.setFontStyle(bold);
    }

    public void setAlignStyle(int alignment) {
        current.setAlignStyle(alignment);
    }

    /**
     * One size up or down from the section's own, within 12 to 30.
     */
    public void setTextSizeSpan(boolean enlarge) {
        // The next size comes from the record of the section under the cursor. 30 enlarged gives
        // 31 and is held at 30; 12 shrunk gives 11 and is held at 12.
        int size = current.sections.get(current.getSectionIndex()).getTextSize() + (enlarge ? 1 : -1);
        current.setTextSizeSpan(Math.max(12, Math.min(30, size)));
    }

    /**
     * New text is light grey at night, dark grey by day.
     */
    public void setNightTheme(boolean nightTheme) {
        defaultStyle.setColorHex(nightTheme ? "9b9b9b" : "333333");
        // The section under the cursor is recoloured at once, besides new blocks taking the
        // colour.
        current.setColorSpan(defaultStyle.getColorHex());
    }

    public void setOnSectionChangeListener(RichSectionEditor.SectionListener listener) {
        sectionListener = listener;
        // Updates the blocks already in the column; addEditor gives the listener to later ones.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof RichSectionEditor) {
                ((RichSectionEditor) container.getChildAt(i)).setListener(listener);
            }
        }
    }

    public void setOnTextCountChangeListener(TextCountListener listener) {
        countListener = listener;
    }

    public void setFontTint(int color) {
        richBar.firstButton.setColorFilter(color);
    }

    public void setKeyboardTint(int color) {
        richBar.secondButton.setColorFilter(color);
    }

    public void setPagerTint(int color) {
        pagerButton.setColorFilter(color);
    }

    public void setContentPanel(SmoothLayout panel) {
        this.panel = panel;
    }

    /**
     * Opens or closes the soft keyboard on the text block being edited.
     */
    public void setKeyboardOpen(boolean open) {
        keyboardOpen = open;
        // Throws NullPointerException until setContentPanel has been called.
        panel.setKeyboardOpen(open);
        if (open) {
            // The keyboard is shown or hidden on the block last focused.
            KeyboardUtil.showKeyboard(current);
        } else {
            KeyboardUtil.hideKeyboard(current);
        }
    }

    public boolean isKeyboardVisible() {
        return keyboardOpen;
    }

    public boolean isKeyboardShowing() {
        return keyboardOpen;
    }

    public void showKeyboard() {
        KeyboardUtil.showKeyboard(current);
    }

    public void hideKeyboard() {
        KeyboardUtil.hideKeyboard(current);
    }

    /**
     * Puts the cursor back in the text block being edited, without the keyboard.
     */
    public void focusEditor() {
        current.requestFocus();
    }

    public void showCursor() {
        current.requestFocus();
    }

    public void clearCursor() {
        current.clearFocus();
    }

    /**
     * Keeps the editor at its current height while the panel and the keyboard swap.
     */
    public void lockContentHeight() {
        panel.restore();
    }

    public void unlockContentHeightDelayed(long delay) {
        // Runs the panel's close on the UI thread once the delay has passed.
        postDelayed(panel::close, delay);
    }

    public void showPanelDelayed(long delay) {
        // Delegates to unlockContentHeightDelayed, so it does the same thing.
        unlockContentHeightDelayed(delay);
    }

    /**
     * Hides the panel with the editor's height locked, and releases the height once the keyboard
     * has taken the panel's place.
     */
    public void hidePanel() {
        // The height is locked before the panel goes, so the editor doesn't jump while the panel
        // is gone and the keyboard is not yet up.
        lockContentHeight();
        panel.setVisibility(GONE);
        panel.expand();
    }

    public boolean isPanelEnabled() {
        return panel.isExpanded();
    }

    public boolean isPanelShowing() {
        return panel.isExpanded();
    }

    public void resetPanel() {
        panel.resetState();
    }

    public void initPanel() {
        panel.resetState();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only gaining focus moves current. When focus leaves, current stays on the last block, so
        // toolbar styles and inserts still land there.
        if (hasFocus) {
            current = (RichSectionEditor) view;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit in any block recounts the whole document.
        updateCount();
    }

    /**
     * Reports the number of characters typed, newlines not counted.
     */
    private void updateCount() {
        if (countListener == null) {
            return;
        }
        int count = 0;
        for (Section section : getSections()) {
            if (section instanceof TextSection) {
                // The text sections come from lines split at newlines, so newlines aren't counted:
                // "ab\ncd" counts 4.
                count += ((TextSection) section).getText().length();
            }
        }
        countListener.onTextCountChanged(count);
    }

    public interface TextCountListener {
        void onTextCountChanged(int count);
    }
}
