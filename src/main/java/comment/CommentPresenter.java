package comment;

import com.drasatro.moji.model.Comment;

import java.util.List;

import mvp.base.BaseView;

/**
 * Callback interface for comment results; it extends BaseView, so implementers take the view side.
 */
public interface CommentPresenter extends BaseView {

    /**
     * 加载评论列表之后回调
     *
     * @param list 评论列表
     */
    void onCommentsLoaded(List<Comment> list);


    /**
     * 修改数据
     *
     * @param comment
     * @param position
     */
    void onCommentUpdated(Comment comment, int position);


    void onCommentReplied(String id, Comment comment);
}
