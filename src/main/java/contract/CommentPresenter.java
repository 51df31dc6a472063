/*
 * Adds three actions to BaseView's: marking a list of comments read, updating one comment's status
 * at a list position, and sending reply text to a comment.
 */
package contract;

import com.drasatro.moji.model.Comment;

import java.util.List;

import mvp.base.BaseView;

/**
 * Presenter of the replies-to-me list in the messages screen: the list refresh of BaseView, plus
 * marking read, removing a record and replying.
 */
public interface CommentPresenter extends BaseView {

    void markAsRead(List<Comment> comments);

    void updateCommentStatus(Comment comment, int position);

    void sendReply(String content, Comment replyTo);
}
