/*
 * Static helpers that keep a RichSectionEditor's TextSection list and its spans in step with edits
 * to the Editable. Each takes the editor, the text and a changed range start..end. Each reads
 * section bounds and indices from the editor, adds or drops entries in e.sections, removes
 * AlignmentSpan.Standard or ParcelableSpan spans, and re-applies size, bold, color and alignment
 * through the editor's setters. The class holds no state of its own.
 */
package com.drasatro.moji.widget.rich;

import android.text.Editable;
import android.text.ParcelableSpan;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;

import com.drasatro.moji.model.TextSection;

import java.util.ArrayList;
import java.util.List;

/**
 * Span修剪/同步
 */
final class RichSpanHelper {

    /**
     * Runs only for an empty change range (start == end), where nothing was inserted; the bounds
     * below come from the editor's current section.
     */
    static void trimAlignmentSpans(RichSectionEditor e, Editable editable, int start, int end) {
        if(start != end){
            return;
        }
        int currentStart = e.getSectionStart();
        int currentEnd =  e.getSectionEnd();
        CharSequence currentSection = editable.subSequence(currentStart, currentEnd);

        if(currentSection == null){
            return;
        }
        String sectionSpanned = currentSection.toString();

        // An empty current section keeps no alignment: any alignment span in its range that has
        // collapsed to zero length or has a negative start or end is removed, and the method
        // stops.
        if(TextUtils.isEmpty(sectionSpanned)){
            AlignmentSpan.Standard[] needRemoveSpans0 = editable.getSpans(currentStart, currentEnd, AlignmentSpan.Standard.class);
            if(needRemoveSpans0 != null && needRemoveSpans0.length > 0){
                for(AlignmentSpan.Standard alignmentSpan0: needRemoveSpans0){
                    int start0 = editable.getSpanStart(alignmentSpan0);
                    int end0 = editable.getSpanEnd(alignmentSpan0);
                    if(start0 == end0 || start0 < 0 || end0 < 0){
                        editable.removeSpan(alignmentSpan0);
                    }
                }
            }
            return;
        }

        if(sectionSpanned.length() == 0){
            return;
        }

        int currentGroupNo = e.getSectionIndex();
        // Only sections after the first have a previous one to repair. If a previous-section
        // alignment span covers text that contains a newline, it is removed, and the last span
        // found there is set again over exactly the previous section's bounds, so that alignment
        // ends with that section.
        if(currentGroupNo > 0){
            int previousGroupStart = e.sectionStartAt(currentGroupNo - 1);
            int previousGroupEnd =  e.sectionEndAt(currentGroupNo - 1);

            AlignmentSpan.Standard[] previousAlignmentSpans = editable.getSpans(previousGroupStart, previousGroupEnd, AlignmentSpan.Standard.class);
            if(previousAlignmentSpans != null && previousAlignmentSpans.length > 0){
                for(AlignmentSpan.Standard alignmentSpan: previousAlignmentSpans){
                    CharSequence spanSetQueue2 = editable.subSequence(editable.getSpanStart(alignmentSpan), editable.getSpanEnd(alignmentSpan));
                    if(spanSetQueue2 != null && spanSetQueue2.toString().contains("\n")){
                        editable.removeSpan(alignmentSpan);
                        SpanSetter.applySpanOrdered(editable, previousAlignmentSpans[previousAlignmentSpans.length -1], previousGroupStart, previousGroupEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }
            }
        }

        // The section bounds are read again while the edit-delete flag is set, and the flag is
        // cleared right after.
        e.setEditDelete(true);

        int currentStart0 = e.getSectionStart();
        int currentEnd0 =  e.getSectionEnd();
        e.setEditDelete(false);

        // Arr0 covers the whole current section, Arr1 only its start up to end. A span in the
        // section is dropped when it is empty or has a negative position, or when no alignment
        // span reaches the change point.
        AlignmentSpan.Standard[] currentSpanArr0 = editable.getSpans(currentStart0, currentEnd0, AlignmentSpan.Standard.class);
        AlignmentSpan.Standard[] currentSpanArr1 = editable.getSpans(currentStart0, end, AlignmentSpan.Standard.class);
        if(currentSpanArr0 != null && currentSpanArr0.length > 0){
            for(AlignmentSpan.Standard alignmentSpan0: currentSpanArr0){
                int start0 = editable.getSpanStart(alignmentSpan0);
                int end0 = editable.getSpanEnd(alignmentSpan0);
                if(start0 == end0 || currentSpanArr1 == null || currentSpanArr1.length == 0 || start0 < 0 || end0 < 0){
                    editable.removeSpan(alignmentSpan0);
                }
            }
        }
        if(currentSpanArr1 != null && currentSpanArr1.length != 0){
            for(AlignmentSpan.Standard alignmentSpan1: currentSpanArr1){
                int start0 = editable.getSpanStart(alignmentSpan1);
                int end0 = editable.getSpanEnd(alignmentSpan1);
                if(start0 == end0 || start0 < 0 || end0 < 0){
                    editable.removeSpan(alignmentSpan1);
                }
            }
        }
        // The next section is handled inside try, so an exception while looking it up or trimming
        // its spans is printed and does not stop the trim.
        try {
            int nextGroupNo = e.getSectionIndex() + 1;
            int nextGroupStart = e.sectionStartAt(nextGroupNo);
            int nextGroupEnd = e.sectionEndAt(nextGroupNo);
            if(nextGroupStart <= nextGroupEnd){
                AlignmentSpan.Standard[] AlignmentSpans0 = editable.getSpans(nextGroupStart, nextGroupEnd, AlignmentSpan.Standard.class);
                if(AlignmentSpans0 != null && AlignmentSpans0.length > 1){
                    // 只保留最后一个对齐span
                    for(int i = 0; i < AlignmentSpans0.length - 1; i ++){
                        editable.removeSpan(AlignmentSpans0[i]);
                    }
                }
            }
        }catch (Exception e0){
            e0.printStackTrace();
        }
    }

    /**
     * Drops surplus sections right after the current one when the list is longer than the edit
     * section count plus one. Example: 5 sections and a count of 2, so 3 are expected, with
     * current index 1: endGroupNo = 5 + 1 - 3 = 3, so indices 2 and 3 are removed and 3 remain.
     * When the list is shorter, the loop runs zero times.
     */
    static void trimSectionsAfterCurrent(RichSectionEditor e, Editable editable, int start, int end) {
        int allSectionCount = e.sections.size();
        int sectionEditCount = e.getEditSectionCount() + 1;
        if(allSectionCount == sectionEditCount){
            return;
        }
        int startGroupNo = e.getSectionIndex();
        int endGroupNo =  allSectionCount + startGroupNo - sectionEditCount;
        List<TextSection> previousRemoves = new ArrayList<>();

        for(int i = startGroupNo + 1; i <= endGroupNo; i ++){
            previousRemoves.add(e.sections.get(i));
        }

        e.sections.removeAll(previousRemoves);

        // The current section's size, bold and color are applied again; alignment is left as it
        // is.
        TextSection textSection = e.sections.get(startGroupNo);

        e.setTextSizeSpan(textSection.getTextSize());
        e.setFontStyle(textSection.getIsBold() == 1);
        e.setColorSpan(textSection.getColorHex());
    }

    static void applySectionStyle(RichSectionEditor e, Editable editable, int start, int end) {
        int sectionIndex = e.getSectionIndex();
        if(sectionIndex < 0 || sectionIndex >= e.sections.size()){
            return;
        }

        // Style is restored only when the change begins exactly at the start of the current
        // section.
        if(e.getSectionStart() != start){
            return;
        }

        TextSection textSection = e.sections.get(sectionIndex);

        e.setTextSizeSpan(textSection.getTextSize());
        e.setFontStyle(textSection.getIsBold() == 1);
        e.setColorSpan(textSection.getColorHex());
        e.setAlignStyle(textSection.getAlignment());
    }

    static void applyNewlineStyle(RichSectionEditor e, Editable editable, int start, int end) {
        // Reads the last inserted character, so end must be at least 1. Only a newline typed in a
        // section after the first re-applies the current section's style and then, by index, the
        // previous section's style.
        char lastInsert = editable.charAt(end - 1);

        if(lastInsert != '\n'){
            return;
        }

        int currentSectionNo = e.getSectionIndex();
        if(currentSectionNo == 0){
            return;
        }
        TextSection textSection = e.sections.get(currentSectionNo);

        e.setTextSizeSpan(textSection.getTextSize());
        e.setFontStyle(textSection.getIsBold() == 1);
        e.setColorSpan(textSection.getColorHex());

        int previousSectionNo = currentSectionNo - 1;


        if((previousSectionNo) >= e.sections.size()){
            return;
        }
        TextSection textSection0 = e.sections.get(previousSectionNo);

        e.setTextSizeSpanAt(textSection0.getTextSize(), previousSectionNo);
        e.setFontStyleAt(textSection0.getIsBold() == 1, previousSectionNo);
        e.setColorSpanAt(textSection0.getColorHex(), previousSectionNo);
    }

    static void syncSectionsForText(RichSectionEditor e, Editable editable, int start, int end) {
        if(start >= end){
            return;
        }
        CharSequence charSequence = editable.subSequence(start, end);

        if(charSequence == null || charSequence.length() == 0){
            return;
        }
        int numberNewGroups = RichSectionEditor.countSectionsIn(charSequence.toString());
        int currentGroupCount = e.sections.size();
        int sectionEditCount = e.getEditSectionCount() + 1;

        // flagCount is the gap between the size of the section-list surplus and the number of
        // sections the inserted text brings. Example: 3 sections and a count of 3, so 4 are
        // expected, and the text brings one new section: flagCount = |1 - 1| = 0, so nothing is
        // removed, and one clone of the section at groupNo is inserted, bringing the list to 4.
        int flagCount = Math.abs(Math.abs(currentGroupCount - sectionEditCount) - numberNewGroups);

        int groupNo = e.sectionIndexAt(start);
        int redundantNo = e.sectionIndexAt(end);
        int groupStart = e.sectionStartAt(groupNo);
        int groupEnd = e.sectionEndAt(redundantNo);
        // Every ParcelableSpan from the start of the section at start to the end of the section at
        // end is removed. The last loop then puts size, bold, color and alignment back on sections
        // groupNo through groupNo + numberNewGroups.
        ParcelableSpan[] parcelSpans = editable.getSpans(groupStart, groupEnd, ParcelableSpan.class);

        if(parcelSpans != null && parcelSpans.length > 0){
            // 清理
            for(ParcelableSpan span: parcelSpans){
                editable.removeSpan(span);
            }
        }
        List<TextSection> previousRemoves = new ArrayList<>();

        // Removes flagCount - 1 sections after groupNo; when flagCount is 0 or 1, none are
        // removed.
        for(int i = groupNo + 1; i < (groupNo + flagCount); i ++){
            previousRemoves.add(e.sections.get(i));
        }
        e.sections.removeAll(previousRemoves);
        for(int i = 0; i < numberNewGroups; i ++){
            // Clones are added only while the list is shorter than the expected count, so this
            // loop does not grow the list past that count.
            if(e.sections.size() < sectionEditCount){
                e.sections.add(groupNo + i, e.sections.get(groupNo + i).cloneTextSelection());
            }
        }

        for(int i = 0; i <= numberNewGroups; i ++){
            TextSection textSection = e.sections.get(i + groupNo);
            e.setTextSizeSpanAt(textSection.getTextSize(), i + groupNo);
            e.setFontStyleAt(textSection.getIsBold() == 1, i + groupNo);
            e.setColorSpanAt(textSection.getColorHex(), i + groupNo);
            e.setAlignStyleAt(textSection.getAlignment(), i + groupNo);
        }
    }
}
