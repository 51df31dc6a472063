/*
 * Binds each sentence history row to its date, title, comment count and author, and reformats
 * eight-character dates with dashes.
 */
package app.sentence;

import android.content.Context;
import android.text.TextUtils;

import com.drasatro.moji.R;
import com.drasatro.moji.model.Sentence;

import ui.adapter.BaseListAdapter;
import ui.adapter.ItemViewHolder;

/**
 * 案例适配器
 */
class SentenceAdapter extends BaseListAdapter<Sentence> {

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_sentence_history;
    }

    @Override
    protected void bindItem(ItemViewHolder holder, Sentence bean, int position) {
        holder.setText(R.id.tv_time, formatDate(bean.getShowDate()));
        holder.setText(R.id.text_title, bean.getTitle());
        holder.setText(R.id.tv_comment, String.format("评论(%s)", bean.getCommentCount()));
        holder.setText(R.id.tv_author, bean.getAuthor());
    }

    SentenceAdapter(Context context) {
        super(context, 2);
    }

    /**
     * Splits an eight-character string 4-2-2 with dashes, so "abcdefgh" becomes "abcd-ef-gh";
     * null, empty or other lengths come back unchanged.
     */
    private String formatDate(String date) {
        if (!TextUtils.isEmpty(date) && date.length() == 8) {
            return String.format("%s-%s-%s", date.substring(0, 4), date.substring(4, 6), date.substring(6, 8));
        }
        return date;
    }
}
