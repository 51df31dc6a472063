/*
 * Binds each Sentence to the item_sentence layout: formatted show date, title, author and a
 * comment-count label.
 */
package app.passage;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.drasatro.moji.R;
import com.drasatro.moji.model.Sentence;

import ui.adapter.BaseListAdapter;
import ui.adapter.ItemViewHolder;

class SentenceAdapter extends BaseListAdapter<Sentence> {
    SentenceAdapter(Context context) {
        super(context, 2);
    }

    @Override
    protected void bindItem(ItemViewHolder holder, Sentence item, int position) {
        holder.setText(R.id.tv_date, formatDate(item.getShowDate()));
        holder.setText(R.id.tv_title, item.getTitle());
        holder.setText(R.id.btn_comment, String.format("评论(%s)", item.getCommentCount()));
        // INVISIBLE hides the count button but keeps its space in the layout, so the count text
        // set above is never seen.
        holder.setVisibility(R.id.btn_comment, View.INVISIBLE);
        holder.setText(R.id.tv_source, item.getAuthor());
    }

    @Override
    protected int getLayoutId(int type) {
        // type is ignored, so every item uses one layout.
        return R.layout.item_sentence;
    }

    // Turns "yyyyMMdd" into "yyyy-MM-dd"; other values are returned unchanged.
    private String formatDate(String showDate) {
        // Any eight-character value is split 4-2-2 without checking for digits, so "12345678"
        // becomes "1234-56-78". Null and empty values are returned as they are.
        if (TextUtils.isEmpty(showDate) || showDate.length() != 8) {
            return showDate;
        }
        return String.format("%s-%s-%s", showDate.substring(0, 4), showDate.substring(4, 6), showDate.substring(6, 8));
    }
}
