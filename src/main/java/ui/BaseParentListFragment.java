/*
 * Builds a grouped list screen that can be refreshed. initViews finds the layout's
 * SwipeRefreshLayout and GroupRecyclerView, installs the subclass's adapter and an end-of-list
 * scroll listener, and then hooks up the click and refresh listeners. The presenter attaches
 * through attachPresenter and drives the list through the view callbacks: showItems replaces all
 * groups, showMoreItems appends to the last group, and the footer methods switch the adapter's
 * footer state. The loading flag is set when the end of the list is reached and is cleared only in
 * onComplete, so the presenter must call onComplete after every refresh or load-more.
 */
package ui;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.drasatro.moji.widget.group.GroupRecyclerView;

import java.util.List;

import app.sticky.GroupAdapter;
import mvp.base.BasePresenter;
import mvp.base.BaseView;
import ui.adapter.BaseListAdapter;

/**
 * A refreshable list of items under group headers, shown in the layout's GroupRecyclerView.
 *
 * @param <P> the list presenter
 * @param <G> the group type, whose toString() is the header
 * @param <C> the item type
 */
public abstract class BaseParentListFragment<P extends BaseView, G, C> extends BaseFragment
        implements BasePresenter<P, C>, SwipeRefreshLayout.OnRefreshListener, BaseListAdapter.OnItemClickListener {

    protected P presenter;
    protected GroupAdapter<G, C> adapter;
    protected SwipeRefreshLayout refreshLayout;
    protected GroupRecyclerView recyclerView;
    /**
     * True from a load-more request until onComplete. A refresh never sets it.
     */
    private boolean loading;

    @Override
    protected void initViews() {
        // refreshLayout may be null, and every later use checks for that. recyclerView and adapter
        // are used without checks, so the layout must hold a GroupRecyclerView.
        refreshLayout = findViewByType(rootView, SwipeRefreshLayout.class);
        recyclerView = findViewByType(rootView, GroupRecyclerView.class);
        adapter = createAdapter();
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // The next page is asked for once the list rests at its end.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !loading && presenter != null
                        && !view.canScrollVertically(1)) {
                    // Set before the call so that a second idle event at the bottom asks for
                    // nothing until onComplete clears it.
                    loading = true;
                    presenter.onLoadMore();
                }
            }
        });
        // Runs after setAdapter, so subclasses add their headers or decorations to the adapter
        // already attached.
        initAdapterExtras();
        initListeners();
    }

    /** Starts the first load once the presenter has attached itself. */
    @Override
    protected void initData() {
        // Posted so that the first refresh runs after the current pass of the main thread rather
        // than inside initData. With no presenter attached, nothing loads.
        if (presenter != null && refreshLayout != null)
            refreshLayout.post(this::reloadData);
    }

    protected abstract GroupAdapter<G, C> createAdapter();

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(context);
    }

    /** Adds headers and decorations once the adapter is set. */
    protected void initAdapterExtras() {
    }

    protected void initListeners() {
        adapter.setOnItemClickListener(this);
        if (refreshLayout != null)
            refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        if (presenter != null)
            presenter.onRefresh();
    }

    /** Loads the list again, with the refresh spinner. */
    public void reloadData() {
        if (refreshLayout != null)
            refreshLayout.setRefreshing(true);
        onRefresh();
    }

    /** Hides the footer while the list is empty. */
    protected void updateEmptyState() {
        // With 0 items the footer gets state 5, the same as showEmpty. Otherwise it gets state 1,
        // the same as hideLoading.
        adapter.setFooterState(adapter.getDataCount() == 0 ? 5 : 1, true);
    }

    @Override
    public void onItemClick(View view, int position, long id) {
    }

    @Override
    public void attachPresenter(P presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showItems(List<C> items) {
        // Clearing first makes this a full replace, so a refresh result drops any pages loaded
        // earlier.
        adapter.clear();
        adapter.addAll(items);
        recyclerView.notifyDataSetChanged();
    }

    @Override
    public void showMoreItems(List<C> items) {
        // The page joins the last group instead of starting new groups.
        adapter.addToLastGroup(items);
        recyclerView.notifyDataSetChanged();
    }

    @Override
    public void showEmpty() {
        adapter.setFooterState(5, true);
    }

    @Override
    public void showLoading() {
        adapter.setFooterState(2, true);
    }

    @Override
    public void hideLoading() {
        adapter.setFooterState(1, true);
    }

    @Override
    public void onComplete() {
        // Clearing loading re-arms the end-of-list trigger. If the presenter never calls
        // onComplete, no further page is asked for.
        loading = false;
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
    }
}
