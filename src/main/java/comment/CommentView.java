/*
 * Callbacks for likes, deletions, selection, name, page and count changes, item-range updates,
 * errors and toasts, most carrying an int position or a string. It extends BasePresenter, typed
 * with CommentPresenter and Comment.
 */
package comment;

import com.drasatro.moji.model.Comment;

import mvp.base.BasePresenter;

public interface CommentView extends BasePresenter<CommentPresenter, com.drasatro.moji.model.Comment> {
    /**
     * 点赞回调
     *
     * @param position 第几个位置点赞了
     */
    void onLikeChanged(int position);

    /**
     * 删除评论回调
     *
     * @param comment 删除了哪个评论
     */
    void onCommentDeleted(Comment comment, int position);

    void onPositionSelected(int position);

    void showError(String errMessage);


    void onNameChanged(String str);


    void showToast(String str);


    void onItemRangeChanged(int position, int i);

    void onPageChanged(int page);


    void onCountChanged(int count);
}
