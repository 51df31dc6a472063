/*
 * Feeds comment rows into a grouped, sticky-header list built on GroupAdapter, whose `groups`
 * (titles), `groupChildren` (title to list) and flattened `items` this class keeps in step.
 * `bindItem` fills each row from a Comment, including avatar, praise state, an optional quoted
 * child comment and badges. `addComment` puts a newly sent comment at the top of the last group,
 * renames that group with `totalCount`, then rebuilds `items`. Praise taps reach
 * `itemClickListener`, which finds the row through the holder stored in the view's tag.
 */
package com.drasatro.moji.view.sentence;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.drasatro.moji.R;
import com.drasatro.moji.app.MoJiApplication;
import com.drasatro.moji.model.Comment;

import app.sticky.GroupAdapter;
import ui.adapter.ItemViewHolder;
import app.util.DateUtils;

import java.util.List;

class CommentAdapter extends GroupAdapter<String, Comment> {

    /**
     * One listener shared by every row; it must be set before any view holder is created, because
     * `onViewHolderCreated` attaches it only once per holder.
     */
    ItemClickListener itemClickListener;
    /**
     * Count shown in the rebuilt group title; set it to the new total before calling addComment.
     */
    int totalCount;

    CommentAdapter(Context context) {
        super(context, 3);
    }

    @Override
    protected int getLayoutId(int section) {
        return R.layout.layout_comment_item;
    }

    @Override
    protected void onViewHolderCreated(ItemViewHolder holder) {
        View praise = holder.getView(R.id.comment_praise_layout);
        // The holder goes in the tag rather than a fixed position, so the listener reads the row's
        // current position at click time, even after inserts shift rows.
        praise.setTag(holder);
        praise.setOnClickListener(itemClickListener);
    }

    @SuppressLint("NotifyDataSetChanged")
    void addComment(Comment comment) {
        // With one group, the count group is index 0; once a hot group exists it sits at index 0
        // and the count group is index 1.
        if (groups.size() <= 1) {
            //没有热门评论之前
            String title = groups.get(0);
            groups.clear();
            List<Comment> comments = this.groupChildren.get(title);
            if (comments == null) {
                return;
            }
            // Remove the old key before putting the new one so a changed count does not leave a
            // stale group in groupChildren.
            this.groupChildren.remove(title);
            // Index 0 puts the new comment first in its group.
            comments.add(0, comment);
            // For example, with totalCount 12 the title is rebuilt with 12, and the same string is
            // used as the map key on the next line.
            this.groups.add(String.format("评论总数（%s）", totalCount));
            this.groupChildren.put(String.format("评论总数（%s）", totalCount), comments);
            this.items.clear();
            // `items` is rebuilt from scratch in the iteration order of `groupChildren`, so list
            // positions match the group contents again.
            for (String key : this.groupChildren.keySet()) {
                List<Comment> comments1 = this.groupChildren.get(key);
                if (comments1 == null) {
                    continue;
                }
                this.items.addAll(comments1);
            }
            // A full refresh, because a title changed and every later position shifted by one.
            notifyDataSetChanged();
        } else {
            String title = groups.get(1);
            List<Comment> comments = this.groupChildren.get(title);
            if (comments == null) {
                return;
            }
            // The old count title is dropped and the new one appended, so the hot title stays at
            // index 0 and the count title at index 1.
            this.groups.remove(1);
            this.groups.add(String.format("评论总数（%s）", totalCount));
            this.groupChildren.remove(title);
            comments.add(0, comment);
            this.groupChildren.put(String.format("评论总数（%s）", totalCount), comments);
            this.items.clear();
            for (String key : this.groupChildren.keySet()) {
                List<Comment> comments1 = this.groupChildren.get(key);
                if (comments1 == null) {
                    continue;
                }
                this.items.addAll(comments1);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    protected void bindItem(ItemViewHolder holder, Comment comment, int pos) {

        MoJiApplication.appHelper.load(comment.getAvatarUrl()).into(holder.getImageView(R.id.comment_avatar));
        holder.setText(R.id.comment_name, comment.getNickname());
        holder.setText(R.id.comment_time, DateUtils.getIsoDate(comment.getCreateDate()));
        holder.setText(R.id.comment_content, comment.getContent());
        holder.setText(R.id.comment_praise_count, String.valueOf(comment.getPraiseCount()));
        // An isPraise of 1 gets the praised icon and red-pink count; any other value gets the
        // unpraised icon and hint colour.
        holder.setImageResource(R.id.comment_praise, comment.getIsPraise() == 1 ? R.drawable.ic_comment_praise : R.drawable.ic_comment_un_praise);
        Resources rs = context.getResources();
        holder.getTextView(R.id.comment_praise_count).setTextColor(rs.getColor(comment.getIsPraise() == 1 ? R.color.mj_red_pink : R.color.mj_text_hint));

        // A child comment shows as a quoted line: placeholder text if it is marked deleted
        // (isDelete 1), otherwise "nickname:  content".
        Comment subComment = comment.getChildren();
        if (subComment != null) {
            holder.setVisible(R.id.comment_related);
            if (comment.getChildren().getIsDelete() == 1) {
                holder.setVisible(R.id.comment_related);
                holder.setText(R.id.comment_related, "该评论已删除");
            } else {
                holder.setText(R.id.comment_related, String.format("%s:  %s", comment.getChildren().getNickname(), comment.getChildren().getContent()));
            }
        } else {
            // Rows are recycled, so the quoted line has to be hidden explicitly when there is no
            // child.
            holder.setGone(R.id.comment_related);
        }

        // Sex 0 hides the badge; 1 shows the male icon, and any other non-zero value shows the
        // other icon.
        holder.setVisibility(R.id.comment_is_not_chino, comment.getSex() == 0 ? View.GONE : View.VISIBLE);
        holder.setImageResource(R.id.comment_is_not_chino, comment.getSex() == 1 ? R.drawable.icon_chino_male : R.drawable.icon_chino_famale);
        // The VIP marker on the avatar shows for any vipType other than 0.
        holder.setVisibility(R.id.comment_avatar_vip, comment.getVipType() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Turns a raw click into (view, adapter position) using the holder put in the tag; the
     * position can be RecyclerView.NO_POSITION if the row is mid-update.
     */
    abstract static class ItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag();
            onItemClick(v, holder.getAdapterPosition());
        }

        abstract void onItemClick(View v, int pos);
    }
}
