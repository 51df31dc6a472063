/*
 * Generic pull-to-refresh list fragment. initViews finds the SwipeRefreshLayout and RecyclerView
 * by type and wires the adapter, the refresh listener and a load-more scroll listener. initData
 * starts the presenter and triggers the first refresh. A single loading flag stops load-more
 * requests while a refresh or page load is running; only onComplete clears it. The presenter must
 * call attachPresenter before the view is created, or nothing is loaded.
 */
package ui;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.drasatro.moji.R;

import java.util.List;

import mvp.base.BasePresenter;
import mvp.base.BaseView;
import ui.adapter.BaseListAdapter;

/**
 * A refreshable list that loads more when scrolled to the end. The presenter attaches itself; the
 * list starts loading once it has.
 *
 * @param <P> the list presenter
 * @param <T> the item type
 */
public abstract class BaseListFragment<P extends BaseView, T> extends BaseFragment
        implements BasePresenter<P, T>, SwipeRefreshLayout.OnRefreshListener, BaseListAdapter.OnItemClickListener {

    /**
     * Null until attachPresenter is called.
     */
    protected P presenter;
    protected BaseListAdapter<T> adapter;
    protected SwipeRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    /**
     * Set on refresh and on load-more, and cleared only by onComplete. The presenter must call
     * onComplete after every request, or paging stops.
     */
    private boolean loading;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_list;
    }

    @Override
    protected void initViews() {
        // The first view of each type in the layout is used, so the layout must contain both or
        // the setup calls below fail.
        refreshLayout = findViewByType(rootView, SwipeRefreshLayout.class);
        recyclerView = findViewByType(rootView, RecyclerView.class);
        adapter = createAdapter();
        adapter.setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // The next page is asked for once the list rests at its end.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !loading && presenter != null
                        && !view.canScrollVertically(1)) {
                    // Set before the request, so further idle events at the bottom do not ask for
                    // the same page again.
                    loading = true;
                    // Same footer state that showLoading sets.
                    adapter.setFooterState(2, true);
                    presenter.onLoadMore();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Without a presenter, nothing starts and no refresh runs.
        if (presenter == null)
            return;
        presenter.start();
        // Posted so the spinner and first refresh run after the view creation that called initData
        // has finished.
        refreshLayout.post(() -> {
            refreshLayout.setRefreshing(true);
            onRefresh();
        });
    }

    protected abstract BaseListAdapter<T> createAdapter();

    @Override
    public void onRefresh() {
        // Blocks load-more while the refresh is running.
        loading = true;
        presenter.onRefresh();
    }

    @Override
    public void onItemClick(View view, int position, long id) {
    }

    @Override
    public void attachPresenter(P presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showItems(List<T> items) {
        onDataLoaded(items);
    }

    /** Replaces the list with the first page. */
    public void onDataLoaded(List<T> items) {
        // The first page replaces everything shown before.
        adapter.clear();
        adapter.addAll(items);
        onDataLoaded();
    }

    /** Called after the first page is shown. */
    public void onDataLoaded() {
        updateEmptyView();
    }

    /** Called when the number of items changes; subclasses show or hide their empty view. */
    public void updateEmptyView() {
    }

    @Override
    public void showMoreItems(List<T> items) {
        // Appends a page without calling updateEmptyView.
        adapter.addAll(items);
    }

    @Override
    public void showEmpty() {
        // Shows the footer state for an empty list.
        adapter.setFooterState(5, true);
        updateEmptyView();
    }

    @Override
    public void showLoading() {
        adapter.setFooterState(2, true);
    }

    /** No more pages. */
    @Override
    public void hideLoading() {
        // Switches the footer state to show there are no more pages.
        adapter.setFooterState(1, true);
    }

    @Override
    public void onComplete() {
        // Clears the flag for both refresh and load-more, so the next bottom scroll can load
        // again.
        loading = false;
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
    }
}
