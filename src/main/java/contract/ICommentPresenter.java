/*
 * Adds four comment actions to BaseView's; delete and praise also take the row's list position,
 * and sendComment takes the comment being replied to along with the text.
 */
package contract;

import com.drasatro.moji.model.Comment;

import mvp.base.BaseView;

/**
 * Presenter of the comments under the daily sentence: the list refresh and paging of BaseView,
 * plus the comment actions.
 */
public interface ICommentPresenter extends BaseView {

    void deleteComment(Comment comment, int pos);

    /**
     * @param praise 1 to praise, 2 to take the praise back
     */
    void praiseComment(int commentId, int praise, int pos);

    void reportComment(Comment comment, int type);

    void sendComment(String message, Comment replyComment);
}
