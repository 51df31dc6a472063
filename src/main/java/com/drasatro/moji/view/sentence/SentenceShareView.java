/*
 * Holds a copy of the sentence layout that bindSentence fills and the share screen captures as an
 * image. Both constructors end in the two-argument one, which inflates the layout into this view
 * and finds its four text views, so bindSentence can be called on any instance.
 */
package com.drasatro.moji.view.sentence;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.drasatro.moji.R;
import com.drasatro.moji.model.Sentence;

import app.util.DateUtils;

public class SentenceShareView extends NestedScrollView {
    private TextView authorView;
    private TextView dateView;
    private TextView titleView;
    private TextView contentView;

    public SentenceShareView(Context context) {
        this(context, null);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.content_sentence_share, this, true);
        dateView = (TextView) findViewById(R.id.tv_date);
        authorView = (TextView) findViewById(R.id.tv_author);
        contentView = (TextView) findViewById(R.id.tv_content);
        titleView = (TextView) findViewById(R.id.tv_title);
    }

    public void bindSentence(Sentence sentence) {
        authorView.setText(sentence.getAuthor());
        contentView.setText(sentence.getContent());
        authorView.setText(sentence.getAuthor());
        titleView.setText(sentence.getTitle());
        // Uses the same date format as the sentence header: six zeros are appended to showDate
        // before the date and the hour and minute are formatted.
        dateView.setText(String.format("%s %s", DateUtils.getIsoDate(sentence.getShowDate() + "000000"), DateUtils.getHourMinute(sentence.getShowDate() + "000000")));
    }

    public SentenceShareView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews(context);
    }
}
