/*
 * Bottom-sheet dialog that collects one line of text and hands it, together with the comment being
 * replied to, to a submit listener. The host sets the reply target with setComment before calling
 * show, which picks the input hint from that target and then opens the keyboard after a short
 * delay. The send button passes trimmed, non-empty text to the listener, and clearInput empties
 * the field afterwards.
 */
package com.drasatro.moji.view.sentence;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatEditText;

import com.drasatro.moji.R;
import com.drasatro.moji.base.dialog.BottomDialog;
import com.drasatro.moji.model.Comment;

import app.util.KeyboardUtil;

public class CommentDialog extends BottomDialog {
    private final AppCompatEditText commentInput;
    private final ImageView sendButton;
    /**
     * Comment being replied to, or null for a new top-level comment; show reads it for the hint,
     * and it is passed unchanged to the listener.
     */
    private Comment comment;

    @SuppressLint("InflateParams")
    public CommentDialog(Context context) {
        super(context);
        View inflate = getLayoutInflater().inflate(R.layout.activity_comment, null);
        commentInput = (AppCompatEditText) inflate.findViewById(R.id.et_comment);
        sendButton = (ImageView) inflate.findViewById(R.id.btn_send);
        setContentView(inflate);
    }

    private void onSendClicked(OnCommentSubmitListener listener, View view) {
        String trim = commentInput.getText().toString().trim();
        // Whitespace-only input trims to empty, so tapping send with nothing typed calls no
        // listener.
        if (TextUtils.isEmpty(trim)) {
            return;
        }
        listener.onCommentSubmit(comment, trim);
    }

    private void showKeyboard() {
        commentInput.requestFocus();
        commentInput.setFocusable(true);
        commentInput.setFocusableInTouchMode(true);
        behavior.setState(3);
        KeyboardUtil.showSoftInput(commentInput, 0);
    }

    @Override // com.drasatro.moji.base.dialog.BottomDialog
    public void show() {
        super.show();
        if (comment != null) {
            commentInput.setHint(String.format("@%s :", comment.getNickname()));
        } else {
            commentInput.setHint(R.string.add_a_new_sentence);
        }
        // Focus and the keyboard are requested 80 ms later, once the dialog has been shown.
        commentInput.postDelayed(() -> showKeyboard(), 80L);
    }

    void clearInput() {
        commentInput.setText("");
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public void setOnCommentSubmitListener(OnCommentSubmitListener listener) {
        // Each call replaces the send button's click listener, so only the last listener set
        // receives submissions.
        sendButton.setOnClickListener(v -> onSendClicked(listener, v));
    }

    public interface OnCommentSubmitListener {
        void onCommentSubmit(Comment comment, String str);
    }
}
