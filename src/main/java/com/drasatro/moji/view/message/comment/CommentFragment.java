/*
 * List screen of replies to the user's comments, built on BaseListFragment. CommentPresenterImpl
 * loads the data, performs the actions and answers through the CommentView callbacks here. A row
 * tap stores the position in the popup menu, and CommentItemClickListener reads the row back
 * through getComment and getPresenter. A reply typed in the sentence CommentDialog is sent through
 * the presenter. Every callback returns early once the activity is gone, so no toast or view
 * change reaches a dead screen.
 */
package com.drasatro.moji.view.message.comment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.drasatro.moji.R;
import com.drasatro.moji.model.Comment;
import com.drasatro.moji.view.sentence.CommentDialog;

import contract.CommentPresenter;
import contract.CommentView;

import ui.BaseListFragment;
import ui.adapter.BaseListAdapter;
import app.util.ToastUtils;

/**
 * 回复我的评论 Fragment: a tap opens the row menu (reply, delete, open the sentence); every
 * reply shown is marked read when the page goes away.
 */
public class CommentFragment extends BaseListFragment<CommentPresenter, Comment> implements CommentView {

    @BindView(R.id.liner_empty)
    LinearLayout mLinearEmpty;

    CommentDialog commentDialog;
    /**
     * It has the same simple name as the imported sentence CommentDialog, so it is fully qualified
     * here; it is the row menu, and setPosition tells it which row was tapped.
     */
    com.drasatro.moji.view.message.comment.CommentDialog popupMenu;

    public static CommentFragment newInstance() {
        return new CommentFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_comment;
    }

    @Override
    protected void initViews() {
        super.initViews();
        popupMenu = new com.drasatro.moji.view.message.comment.CommentDialog(context);
        // The listener receives both this fragment and the menu, so it can find the chosen row.
        popupMenu.bindClickListeners(new CommentItemClickListener(this, popupMenu));
        commentDialog = new CommentDialog(context);
        // The input dialog is closed right after sending, without waiting for the reply result.
        commentDialog.setOnCommentSubmitListener((comment, content) -> {
            presenter.sendReply(content, comment);
            commentDialog.dismiss();
        });
    }

    @Override
    protected BaseListAdapter<Comment> createAdapter() {
        return new CommentAdapter(context);
    }

    @Override
    protected void initData() {
        // The presenter registers itself in its constructor, before super.initData() loads.
        new CommentPresenterImpl(this);
        super.initData();
    }

    Comment getComment(int position) {
        return adapter.getItem(position);
    }

    CommentPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onItemClick(View itemView, int position, long itemId) {
        // The position must be set before show, so that the menu's actions apply to this row.
        popupMenu.setPosition(position);
        popupMenu.show();
    }

    @Override
    public void onMarkReadSuccess(int count, int message) {
        if (isActivityGone()) {
            return;
        }
        // count is not used; only the message resource is shown.
        ToastUtils.showToastResFallback(context, message);
    }

    @Override
    public void onMarkReadFailed(String message) {
        if (isActivityGone()) {
            return;
        }
        // Failed callbacks carry text and error callbacks carry a string resource, which is why
        // two different toast helpers are used.
        ToastUtils.showToastTextFallback(context, message);
    }

    @Override
    public void onMarkReadError(int message) {
        if (isActivityGone()) {
            return;
        }
        ToastUtils.showToastResFallback(context, message);
    }

    @Override
    public void onCommentRemoved(int position) {
        if (isActivityGone()) {
            return;
        }
        // The row is removed at the position the presenter reports, then the empty state is
        // checked again.
        adapter.remove(position);
        updateEmptyView();
    }

    @Override
    public void onUpdateStatusFailed(String message) {
        if (isActivityGone()) {
            return;
        }
        ToastUtils.showToastTextFallback(context, message);
    }

    @Override
    public void onUpdateStatusError(int message) {
        if (isActivityGone()) {
            return;
        }
        ToastUtils.showToastResFallback(context, message);
    }

    @Override
    public void onReplySuccess(Comment comment, int message) {
        if (isActivityGone()) {
            return;
        }
        ToastUtils.showToastResFallback(context, message);
    }

    @Override
    public void onReplyFailed(String message) {
        if (isActivityGone()) {
            return;
        }
        ToastUtils.showToastTextFallback(context, message);
    }

    @Override
    public void onReplyError(int message) {
        if (isActivityGone()) {
            return;
        }
        ToastUtils.showToastResFallback(context, message);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 页面销毁时，把已显示的回复标记为已读
        if (adapter != null && presenter != null) {
            // This runs after super.onDestroy(). The null checks cover a fragment destroyed before
            // its adapter or presenter was set.
            presenter.markAsRead(adapter.getItems());
        }
    }

    /**
     * 刷新空状态
     */
    @Override
    public void updateEmptyView() {
        super.updateEmptyView();
        // super runs first; this check only guards the views changed below.
        if (isActivityGone()) {
            return;
        }
        // An empty list shows the empty layout, a list with rows hides it, and each case sets its
        // own footer state.
        if (adapter.getItems().size() == 0) {
            mLinearEmpty.setVisibility(View.VISIBLE);
            adapter.setFooterState(5, true);
        } else {
            mLinearEmpty.setVisibility(View.GONE);
            adapter.setFooterState(1, true);
        }
    }
}
