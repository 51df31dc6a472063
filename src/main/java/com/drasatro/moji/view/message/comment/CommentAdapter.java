/*
 * Fills each reply row from a Comment: avatar through the app's image loader, nickname, formatted
 * date, reply text under a fixed prefix, like count and a pressed or plain like icon, plus the
 * user's own earlier comment when there is one.
 */
package com.drasatro.moji.view.message.comment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import ui.adapter.BaseListAdapter;
import ui.adapter.ItemViewHolder;

import com.drasatro.moji.R;
import com.drasatro.moji.app.MoJiApplication;
import com.drasatro.moji.model.Comment;

import app.util.DateUtils;

class CommentAdapter extends BaseListAdapter<Comment> {

	@Override
	protected void bindItem(ItemViewHolder viewHolder, Comment item, int position) {
		MoJiApplication.appHelper
				.load(item.getAvatarUrl())
				.into(viewHolder.getImageView(R.id.iv_user));

		viewHolder.setText(R.id.tv_nickname, item.getNickname());
		viewHolder.setText(R.id.tv_date, DateUtils.getIsoDate(item.getCreateDate()));
		viewHolder.setText(R.id.tv_my_reply_content, String.format("回复我: %s", item.getContent()));
		viewHolder.setText(R.id.tv_like_count, String.valueOf(item.getPraiseCount()));
		// Only an isPraise of 1 shows the pressed icon; any other value shows the plain one.
		viewHolder.setImageResource(R.id.iv_like, item.getIsPraise() == 1
				? R.drawable.ic_like_press
				: R.drawable.ic_like);
		// The earlier-comment line shows only when children exists and has a non-empty userGuid;
		// its text is still set whenever children exists, even while hidden.
		viewHolder.setVisibility(R.id.tv_reply_count,
				(item.getChildren() != null && !TextUtils.isEmpty(item.getChildren().getUserGuid()))
						? View.VISIBLE
						: View.GONE);
		if (item.getChildren() != null) {
			viewHolder.setText(R.id.tv_reply_count, String.format("%s:  %s", "我的评论: ", item.getChildren().getContent()));
		}

		// A sex of 0 hides the icon; any other value shows it.
		viewHolder.setVisibility(R.id.iv_sex, item.getSex() == 0
				? View.GONE
				: View.VISIBLE);
		item.getSex();
		viewHolder.setImageResource(R.id.iv_sex, R.drawable.ic_sex);
	}

	CommentAdapter(Context context) {
		super(context, 0);
	}

	@Override
	protected int getLayoutId(int viewType) {
		return R.layout.layout_reply_item;
	}
}
