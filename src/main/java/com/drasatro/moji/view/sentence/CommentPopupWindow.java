/*
 * Shows a small copy / reply / delete-or-report menu for one comment. `bind` must be called before
 * showing: it stores the comment and its list position, and it labels the third action "delete"
 * when the cached user wrote the comment and "report" otherwise. `onClick` runs the matching
 * CommentActionListener callback, or copies the text, then closes the popup. The user is fetched
 * lazily from UserCache and kept once found.
 */
package com.drasatro.moji.view.sentence;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drasatro.moji.R;
import com.drasatro.moji.model.Comment;
import com.drasatro.moji.model.User;

import app.support.UserCache;
import app.util.DeviceUtils;
import app.util.KeyboardUtil;

class CommentPopupWindow extends PopupWindow implements View.OnClickListener {

    private final LinearLayout contentLayout;
    private final TextView actionText;
    private final CommentActionListener listener;
    private Comment comment;
    private int position;
    /**
     * Loaded lazily from UserCache and kept once non-null, so later sign-in changes are not picked
     * up.
     */
    private User user;

    interface CommentActionListener {
        void onDelete(Comment comment, int pos);

        void onReport(Comment comment);

        void onReply(Comment comment);
    }

    @SuppressLint("InflateParams")
    CommentPopupWindow(Context context, CommentActionListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.comment_action_layout, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.CommentPopupStyle);
        // A background drawable is set so that touches outside the popup dismiss it, while the
        // window itself looks transparent.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
        View contentView = getContentView();
        contentLayout = contentView.findViewById(R.id.comment_action_content);
        contentView.findViewById(R.id.comment_action_copy).setOnClickListener(this);
        contentView.findViewById(R.id.comment_action_reply).setOnClickListener(this);
        actionText = contentView.findViewById(R.id.comment_action_delete);
        actionText.setOnClickListener(this);
        this.listener = listener;
    }

    /**
     * Horizontal offset for the popup's arrow: half the measured menu width, e.g. 300 px gives
     * 150. Before the first measure (width 0) it falls back to a quarter of the screen width.
     */
    int getArrowOffset() {
        int width = contentLayout.getMeasuredWidth();
        if (width <= 0) {
            return DeviceUtils.getScreenWidth(getContentView().getContext()) / 4;
        } else {
            return width / 2;
        }
    }

    void bind(Comment comment, int pos) {
        this.comment = comment;
        position = pos;
        if (user == null) {
            user = UserCache.getUser();
        }
        // Author check by GUID; the same test in onClick decides delete versus report, so the
        // label and the action agree.
        if (user != null && user.getGuid().equals(this.comment.getUserGuid())) {
            actionText.setText(R.string.comment_delete);
        } else {
            actionText.setText(R.string.comment_report);
        }
    }

    @Override
    public void onClick(View v) {
        // With nothing bound or no listener, a tap just closes the menu.
        if (listener == null || comment == null) {
            dismiss();
            return;
        }
        if (user == null) {
            user = UserCache.getUser();
        }
        // If there is still no user, the tap is ignored and the popup stays open.
        if (user == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.comment_action_copy) {
            KeyboardUtil.copyToClipboard(getContentView().getContext(), comment.getContent());
        } else if (id == R.id.comment_action_reply) {
            listener.onReply(comment);
        } else if (id == R.id.comment_action_delete) {
            if (user.getGuid().equals(comment.getUserGuid())) {
                listener.onDelete(comment, position);
            } else {
                listener.onReport(comment);
            }
        }
        dismiss();
    }
}
