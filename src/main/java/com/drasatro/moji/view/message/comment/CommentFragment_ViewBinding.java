/*
 * Binds the required empty-state layout into CommentFragment.mLinearEmpty and clears it in unbind,
 * which throws on a second call because target is already null.
 */
package com.drasatro.moji.view.message.comment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drasatro.moji.R;

public class CommentFragment_ViewBinding implements Unbinder {
	private CommentFragment target;

	public CommentFragment_ViewBinding(CommentFragment target, View source) {
		this.target = target;

		target.mLinearEmpty = Utils.findRequiredViewAsType(source, R.id.liner_empty, "field 'mLinearEmpty'", LinearLayout.class);
	}

	@Override
	public void unbind() {
		CommentFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mLinearEmpty = null;
	}
}
