/*
 * Lists sentences through the base list fragment, with SentencePresenterImpl loading the pages.
 * Item taps go to the host, which must implement OnSentenceClickListener.
 */
package app.sentence;

import android.view.View;

import com.drasatro.moji.model.Sentence;

import app.util.EventLogger;
import ui.BaseListFragment;
import ui.adapter.BaseListAdapter;

/**
 * 长句列表
 */
public class SentenceListFragment extends BaseListFragment<SentencePresenter, Sentence> implements SentenceView {

	private OnSentenceClickListener presenter2;

	@Override
	protected void initData() {
		applyStatusBarPadding();
		// The cast throws ClassCastException if the host context does not implement
		// OnSentenceClickListener.
		presenter2 = (OnSentenceClickListener) context;
		// The presenter attaches itself to this view in its own constructor, so it is set before
		// super.initData runs.
		new SentencePresenterImpl(this);
		super.initData();
	}

	@Override
	public void onItemClick(View view, int position, long id) {
		Sentence bean = adapter.getItem(position);
		if (bean != null && presenter2 != null) {
			presenter2.onSentenceClick(bean);
		}

		// Logs each tap with a member or non-member label taken from the presenter's VIP check.
		EventLogger.logEvent(context, "passage_history_click", presenter.isUserLoggedIn() ? "会员" : "非会员");
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// Hides the list footer after each refresh.
		adapter.setFooterState(View.GONE, true);
	}

	public static SentenceListFragment newInstance() {
		return new SentenceListFragment();
	}

	@Override
	protected BaseListAdapter<Sentence> createAdapter() {
		return new SentenceAdapter(context);
	}

	public interface OnSentenceClickListener {

		void onSentenceClick(Sentence bean);
	}

}
