/*
 * Methods the diary-page presenter calls on one pager page.
 */
package app.contract;

import com.drasatro.moji.model.Diary;
import com.drasatro.moji.widget.h5.JsonContent;

import mvp.base.BasePresenter2;

/**
 * View of one diary page in the detail pager: its content, its paper background, and a refresh
 * once the images are cached.
 */
public interface ContentView {

    void setPresenter(BasePresenter2 presenter);

    /**
     * The diary and its parsed body arrive together.
     */
    void showContent(Diary diary, JsonContent content);

    void onImagesCached();

    void showBackground(String url);

    void hideBackground();
}
