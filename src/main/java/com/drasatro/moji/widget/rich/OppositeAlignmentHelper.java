/*
 * Keeps right-hand (ALIGN_OPPOSITE) paragraph alignment consistent while a RichSectionEditor's
 * text is edited, using AlignmentSpan.Standard spans set with SPAN_EXCLUSIVE_INCLUSIVE.
 * handleTextChange is the only non-private method, and it acts only when every Standard span at
 * the edit is ALIGN_OPPOSITE. After a typed newline it re-spans the previous section and gives the
 * current one a fresh span. At a collapsed cursor it either merges the span with following text
 * (moveSpanBoundary) or rebuilds the section's span (resetSectionSpan). OppositeSpanBounds finds
 * the earliest-starting and latest-ending span of a set.
 */
package com.drasatro.moji.widget.rich;

import android.text.Editable;
import android.text.Layout;
import android.text.ParcelableSpan;
import android.text.Spanned;
import android.text.style.AlignmentSpan;

/**
 * 该工具类用来处理右对齐的 span 逻辑
 *
 */
final class OppositeAlignmentHelper {
    /**
     * Clears all Standard spans from the section at index getSectionNumberAt(end) - 1, then
     * reattaches span across that section's whole range.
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
     * A non-empty range ending in '\n' is handled as a line break. Otherwise spanStart is treated
     * as a cursor and compared with the bounds of the span found there.
     */
    static void handleTextChange(RichSectionEditor e, Editable text, int spanStart, int spanEnd) {
        Editable editable = e.getEditableText();
        AlignmentSpan.Standard[] spans = editable.getSpans(spanStart, spanEnd, AlignmentSpan.Standard.class);
        if (spans == null || spans.length == 0) {
            return;
        }
        // A single span with another alignment stops processing, so mixed ranges are left as they
        // are.
        for (AlignmentSpan.Standard span : spans) {
            if (span.getAlignment() != Layout.Alignment.ALIGN_OPPOSITE) {
                return;
            }
        }

        if (spanEnd > spanStart) {
            if (text.charAt(spanEnd - 1) == '\n') {
                int prevSpanPos = spans.length - 1;
                if (prevSpanPos > -1) {
                    AlignmentSpan.Standard prevSpan = spans[prevSpanPos];
                    int prevSpanStart = text.getSpanStart(prevSpan);
                    int prevSpanEnd = text.getSpanEnd(prevSpan);
                    // A span covering one character, e.g. only the newline at 7..8, is removed and
                    // that character is deleted from the text.
                    if (isSingleChar(text.subSequence(prevSpanStart, prevSpanEnd))) {
                        text.removeSpan(prevSpan);
                        text.delete(prevSpanStart, prevSpanEnd);
                    } else {
                        // The previous section gets prevSpan back over its full range. The current
                        // section then gets its own span, and extra spans in the previous section
                        // are dropped.
                        if (spanEnd > prevSpanStart) {
                            replacePreviousSpan(e, prevSpan,  spanStart,  spanEnd);
                        }

                        applySpanToSection(e);
                        removeDuplicateSpans(e);
                    }

                }
            }
        } else {

            AlignmentSpan.Standard span = spans[0];

            // The reference span is the one with the smallest start among those touching the
            // cursor.
            if (spans.length > 0) {
                OppositeSpanBounds spanBounds = new OppositeSpanBounds(text, spans).findExtremes();
                span = spanBounds.getStartSpan();
            }

            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            if (start >= end || spanStart == start) {
                return;
            }

            // Cursor at the span's end, e.g. span 3..8 with the cursor at 8. Nothing happens if
            // the text ends there. Before a '\n', a merge needs a Standard span at the cursor;
            // before any other character moveSpanBoundary always runs.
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
                // The cursor lies strictly inside the span, so the current section is rebuilt.
                resetSectionSpan(e, spanStart);
            }
        }

    }

    /**
     * Adds an opposite span from the section start up to, but not including, a trailing newline: a
     * section 0..6 ending in '\n' gets 0..5. Existing spans are not removed first.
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
        ParcelableSpan span = createOppositeSpan();
        if (isValidRange(start, end)) {
            SpanSetter.applySpanOrdered(text, span, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

    }

    /**
     * Rebuilds the current section as one opposite span over sectionStart..sectionEnd, unless the
     * first Standard span between the section start and spanStart has another alignment.
     */
    private static void resetSectionSpan(RichSectionEditor e, int spanStart) {
        int sectionStart = e.getSectionStart();
        int sectionEnd = e.getSectionEnd();
        int section_index = e.getSectionIndex();
        Editable text = e.getText();
        AlignmentSpan.Standard[] startSpans = text.getSpans(sectionStart, spanStart, AlignmentSpan.Standard.class);

        // 删除下一个文本段中的多个 span
        try {
            // Keeps only the last span getSpans returns for the next section. Exceptions here are
            // printed and swallowed, so the current section is still handled.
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

        if (startSpans != null && startSpans.length > 0 && !(startSpans[0].getAlignment() == Layout.Alignment.ALIGN_OPPOSITE)) {
            return;
        }

        // 删除该文本段的 span
        AlignmentSpan.Standard[] deletes = text.getSpans(sectionStart, sectionEnd, AlignmentSpan.Standard.class);
        // A section without spans gets none added.
        if (deletes == null || deletes.length == 0) {
            return;
        }

        for (AlignmentSpan.Standard delete : deletes) {
            text.removeSpan(delete);
        }
        // 添加右对齐 span
        SpanSetter.applySpanOrdered(text, createOppositeSpan(), sectionStart, sectionEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

    }
    /**
     * spanStart and spanEnd are span's own bounds. Nothing happens unless a Standard span lies
     * between the section start and spanStart.
     */
    private static void moveSpanBoundary(RichSectionEditor e, Editable text, ParcelableSpan span, int spanStart, int spanEnd) {
        if (!isValidRange(spanStart, spanEnd)) {
            return;
        }
        int sectionStart = e.getSectionStart();
        int sectionEnd = e.getSectionEnd();

        AlignmentSpan.Standard[] sourceSpan = text.getSpans(sectionStart, spanStart, AlignmentSpan.Standard.class);
        if (sourceSpan == null || sourceSpan.length == 0) {
            return;
        }

        // Spans from the span's end to the section end are removed before anything past spanEnd is
        // examined.
        AlignmentSpan.Standard[] deletes1 = text.getSpans(spanEnd, sectionEnd, AlignmentSpan.Standard.class);
        if (deletes1 != null && deletes1.length > 0) {
            for (AlignmentSpan.Standard delete1 : deletes1) {
                text.removeSpan(delete1);
            }
        }

        // Requires the length to exceed spanEnd + 1. For a span ending at 5, at least 7 characters
        // are needed.
        if (text.length() <= (spanEnd + 1)) {
            return;
        }
        AlignmentSpan.Standard[] centers = text.getSpans(spanEnd, spanEnd + 1, AlignmentSpan.Standard.class);
        // With no span right after spanEnd, span is dropped and applySpanToSection gives the
        // section a fresh trimmed span.
        if (centers == null || centers.length == 0) {
            text.removeSpan(span);
            applySpanToSection(e);
            return;
        }

        OppositeSpanBounds newBounds = new OppositeSpanBounds(text, centers).findExtremes();
        AlignmentSpan.Standard startSpan = newBounds.getStartSpan();
        AlignmentSpan.Standard endSpan = newBounds.getEndSpan();
        int newStart = text.getSpanStart(startSpan);
        // The span grows by the length the following spans cover. An end of 5 with following spans
        // reaching from 6 to 12 gives newEnd 11.
        int newEnd = spanEnd + (text.getSpanEnd(endSpan) - newStart);

        for (AlignmentSpan.Standard center : centers) {
            text.removeSpan(center);
        }
        // Clearing spanStart..newEnd, span included if still attached, means span is reapplied
        // over the merged range on its own.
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
     * Prunes the previous section. With two or more Standard spans there, all non-empty ones go
     * and only zero-length ones stay. Section 0 has no previous section, so it returns.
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
     * 获取右对齐排版样式
     *
     * @return ParcelableSpan
     */
    private static ParcelableSpan createOppositeSpan() {
        return new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE);
    }

    private static boolean isSingleChar(CharSequence text) {
        return text.length() == 1;
    }

    /**
     * Holds a span set and, after findExtremes, the spans with the smallest start and the largest
     * end. The getters return null until findExtremes has run.
     */
    private static class OppositeSpanBounds {

        private AlignmentSpan.Standard[] spans;
        private Editable text;
        private AlignmentSpan.Standard startSpan;
        private AlignmentSpan.Standard endSpan;

        /**
         * Reads spans[0] first. Both callers pass a non-empty array. Ties keep the earlier array
         * element, and the method returns this so it can be chained onto the constructor.
         */
        private OppositeSpanBounds findExtremes() {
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

        private OppositeSpanBounds(Editable text, AlignmentSpan.Standard... spans) {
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
