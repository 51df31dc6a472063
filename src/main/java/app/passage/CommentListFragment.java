/*
 * Shows the sentence history list, passes a tapped sentence to the hosting context and logs each
 * tap with a membership label. initData creates a SentencePresenterImpl, whose constructor hands
 * itself to this fragment through attachPresenter.
 */
package app.passage;

import android.view.View;

import com.drasatro.moji.model.Sentence;

import app.util.EventLogger;
import ui.BaseListFragment;
import ui.adapter.BaseListAdapter;

public class CommentListFragment extends BaseListFragment<SentencePresenter, Sentence> implements SentenceView {

    private OnSentenceClickListener sentenceClickListener;

    public static CommentListFragment newInstance() {
        CommentListFragment fragment = new CommentListFragment();
        return fragment;
    }

    @Override
    protected void initData() {
        initViews();
        // The cast throws ClassCastException unless the host context implements
        // OnSentenceClickListener.
        sentenceClickListener = ((OnSentenceClickListener) context);
        // The instance is not kept here. Its constructor registers it through attachPresenter
        // before super.initData runs.
        new SentencePresenterImpl(this);
        super.initData();
    }

    @Override
    protected BaseListAdapter<Sentence> createAdapter() {
        return new SentenceAdapter(context);
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        Sentence sentence = adapter.getItem(position);
        if (sentence != null && sentenceClickListener != null) {
            sentenceClickListener.onSentenceClick(sentence);
        }
        // Logged on every tap, even when there is no sentence or no listener.
        EventLogger.logEvent(context, "passage_history_click", presenter.isLoggedIn() ? "会员" : "非会员");
    }

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();
        adapter.setFooterState(8, true);
    }

    public interface OnSentenceClickListener {
        void onSentenceClick(Sentence sentence);
    }
}
