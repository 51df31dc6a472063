/*
 * Sets a span only on a usable range: negative positions are ignored, reversed bounds are swapped,
 * end is clamped to the text length, and empty ranges are skipped.
 */
package com.drasatro.moji.widget.rich;

import android.os.Parcelable;
import android.text.Editable;

/**
 * 有序span设置
 */
final class SpanSetter {

    static void applySpanOrdered(Editable spanned, Parcelable span, int start, int end, int flags) {
        if (start >= 0 && end >= 0) {
            if (start > end) {
                int tmp = start;
                start = end;
                end = tmp;
            }
            int textLength = spanned.length();
            if (end >= textLength) {
                end = textLength;
            }

            if (start == end) {
                return;
            }
            spanned.setSpan(span, start, end, flags);
        }
    }
}
