/*
 * Turns the stored alignment code into a paragraph alignment span.
 */
package com.drasatro.moji.widget.rich;

import android.text.Layout;
import android.text.style.AlignmentSpan;

/**
 * 对齐span：1 居中，2 右对齐，其他左对齐（与 TextSection 的 A 值相同）
 */
final class AlignmentSpanFactory {

    static AlignmentSpan.Standard createSpan(int align) {
        // ALIGN_OPPOSITE is right-aligned in left-to-right text but left-aligned in right-to-left
        // text.
        return new AlignmentSpan.Standard(align == 1 ? Layout.Alignment.ALIGN_CENTER
                : align == 2 ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL);
    }
}
