/*
 * Shows a sentence above its grouped comment list and carries out what the comment presenter asks
 * of the view. The sentence is drawn in a SentenceScrollView set as the adapter's header, which
 * stays hidden until showSentence fills it. Comments live in a CommentAdapter whose totalCount is
 * adjusted with each add, delete or reload. A CommentDialog posts new comments or replies, and a
 * CommentPopupWindow opened by tapping a comment offers reply, report and delete. Likes are
 * toggled locally before the presenter is told, and each presenter callback returns early if the
 * hosting activity is gone.
 */
package com.drasatro.moji.view.sentence;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.drasatro.moji.R;
import com.drasatro.moji.model.Comment;
import com.drasatro.moji.model.Sentence;
import com.drasatro.moji.widget.group.GroupRecyclerView;

import app.sticky.GroupAdapter;

import contract.ICommentView;
import contract.ICommentPresenter;

import ui.BaseParentListFragment;

import app.util.DateUtils;
import app.util.ToastUtils;

public class SentenceFragment extends BaseParentListFragment<ICommentPresenter, String, Comment> implements ICommentView {
    TextView authorView;
    private CommentPopupWindow actionPopup;
    TextView contentView;
    TextView dateView;
    TextView titleView;
    private CommentDialog commentDialog;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.sentence_list_group_recyclerview)
    GroupRecyclerView mRecyclerView;
    private SentenceScrollView scrollView;

    /**
     * The dialog closes as soon as sending starts, while its text is cleared only in
     * onCommentSent, so a failed send keeps what was typed.
     */
    private void sendComment(Comment comment, String str) {
        presenter.sendComment(str, comment);
        commentDialog.dismiss();
    }

    @Override
    public void onCommentDeleted(int message, int position) {
        if (isActivityGone()) {
            return;
        }
        ToastUtils.showToastResFallback(context, message);
        // The total is lowered along with removing the row, then updateEmptyState checks again
        // whether the list is now empty.
        adapter.removeChildAt(position);
        ((CommentAdapter) adapter).totalCount--;
        mRecyclerView.notifyDataSetChanged();
        updateEmptyState();
    }

    @SuppressLint("InflateParams")
    @Override
    protected void initAdapterExtras() {
        scrollView = (SentenceScrollView) inflater.inflate(R.layout.content_sentence, null);
        // Kept invisible until showSentence has text for it, so the blank fields are never seen.
        scrollView.setVisibility(View.INVISIBLE);
        dateView = (TextView) scrollView.findViewById(R.id.tv_date);
        authorView = (TextView) scrollView.findViewById(R.id.tv_author);
        contentView = (TextView) scrollView.findViewById(R.id.tv_content);
        titleView = (TextView) scrollView.findViewById(R.id.tv_title);
        adapter.setHeaderView(scrollView);
        mRecyclerView.addItemDecoration(new GroupHeaderDecoration<>());
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void showDeleteFailed(int message) {
        if (isActivityGone()) {
            return;
        }
        ToastUtils.showToastResFallback(context, message);
    }

    @Override
    public void showCommentInput() {
        // A null reply target makes the dialog show the new-sentence hint and submit a top-level
        // comment.
        commentDialog.setComment(null);
        commentDialog.show();
    }

    @Override
    protected void initData() {
        super.initData();
        // The dialog is created only once, while the popup below is rebuilt on every initData
        // call.
        if (commentDialog == null) {
            commentDialog = new CommentDialog(context);
            commentDialog.setOnCommentSubmitListener((comment, str) -> sendComment(comment, str));
        }
        actionPopup = new CommentPopupWindow(context, new CommentPopupWindow.CommentActionListener() {
            @Override
            public void onReply(Comment comment) {
                commentDialog.setComment(comment);
                commentDialog.show();
            }

            @Override
            public void onReport(Comment comment) {
                presenter.reportComment(comment, 4);
            }

            @Override
            public void onDelete(Comment comment, int position) {
                presenter.deleteComment(comment, position);
            }
        });
    }

    @Override
    public void onReportSuccess(int message) {
        if (isActivityGone()) {
            return;
        }
        ToastUtils.showToastResFallback(context, message);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        ((CommentAdapter) adapter).itemClickListener = new CommentAdapter.ItemClickListener() {
            @Override
            void onItemClick(View view, int position) {
                Comment comment = adapter.getItem(position);
                if (comment == null) {
                    return;
                }
                // The like is toggled before the server answers. State 0 becomes 1 and the count
                // rises by one; any other state becomes 0 and the count drops by one. For example,
                // state 0 with count 5 becomes 1 with 6 and sends 1, and state 1 with 6 becomes 0
                // with 5 and sends 2.
                int isPraise = comment.getIsPraise();
                int isPraiseTo = 0;
                if (isPraise == 0) {
                    isPraiseTo = 1;
                }
                comment.setIsPraise(isPraiseTo);
                int praiseCount = comment.getPraiseCount();
                int praiseCountTo = isPraiseTo != 0 ? praiseCount + 1 : praiseCount - 1;
                comment.setPraiseCount(praiseCountTo);
                adapter.notifyItemChanged(position);
                presenter.praiseComment(comment.getId(), isPraiseTo == 0 ? 2 : 1, position);
            }
        };
    }

    @Override
    public void onReportFailed(int message) {
        if (isActivityGone()) {
            return;
        }
        ToastUtils.showToastResFallback(context, message);
    }

    @Override
    public void showSentence(Sentence sentence) {
        if (isActivityGone()) {
            return;
        }
        // Both the list and the header scroll back to the top, so a newly picked sentence starts
        // at its beginning.
        mRecyclerView.scrollToPosition(0);
        scrollView.scrollTo(0, 0);
        scrollView.setVisibility(View.VISIBLE);
        contentView.setText(sentence.getContent());
        authorView.setText(sentence.getAuthor());
        titleView.setText(sentence.getTitle());
        // Six zeros are appended to showDate before DateUtils formats the date and the hour and
        // minute from it.
        dateView.setText(String.format("%s %s", DateUtils.getIsoDate(sentence.getShowDate() + "000000"), DateUtils.getHourMinute(sentence.getShowDate() + "000000")));
    }

    @Override
    public void showRefreshing() {
        if (isActivityGone()) {
            return;
        }
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void onPraiseChanged(int position, boolean praised) {
        if (isActivityGone()) {
            return;
        }
        // A position with no comment is ignored.
        Comment comment = adapter.getItem(position);
        if (comment == null) {
            return;
        }

        comment.setIsPraise(praised ? 1 : 0);
        comment.setPraiseCount(comment.getPraiseCount());
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onItemClick(View view, int position, long j) {
        Comment comment = adapter.getItem(position);
        if (comment == null) {
            return;
        }
        actionPopup.bind(comment, position);
        // The popup is shifted right by half the row width minus the arrow offset and up by the
        // row height: a row 400 px wide and 120 px tall with a 30 px arrow offset gives x 170 and
        // y −120.
        actionPopup.showAsDropDown(view, (view.getMeasuredWidth() / 2) - actionPopup.getArrowOffset(), -view.getMeasuredHeight());
    }

    @Override
    public void showSendFailed(int message) {
        if (isActivityGone()) {
            return;
        }
        ToastUtils.showToastResFallback(context, message);
    }

    @Override
    public void onCommentSent(Comment comment, String text) {
        if (isActivityGone()) {
            return;
        }
        ToastUtils.showToastTextFallback(context, text);
        ((CommentAdapter) adapter).totalCount++;
        ((CommentAdapter) adapter).addComment(comment);
        // The total and the list are updated locally, without reloading comments from the
        // presenter.
        mRecyclerView.notifyDataSetChanged();
        CommentDialog commentDialog = this.commentDialog;
        if (commentDialog != null) {
            // Clearing the text and the reply target readies the dialog for the next new comment.
            commentDialog.clearInput();
            this.commentDialog.setComment(null);
        }
    }

    @Override
    public void showSendMessage(String message) {
        if (isActivityGone()) {
            return;
        }
        ToastUtils.showToastTextFallback(context, message);
    }

    @Override
    public void showComments(ZipComment comment, int totalCount) {
        if (isActivityGone()) {
            return;
        }
        ((CommentAdapter) adapter).totalCount = totalCount;
        // The total is set just before setData, so it matches the data when the list is redrawn.
        adapter.setData(comment.getComments(), comment.getTitles());
        mRecyclerView.notifyDataSetChanged();
    }

    static SentenceFragment newInstance() {
        return new SentenceFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sentence;
    }

    @Override
    protected GroupAdapter<String, Comment> createAdapter() {
        return new CommentAdapter(context);
    }
}
