/*
 * Styles the XML text using ranges given as attributes: bold, colour and clickable link ranges.
 * Each entry is start,end, with a colour added for colour and link entries, and entries are
 * separated by ';'. The spans are applied once, in the constructor that takes attributes, to the
 * text present then, and an optional indent adds two ideographic spaces in front. Tapping a link
 * reports its position among the link entries and its text to the listener.
 */
package com.drasatro.moji.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.drasatro.moji.R;

public class RichTextView extends AppCompatTextView {

    private String boldRanges;
    private String linkRanges;
    private String colorRanges;
    private boolean indent;
    private OnSpanClickListener clickListener;

    public RichTextView(Context context) {
        super(context);
    }

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attribute 0 holds the bold ranges, 1 the link ranges, 2 the colour ranges and 3 the
        // indent flag.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RichTextView);
        boldRanges = a.getString(0);
        colorRanges = a.getString(2);
        linkRanges = a.getString(1);
        indent = a.getBoolean(3, false);

        // LinkMovementMethod is what dispatches taps to ClickableSpans, and the transparent
        // highlight hides the press colour on a tapped link.
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(context.getResources().getColor(android.R.color.transparent));

        applySpans();
        a.recycle();
    }

    private void applySpans() {
        SpannableStringBuilder builder;

        String content = getText().toString();

        // Empty text leaves the view untouched, with no spans and no indent.
        if (TextUtils.isEmpty(content)) {
            return;
        }

        builder = new SpannableStringBuilder(content);

        applyBoldSpans(builder);

        applyColorSpans(builder);

        applyLinkSpans(builder);

        if (indent) {

            // Indenting after the spans keeps range offsets relative to the unindented text;
            // appending the builder carries its spans, shifted by the two added characters.
            SpannableStringBuilder newBuilder = new SpannableStringBuilder();

            newBuilder.append("\u3000\u3000");
            newBuilder.append(builder);

            setText(newBuilder);
        } else {
            setText(builder);
        }
    }

    // 格式为 "起始,结束,颜色;..."，每段生成一个可点击区域
    private void applyLinkSpans(SpannableStringBuilder builder) {
        if (!TextUtils.isEmpty(linkRanges)) {

            // Example: "0,4,#FF0000;6,9,#00FF00" makes two links: index 0 over characters 0 to 3
            // and index 1 over characters 6 to 8.
            String[] ranges = linkRanges.split(";");

            int spanIndex = 0;

            for (String range : ranges) {

                String[] source = range.split(",");

                // A malformed entry (a missing field, a bad number or a bad colour) or a range
                // outside the text throws, and the exception propagates out of the constructor.
                int start = Integer.parseInt(source[0]);
                int end = Integer.parseInt(source[1]);
                int color = Color.parseColor(source[2]);

                String text = builder.subSequence(start, end).toString();
                final int index = spanIndex;

                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // The listener is read at click time, so it can be set after construction.
                        if (clickListener == null) {
                            return;
                        }

                        clickListener.onSpanClick(index, text);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Removes the underline, and this colour replaces the default link colour.
                        ds.setUnderlineText(false);
                        ds.setColor(color);
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                spanIndex++;
            }
        }
    }

    private void applyColorSpans(SpannableStringBuilder builder) {
        if (!TextUtils.isEmpty(colorRanges)) {

            String[] ranges = colorRanges.split(";");

            for (String range : ranges) {

                String[] source = range.split(",");

                int start = Integer.parseInt(source[0]);
                int end = Integer.parseInt(source[1]);
                int color = Color.parseColor(source[2]);

                builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private void applyBoldSpans(SpannableStringBuilder builder) {
        if (!TextUtils.isEmpty(boldRanges)) {

            String[] ranges = boldRanges.split(";");

            for (String range : ranges) {

                // Only the first two fields are read; anything after them is ignored.
                String[] source = range.split(",");

                int start = Integer.parseInt(source[0]);
                int end = Integer.parseInt(source[1]);

                builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    public void setClickSpanListener(OnSpanClickListener listener) {
        clickListener = listener;
    }

    public interface OnSpanClickListener {
        void onSpanClick(int index, String text);
    }
}
