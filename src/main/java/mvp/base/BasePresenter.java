package mvp.base;

import java.util.List;

/**
 * Contract for list screens: takes a first page or further pages of Model items, plus empty,
 * loading and completion states, and attaches a BaseView.
 */
public interface BasePresenter<ListPresenter extends BaseView,Model> extends ListView<ListPresenter>{

    void showItems(List<Model> newItems);

    void showMoreItems(List<Model> moreItems);

    void showEmpty();

    void onComplete();

    void showLoading();

    void hideLoading();


}
