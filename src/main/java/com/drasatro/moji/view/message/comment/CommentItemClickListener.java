/*
 * Acts on the comment action sheet's buttons: finds the comment at the dialog's stored position,
 * then deletes it, opens its article, or opens the reply dialog, and dismisses the fragment's
 * popup menu.
 */
package com.drasatro.moji.view.message.comment;

import android.view.View;

import com.drasatro.moji.R;
import com.drasatro.moji.model.Comment;
import com.drasatro.moji.view.sentence.SentenceActivity;

class CommentItemClickListener extends CommentDialog.ItemClickListener {
	private final CommentFragment fragment;

	@Override
	void onItemClick(View view, int position) {
		Comment comment = fragment.getComment(position);
		// A missing comment returns before the menu is dismissed.
		if (comment == null) {
			return;
		}

		switch (view.getId()) {
			case R.id.tv_delete:
				fragment.getPresenter().updateCommentStatus(comment, position);
				break;
			case R.id.tv_query_details:
				SentenceActivity.startById(fragment.getContext(), comment.getArticleId());
				break;
			case R.id.tv_reply:
				fragment.commentDialog.setComment(comment);
				fragment.commentDialog.show();
				break;
			default:
				// Nothing to do.
				break;
		}
		fragment.popupMenu.dismiss();
	}

	CommentItemClickListener(CommentFragment fragment, CommentDialog dialog) {
		// The qualified super call ties this listener to the given dialog, whose position field is
		// passed to onItemClick.
		dialog.super();

		this.fragment = fragment;
	}
}
