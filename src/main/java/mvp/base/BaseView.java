/*
 * Adds refresh and load-more triggers to BasePresenter2 for paged lists.
 */
package mvp.base;

public interface BaseView extends BasePresenter2{

    void onRefresh();
    void onLoadMore();

}
