/*
 * Edit text whose text is split into newline-separated sections, with one TextSection record per
 * section in sections. A style setter updates the record of a section and replaces the matching
 * span over its range. showSections fills both text and records from stored sections, and
 * readSections turns them back. As a TextWatcher, onTextChanged keeps the range that changed.
 * afterTextChanged hands that range to RichSpanHelper and the alignment helpers, then pads or
 * trims the records to one per section. The updating flag keeps its own edits from being handled
 * again.
 */
package com.drasatro.moji.widget.rich;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.ParcelableSpan;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import androidx.appcompat.widget.AppCompatEditText;

import com.drasatro.moji.model.TextSection;

import app.util.AppResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Text block of the rich editor. Its text is split into sections at each newline; sections holds
 * one TextSection per section with its size, colour, weight and alignment, and the text carries
 * the same style as spans. A section runs from its first character up to its newline.
 */
public class RichSectionEditor extends AppCompatEditText implements TextWatcher {

    /**
     * After every handled edit this holds one record per section: its size is the newline count
     * plus one, and record i belongs to line i.
     */
    final List<TextSection> sections = new ArrayList<>();
    private SectionListener listener;
    /**
     * While raised, a section ends after its newline.
     */
    private boolean editDelete;
    /**
     * Raised while the span helpers change the text, so that their own edits are not handled again.
     */
    private boolean updating;
    /**
     * Range of the last change, written by onTextChanged and read by the following
     * afterTextChanged.
     */
    private int changeStart;
    private int changeCount;

    public RichSectionEditor(Context context, TextSection style) {
        super(context);
        setBackground(null);
        // The given style becomes the first record itself, not a copy; RichEditLayout passes a
        // clone.
        sections.add(style);
        addTextChangedListener(this);
    }

