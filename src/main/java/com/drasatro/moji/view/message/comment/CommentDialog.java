/*
 * Bottom sheet offering reply, delete, details and cancel for one comment row. The caller stores
 * the row with setPosition, and ItemClickListener reads that field at click time, so one listener
 * serves whichever row opened the dialog.
 */
package com.drasatro.moji.view.message.comment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.drasatro.moji.R;
import com.drasatro.moji.base.dialog.BottomDialog;

@SuppressLint("InflateParams")
class CommentDialog extends BottomDialog {
	private int position;

	CommentDialog(Context context) {
		super(context);

		expandOnShow = false;
		immersive = false;

		View view = LayoutInflater.from(context).inflate(R.layout.dialog_comment, null);
		setContentView(view);
	}

	/**
	 * Needs the content view set in the constructor, since it looks up the four buttons there.
	 */
	void bindClickListeners(ItemClickListener clickListener) {
		findViewById(R.id.tv_reply).setOnClickListener(clickListener);
		findViewById(R.id.tv_delete).setOnClickListener(clickListener);
		findViewById(R.id.tv_query_details).setOnClickListener(clickListener);
		findViewById(R.id.tv_cancel).setOnClickListener(clickListener);
	}

	void setPosition(int position) {
		this.position = position;
	}

	abstract class ItemClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			onItemClick(view, position);
		}

		abstract void onItemClick(View view, int position);
	}
}
