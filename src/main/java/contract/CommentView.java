/*
 * Each action of CommentPresenter gets its own outcome callbacks, as a success, a failure that
 * carries a String and an error that carries an int, while a removal is reported by list position.
 */
package contract;

import com.drasatro.moji.model.Comment;

import mvp.base.BasePresenter;

/**
 * View of the replies-to-me list in the messages screen. The list states come from
 * BasePresenter; the rest report the row actions.
 */
public interface CommentView extends BasePresenter<CommentPresenter, Comment> {

    void onMarkReadSuccess(int count, int message);

    void onMarkReadFailed(String message);

    void onMarkReadError(int message);

    void onCommentRemoved(int position);

    void onUpdateStatusFailed(String message);

    void onUpdateStatusError(int message);

    void onReplySuccess(Comment comment, int message);

    void onReplyFailed(String message);

    void onReplyError(int message);
}