    /**
     * Number of newlines in text, that is of the sections it starts.
     */
    static int countSectionsIn(String text) {
        // "a\nb\n" gives 2, so that text holds three sections.
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                count++;
            }
        }
        return count;
    }

    void setListener(SectionListener listener) {
        this.listener = listener;
    }

    void setEditDelete(boolean editDelete) {
        this.editDelete = editDelete;
    }

    /**
     * Number of sections in the text minus one.
     */
    int getEditSectionCount() {
        // "a\nb" gives 1: two sections.
        return countSectionsIn(getText().toString());
    }

    /**
     * Index of the section holding position pos: the newlines before it.
     */
    int getSectionNumberAt(int pos) {
        // pos must lie within the text or subSequence throws. With the cursor at 2 in "a\nb", the
        // text before it is "a\n", so section 1.
        return countSectionsIn(getText().subSequence(0, pos).toString());
    }

    int sectionIndexAt(int pos) {
        return getSectionNumberAt(pos);
    }

    int getSectionIndex() {
        // getSelectionStart is -1 with no selection, which is read as section 0.
        return sectionIndexAt(Math.max(getSelectionStart(), 0));
    }

    /**
     * Throws IndexOutOfBoundsException for a section the text does not have.
     */
    int sectionStartAt(int index) {
        // Valid indices run from 0 to the newline count.
        if (index < 0 || index > getEditSectionCount()) {
            throw new IndexOutOfBoundsException("section " + index);
        }
        String text = getText().toString();
        int start = 0;
        // Each step jumps past the next newline: for index 2 in "ab\ncd\nef", start goes to 3,
        // then 6.
        for (int i = 0; i < index; i++) {
            start = text.indexOf('\n', start) + 1;
        }
        return start;
    }

    int sectionEndAt(int index) {
        String text = getText().toString();
        int end = text.indexOf('\n', sectionStartAt(index));
        if (end < 0) {
            return text.length();
        }
        // A section stops before its newline, or just after it while editDelete is raised. In
        // "ab\ncd", section 0 ends at 2, or at 3 with the flag. The last section ends at the text
        // length either way.
        return editDelete ? end + 1 : end;
    }

    int getSectionStartAt(int index) {
        return sectionStartAt(index);
    }

    int getSectionEndAt(int index) {
        return sectionEndAt(index);
    }

    int getSectionStart() {
        return sectionStartAt(getSectionIndex());
    }

    int getSectionEnd() {
        return sectionEndAt(getSectionIndex());
    }

    public void setTextSizeSpan(int size) {
        setTextSizeSpanAt(size, getSectionIndex());
        notifySection();
    }

    public void setFontStyle(boolean bold) {
        setFontStyleAt(bold, getSectionIndex());
        notifySection();
    }

    public void setColorSpan(String colorHex) {
        setColorSpanAt(colorHex, getSectionIndex());
        notifySection();
    }

    public void setAlignStyle(int alignment) {
        sections.get(getSectionIndex()).setAlignment(alignment);
        // Only the record under the cursor changes; the span itself goes through
        // CenterAlignmentHelper.
        CenterAlignmentHelper.setSectionAlignment(this, alignment);
        notifySection();
    }

    void setTextSizeSpanAt(int size, int index) {
        sections.get(index).setTextSize(size);
        // true means the size is in dip.
        replaceSpan(AbsoluteSizeSpan.class, new AbsoluteSizeSpan(size, true), index);
    }

    void setFontStyleAt(boolean bold, int index) {
        // The record stores weight as 1 for bold and 0 otherwise.
        sections.get(index).setIsBold(bold ? 1 : 0);
        replaceSpan(StyleSpan.class, new StyleSpan(bold ? Typeface.BOLD : Typeface.NORMAL), index);
    }

    void setColorSpanAt(String colorHex, int index) {
        sections.get(index).setColorHex(colorHex);
        replaceSpan(ForegroundColorSpan.class, new ForegroundColorSpan(AppResources.parseColor(colorHex)), index);
    }

    void setAlignStyleAt(int alignment, int index) {
        sections.get(index).setAlignment(alignment);
        CenterAlignmentHelper.setRangeAlignment(this, alignment, index);
    }

    private void replaceSpan(Class<?> type, ParcelableSpan span, int index) {
        Editable text = getText();
        int start = sectionStartAt(index);
        int end = sectionEndAt(index);
        // Spans of the same type that overlap the section are removed whole, even if they reach
        // past it, so one size, weight or colour stays in effect.
        for (Object old : text.getSpans(start, end, type)) {
            text.removeSpan(old);
        }
        // SPAN_EXCLUSIVE_INCLUSIVE makes text typed at the section's end take the style, but not
        // text typed at its start.
        SpanSetter.applySpanOrdered(text, span, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    /**
     * Shows the text sections one after another, each line of a text as a section of its style.
     */
    void showSections(List<TextSection> list) {
        // An empty list leaves the text and the constructor's single record as they are.
        if (list.isEmpty()) {
            return;
        }
        updating = true;
        sections.clear();
        List<String> texts = new ArrayList<>();
        for (TextSection section : list) {
            String value = section.getText() == null ? "" : section.getText();
            // A text with k newlines adds k + 1 copies of its style, so "a\nb" gives two records.
            for (int i = 0; i <= countSectionsIn(value); i++) {
                sections.add(section.cloneTextSelection());
            }
            texts.add(value);
        }
        // Each text starts on a new line. With n texts holding K newlines in all, the join has K +
        // n - 1 newlines, hence K + n sections, which matches the records added.
        setText(TextUtils.join("\n", texts));
        for (int i = 0; i < sections.size(); i++) {
            setTextSizeSpanAt(sections.get(i).getTextSize(), i);
            setFontStyleAt(sections.get(i).getIsBold() == 1, i);
            setColorSpanAt(sections.get(i).getColorHex(), i);
            setAlignStyleAt(sections.get(i).getAlignment(), i);
        }
        updating = false;
    }

    /**
     * One TextSection per section, with the section's text without its newline.
     */
    List<TextSection> readSections() {
        List<TextSection> result = new ArrayList<>();
        // The limit -1 keeps trailing empty lines, so "ab\n" gives two lines, like its two
        // records.
        String[] lines = getText().toString().split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            // This relies on sections holding a record for every line, which afterTextChanged
            // keeps.
            TextSection section = sections.get(i).cloneTextSelection();
            section.setText(lines[i]);
            result.add(section);
        }
        return result;
    }

    private void notifySection() {
        int index = getSectionIndex();
        // The index can run past the records while they lag behind the text in the middle of an
        // edit, so it is checked first.
        if (listener != null && index < sections.size()) {
            listener.onSectionChanged(sections.get(index));
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Also called from the TextView constructor, before the fields exist.
        if (sections != null) {
            notifySection();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // start and count describe the text now in place; count 0 means text was only removed.
        changeStart = start;
        changeCount = count;
    }

    /**
     * Keeps one record per section and the spans in step with them: inserted text takes the style
     * of its section, a new line that of the line it was split from, and deleted sections lose
     * their records.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (updating) {
            return;
        }
        updating = true;
        // End of the inserted text, or the same as changeStart for a pure deletion.
        int end = changeStart + changeCount;
        // Inserting and deleting need different repairs, so the helpers are chosen by whether any
        // text was added.
        if (changeCount > 0) {
            RichSpanHelper.syncSectionsForText(this, s, changeStart, end);
            RichSpanHelper.applySectionStyle(this, s, changeStart, end);
            RichSpanHelper.applyNewlineStyle(this, s, changeStart, end);
        } else {
            RichSpanHelper.trimSectionsAfterCurrent(this, s, changeStart, end);
            RichSpanHelper.trimAlignmentSpans(this, s, changeStart, end);
        }
        CenterAlignmentHelper.handleTextChange(this, s, changeStart, end);
        OppositeAlignmentHelper.handleTextChange(this, s, changeStart, end);
        // A paste or replace the helpers do not cover still leaves one record per section.
        int count = getEditSectionCount() + 1;
        while (sections.size() < count) {
            // Missing records copy the last record's style, and extra ones go from the end. A
            // paste adding two lines to a one-record block adds two copies of that record.
            sections.add(sections.get(sections.size() - 1).cloneTextSelection());
        }
        while (sections.size() > count) {
            sections.remove(sections.size() - 1);
        }
        updating = false;
    }

    public interface SectionListener {
        /**
         * The cursor moved to another section, or its style changed.
         */
        void onSectionChanged(TextSection section);
    }
}
