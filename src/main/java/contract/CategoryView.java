/*
 * Declares what a presenter calls on the category screen: the presenter itself, the category
 * names, and diaries as a keyed map with a separate title list.
 */
package contract;

import com.drasatro.moji.model.Diary;

import java.util.LinkedHashMap;
import java.util.List;

import mvp.base.BasePresenter2;

/**
 * View of the category screen: the tab names and the diaries of the tab shown, grouped by day.
 */
public interface CategoryView {

    void setPresenter(BasePresenter2 presenter);

    void onCategoriesLoaded(List<String> categoryNames);

    void showDiaries(LinkedHashMap<String, List<Diary>> diaryMap, List<String> timeTitles);
}
