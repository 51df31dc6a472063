/*
 * Shows one sentence's content, author, title and date inside a pull-to-refresh layout, and passes
 * load requests to the SentenceRequester registered through setPresenter. The first load is posted
 * after the view is set up. Refresh and presenter callbacks switch the spinner on and off, and
 * every callback that touches views returns early once the activity is gone.
 */
package com.drasatro.moji.view.sentencexf;

import sentence.SentenceRequester;
import sentence.SentenceView;

import android.widget.TextView;

import com.drasatro.moji.R;

import com.drasatro.moji.model.Sentence;
import com.drasatro.moji.widget.SuperRefreshLayout;

import ui.BaseFragment;

import app.util.DateUtils;
import app.util.ToastUtils;

public class SentenceFragment extends BaseFragment implements SentenceView, SuperRefreshLayout.SuperRefreshLayoutListener {

    protected SuperRefreshLayout mRefreshLayout;
    TextView mDateView;
    TextView mAuthorView;
    TextView mTitleView;
    TextView mContentView;

    private SentenceRequester mPresenter;

    static SentenceFragment newInstance() {
        return new SentenceFragment();
    }

    @Override public void setPresenter(SentenceRequester presenter) {
        this.mPresenter = presenter;
    }

    @Override protected int getLayoutId() {
        return R.layout.fragment_sentence_xf;
    }

    @Override protected void initViews() {
        // The root of the layout must itself be a SuperRefreshLayout, or this cast throws.
        mRefreshLayout = (SuperRefreshLayout) rootView;
        mDateView = rootView.findViewById(com.drasatro.moji.R.id.tv_date);
        mAuthorView = rootView.findViewById(com.drasatro.moji.R.id.tv_author);
        mContentView = rootView.findViewById(com.drasatro.moji.R.id.tv_content);
        mTitleView = rootView.findViewById(R.id.tv_title);

        // The fragment receives the layout's refresh and load-more events.
        mRefreshLayout.setSuperRefreshLayoutListener(this);
        mRefreshLayout.setColorSchemeResources(R.color.refresh_color, R.color.accent_color);
    }

    @Override protected void initData() {
        // Deferred with post so the spinner is switched on only after the view hierarchy is set
        // up.
        mRefreshLayout.post(this::refreshData);
    }

    /**
     * Does nothing until a presenter is registered; SentencePresenter registers itself from its
     * constructor.
     */
    private void refreshData() {
        if (mPresenter == null) return;
        mRefreshLayout.setRefreshing(true);
        requestSentence();
    }

    @Override public void showSentence(Sentence sentence) {
        if (isActivityGone()) return;
        mContentView.setText(sentence.getContent());
        mAuthorView.setText(sentence.getAuthor());
        mTitleView.setText(sentence.getTitle());
        // Six zeros are appended to the show date before formatting, and the result is the date
        // and time joined by a space.
        mDateView.setText(String.format("%s %s",
                DateUtils.getIsoDate(sentence.getShowDate() + "000000"),
                DateUtils.getHourMinute(sentence.getShowDate() + "000000")));
    }

    @Override public void showLoading() {
        if (isActivityGone()) return;
        mRefreshLayout.setRefreshing(true);
    }

    /**
     * Goes through loadIfNeeded, which skips the fetch when the presenter already holds a loaded
     * sentence.
     */
    @Override public void requestSentence() {
        if (mPresenter == null) return;
        mPresenter.loadIfNeeded();
    }

    /**
     * The presenter calls this on success and on every failure path, so the spinner stops either
     * way.
     */
    @Override public void onComplete() {
        if (isActivityGone()) return;
        mRefreshLayout.finishRefresh();
    }

    /**
     * Shows a fixed text, not a string resource.
     */
    @Override public void showNetworkError() {
        if (isActivityGone()) return;
        ToastUtils.showToastTextFallback(context, "网络错误");
    }

    /**
     * Load-more events are ignored; only one sentence is shown at a time.
     */
    @Override public void onLoadMore() {

    }
}
