/*
 * Adds sentence, comment and send callbacks to the list states. Each presenter action has its own
 * success and failure calls, most of them carrying an int message, and showRefreshing and
 * showCommentInput let the presenter show the refresh state and the input box.
 */
package contract;

import com.drasatro.moji.model.Comment;
import com.drasatro.moji.model.Sentence;
import com.drasatro.moji.view.sentence.ZipComment;

import mvp.base.BasePresenter;

/**
 * View of the comments under the daily sentence. The list states come from BasePresenter
 * (showEmpty on a failed load, showMoreItems for the next page, hideLoading when there is no
 * more); the rest are its own.
 */
public interface ICommentView extends BasePresenter<ICommentPresenter, Comment> {

    void showSentence(Sentence sentence);

    void showComments(ZipComment comment, int totalCount);

    void onCommentDeleted(int message, int position);

    void showDeleteFailed(int message);

    void onPraiseChanged(int position, boolean praised);

    void onReportSuccess(int message);

    void onReportFailed(int message);

    void onCommentSent(Comment comment, String message);

    void showSendMessage(String message);

    void showSendFailed(int message);

    void showCommentInput();

    void showRefreshing();
}
