/*
 * Keeps centred paragraph alignment consistent in a RichSectionEditor's text, using
 * AlignmentSpan.Standard spans set with SPAN_EXCLUSIVE_INCLUSIVE, so typing at a span's end
 * extends it. setSectionAlignment and setRangeAlignment clear a whole section and may give it one
 * new span. handleTextChange reacts to an edit. After a typed newline it re-spans the previous
 * section and gives the current one a fresh span. At a collapsed cursor it either merges the span
 * with centred text that follows (moveSpanBoundary) or rebuilds the section's span
 * (resetSectionSpan). CenterSpanBounds picks the earliest-starting and latest-ending span of a
 * set.
 */
package com.drasatro.moji.widget.rich;

import android.text.Editable;
import android.text.Layout;
import android.text.ParcelableSpan;
import android.text.Spanned;
import android.text.style.AlignmentSpan;

/**
 * 该工具类用来处理居中对齐的 span 逻辑
 *
 */
final class CenterAlignmentHelper {

    /**
     * Strips every Standard alignment span from the section whose index is one less than
     * getSectionNumberAt(end), then reattaches span across that section's full range, so the
     * passed span now covers the whole section.
     */
    private static void replacePreviousSpan(RichSectionEditor e, AlignmentSpan.Standard span, int start, int end) {
        Editable text = e.getEditableText();
        int pos = e.getSectionNumberAt(end) - 1;
        int s = e.getSectionStartAt(pos);
        int t = e.getSectionEndAt(pos);
        AlignmentSpan.Standard[] origins = text.getSpans(s, t, AlignmentSpan.Standard.class);
        if (origins.length > 0) {
            for (AlignmentSpan.Standard origin : origins) {
                text.removeSpan(origin);
            }
        }
        SpanSetter.applySpanOrdered(text, span, s, t, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    /**
     * Sets the alignment of the editor's current section. Bounds are swapped if reversed, so both
     * getSpans and the new span get an ordered range.
     */
    static void setSectionAlignment(RichSectionEditor e, int align) {
        Editable editable = e.getEditableText();
        int start = e.getSectionStart();
        int end = e.getSectionEnd();
        if (start > end) {
            int t_start = start;
            start = end;
            end = t_start;
        }
        // 清除所有覆盖该区间的对齐标签
        AlignmentSpan[] spans = editable.getSpans(start, end, AlignmentSpan.class);
        // The query uses the AlignmentSpan interface, so every alignment span type is cleared
        // here, unlike the Standard-only queries in handleTextChange and its helpers.
        for (AlignmentSpan span : spans) {
            editable.removeSpan(span);
        }

        // Clearing has already happened, so an align of 0 just removes alignment. An empty section
        // is also left without a span.
        if (align == 0) {
            return;
        }
        if (start == end) {
            return;
        }

        // With SPAN_EXCLUSIVE_INCLUSIVE, text typed at the section's end grows the span, while
        // text inserted at its start does not.
        SpanSetter.applySpanOrdered(editable, AlignmentSpanFactory.createSpan(align), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

    }
    /**
     * Same steps as setSectionAlignment, but for the section at the given index rather than the
     * current one.
     */
    static void setRangeAlignment(RichSectionEditor e, int alignment, int section) {
        Editable editable = e.getEditableText();
        int start = e.getSectionStartAt(section);
        int end = e.getSectionEndAt(section);
        if (start > end) {
            int t_start = start;
            start = end;
            end = t_start;
        }
        // 清除所有覆盖该区间的对齐标签
        AlignmentSpan[] spans = editable.getSpans(start, end, AlignmentSpan.class);
        for (AlignmentSpan span : spans) {
            editable.removeSpan(span);
        }

        if (alignment == 0) {
            return;
        }
        if (start == end) {
            return;
        }

        SpanSetter.applySpanOrdered(editable, AlignmentSpanFactory.createSpan(alignment), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    /**
     * 处理居中对齐区间的合并/添加/更新等操作
     *
     * @param e         编辑器
     * @param text      文本
     * @param spanStart 当前光标所在处
     * @param spanEnd   当前光标所在区间(start <= end)
     */
    static void handleTextChange(RichSectionEditor e, Editable text, int spanStart, int spanEnd) {
        Editable editable = e.getEditableText();
        AlignmentSpan.Standard[] spans = editable.getSpans(spanStart, spanEnd, AlignmentSpan.Standard.class);
        if (spans == null || spans.length == 0) {
            return;
        }
        // Any Standard span at the edit that is not centred stops all processing, so ranges with
        // mixed alignment are left untouched.
        for (AlignmentSpan.Standard span : spans) {
            if (span.getAlignment() != Layout.Alignment.ALIGN_CENTER) {
                return;
            }
        }

        // A non-empty range ending in '\n' is handled as a line break. The last span getSpans
        // returned is taken as the span before it.
        if (spanEnd > spanStart) {
            if (text.charAt(spanEnd - 1) == '\n') {
                int prevSpanPos = spans.length - 1;
                if (prevSpanPos > -1) {
                    AlignmentSpan.Standard prevSpan = spans[prevSpanPos];
                    int prevSpanStart = text.getSpanStart(prevSpan);
                    int prevSpanEnd = text.getSpanEnd(prevSpan);
                    // A span over exactly one character, such as 4..5 holding only the newline, is
                    // removed, and that character is deleted from the text.
                    if (isSingleChar(text.subSequence(prevSpanStart, prevSpanEnd))) {
                        text.removeSpan(prevSpan);
                        text.delete(prevSpanStart, prevSpanEnd);
                    } else {
                        // Otherwise the previous section gets prevSpan back over its whole range,
                        // as long as the edit ends past prevSpan's start.
                        if (spanEnd > prevSpanStart) {
                            replacePreviousSpan(e, prevSpan,  spanStart,  spanEnd);
                        }

                        // Order matters here. applySpanToSection acts on the current section, and
                        // removeDuplicateSpans then prunes the section before it.
                        applySpanToSection(e);
                        removeDuplicateSpans(e);
                    }

                }
            }
        } else {

            // Collapsed-cursor case. The reference span is the one with the smallest start among
            // those touching the cursor.
            AlignmentSpan.Standard span = spans[0];

            if (spans.length > 0) {
                CenterSpanBounds spanBounds = new CenterSpanBounds(text, spans).findExtremes();
                span = spanBounds.getStartSpan();
            }

            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            // An empty span, or a cursor sitting at the span's start, needs no change.
            if (start >= end || spanStart == start) {
                return;
            }

            // Cursor at the span's end, e.g. span 0..5 with the cursor at 5. Nothing happens if
            // the text ends there. Before a '\n', moveSpanBoundary runs only when a Standard span
            // sits at the cursor; before any other character it always runs.
            if (spanStart == end) {
                if (text.length() <= spanStart) {
                    return;
                }
                if (text.charAt(spanStart) == '\n') {
                    AlignmentSpan.Standard[] spans1 = text.getSpans(spanStart, spanStart, AlignmentSpan.Standard.class);
                    if (spans1.length > 0) {
                        moveSpanBoundary(e, text, span, start, end);
                    }
                } else {
                    moveSpanBoundary(e, text, span, start, end);
                }

            } else if (spanStart > start && spanEnd < end) {
                // The cursor lies strictly inside the span, so the current section is rebuilt
                // around a single centred span.
                resetSectionSpan(e, spanStart);
            }
        }

    }

    /**
     * Adds a centred span over the current section but stops before a trailing newline: a section
     * 10..15 ending in '\n' gets 10..14. An end below 1 returns first, which keeps charAt(end - 1)
     * in range. Existing spans are not removed.
     */
    private static void applySpanToSection(RichSectionEditor e) {
        int start = e.getSectionStart();
        int end = e.getSectionEnd();
        Editable text = e.getText();
        if (end < 1) {
            return;
        }

        if (text.charAt(end - 1) == '\n') {
            end = end - 1;
        }
        ParcelableSpan span = createCenterSpan();
        if (isValidRange(start, end)) {
            SpanSetter.applySpanOrdered(text, span, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

    }
    // 保证当前文本段至多一个居中 span
    private static void resetSectionSpan(RichSectionEditor e, int spanStart) {
        // startSpans is read before the next section is pruned. Only its first element's alignment
        // decides whether this section is rebuilt.
        int sectionStart = e.getSectionStart();
        int sectionEnd = e.getSectionEnd();
        int section_index = e.getSectionIndex();
        Editable text = e.getText();
        AlignmentSpan.Standard[] startSpans = text.getSpans(sectionStart, spanStart, AlignmentSpan.Standard.class);

        // 删除下一个文本段中的多个 span
        try {
            // Of several spans in the next section, only the last one in getSpans order is kept.
            // Any exception from this lookup is printed and ignored, so the current section is
            // still processed.
            int nextSectionIndex = section_index + 1;
            int nextStart = e.getSectionStartAt(nextSectionIndex);
            int nextEnd = e.getSectionEndAt(nextSectionIndex);
            if (nextStart <= nextEnd) {
                AlignmentSpan.Standard[] nexts = text.getSpans(nextStart, nextEnd, AlignmentSpan.Standard.class);
                if (nexts != null && nexts.length > 1) {
                    for (int i = 0; i < nexts.length - 1; i++) {
                        text.removeSpan(nexts[i]);
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // This returns only when a span exists before the cursor and the first one is not centred.
        // With no span there, the method goes on to rebuild the section.
        if (startSpans != null && startSpans.length > 0 && !(startSpans[0].getAlignment() == Layout.Alignment.ALIGN_CENTER)) {
            return;
        }

        // 删除该文本段的 span
        AlignmentSpan.Standard[] deletes = text.getSpans(sectionStart, sectionEnd, AlignmentSpan.Standard.class);
        if (deletes == null || deletes.length == 0) {
            return;
        }

        // The replacement covers sectionStart..sectionEnd, including any trailing newline, unlike
        // the trimmed range used by applySpanToSection.
        for (AlignmentSpan.Standard delete : deletes) {
            text.removeSpan(delete);
        }
        // 添加居中 span
        SpanSetter.applySpanOrdered(text, createCenterSpan(), sectionStart, sectionEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

    }
    // 本段起始位置新增字符合并前段 span ，并删除其他可能出现的 span
    private static void moveSpanBoundary(RichSectionEditor e, Editable text, ParcelableSpan span, int spanStart, int spanEnd) {

        // Here spanStart and spanEnd are the bounds of span itself, not the cursor position.
        if (!isValidRange(spanStart, spanEnd)) {
            return;
        }
        int sectionStart = e.getSectionStart();
        int sectionEnd = e.getSectionEnd();

        // Nothing changes unless some Standard span lies between the section start and the span's
        // start.
        AlignmentSpan.Standard[] sourceSpan = text.getSpans(sectionStart, spanStart, AlignmentSpan.Standard.class);
        if (sourceSpan == null || sourceSpan.length == 0) {
            return;
        }

        // Spans from the span's end to the section end are cleared before the code looks past
        // spanEnd.
        AlignmentSpan.Standard[] deletes1 = text.getSpans(spanEnd, sectionEnd, AlignmentSpan.Standard.class);
        if (deletes1 != null && deletes1.length > 0) {
            for (AlignmentSpan.Standard delete1 : deletes1) {
                text.removeSpan(delete1);
            }
        }

        // Continues only if the text reaches beyond spanEnd + 1. For a span ending at 5, the text
        // needs at least 7 characters.
        if (text.length() <= (spanEnd + 1)) {
            return;
        }
        AlignmentSpan.Standard[] centers = text.getSpans(spanEnd, spanEnd + 1, AlignmentSpan.Standard.class);
        // If no span follows right after spanEnd, span is dropped and the current section gets a
        // fresh trimmed span instead.
        if (centers == null || centers.length == 0) {
            text.removeSpan(span);
            applySpanToSection(e);
            return;
        }

        CenterSpanBounds newBounds = new CenterSpanBounds(text, centers).findExtremes();
        AlignmentSpan.Standard startSpan = newBounds.getStartSpan();
        AlignmentSpan.Standard endSpan = newBounds.getEndSpan();
        int newStart = text.getSpanStart(startSpan);
        // The range grows by the length the following spans cover. For a span 0..5 followed by
        // spans reaching from 6 to 12, newEnd = 5 + (12 - 6) = 11.
        int newEnd = spanEnd + (text.getSpanEnd(endSpan) - newStart);

        for (AlignmentSpan.Standard center : centers) {
            text.removeSpan(center);
        }
        // Every span left in spanStart..newEnd, span included if still attached, is removed, so
        // span alone is reapplied over the merged range.
        AlignmentSpan.Standard[] deletes = text.getSpans(spanStart, newEnd, AlignmentSpan.Standard.class);
        for (AlignmentSpan.Standard delete : deletes) {
            text.removeSpan(delete);
        }
        if (!isValidRange(spanStart, newEnd)) {
            return;
        }
        SpanSetter.applySpanOrdered(text, span, spanStart, newEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

    }

    /**
     * Prunes the section before the current one. With two or more Standard spans there, every
     * non-empty one is removed and only zero-length spans stay. With a single span, or at section
     * 0, nothing changes.
     */
    private static void removeDuplicateSpans(RichSectionEditor e) {
        int section_index = e.getSectionIndex();
        if (section_index == 0) {
            return;
        }
        int start = e.getSectionStartAt(section_index - 1);
        int end = e.getSectionEndAt(section_index - 1);
        Editable text = e.getText();
        AlignmentSpan.Standard[] deletes1 = text.getSpans(start, end, AlignmentSpan.Standard.class);
        if (deletes1 != null && deletes1.length > 1) {

            for (AlignmentSpan.Standard delete : deletes1) {
                if (text.getSpanStart(delete) != text.getSpanEnd(delete)) {
                    text.removeSpan(delete);
                }
            }
        }
    }
    /**
     * Equal bounds pass, so an empty range counts as valid.
     */
    private static boolean isValidRange(int start, int end) {
        return start >= 0 && end >= 0 && start <= end;
    }

    /**
     * 获取中心排版样式
     *
     * @return ParcelableSpan
     */
    private static ParcelableSpan createCenterSpan() {
        return new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
    }

    private static boolean isSingleChar(CharSequence text) {
        return text.length() == 1;
    }

    /**
     * Holds a span set and, once findExtremes runs, the span with the smallest start and the span
     * with the largest end. Both getters return null before that call.
     */
    private static class CenterSpanBounds {

        private AlignmentSpan.Standard[] spans;
        private Editable text;
        private AlignmentSpan.Standard startSpan;
        private AlignmentSpan.Standard endSpan;

        /**
         * Reads spans[0] first. Both callers return earlier when the array is empty. Ties keep the
         * earlier array element, and the method returns this so it can be chained onto the
         * constructor.
         */
        private CenterSpanBounds findExtremes() {
            startSpan = spans[0];
            endSpan = startSpan;
            if (spans.length > 0) {
                // 找出起始位置最小和结束位置最大的 span
                int spanStart = text.getSpanStart(startSpan);
                int spanEnd = text.getSpanEnd(startSpan);
                for (AlignmentSpan.Standard span : spans) {
                    int start = text.getSpanStart(span);
                    int end = text.getSpanEnd(span);
                    if (start < spanStart) {
                        spanStart = start;
                        startSpan = span;
                    }
                    if (end > spanEnd) {
                        spanEnd = end;
                        endSpan = span;
                    }

                }
            }
            return this;
        }

        private CenterSpanBounds(Editable text, AlignmentSpan.Standard... spans) {
            this.text = text;
            this.spans = spans;
        }

        private AlignmentSpan.Standard getStartSpan() {
            return startSpan;
        }

        private AlignmentSpan.Standard getEndSpan() {
            return endSpan;
        }
    }
}
