/*
 * Callbacks for a search: a failure with no details, or the results as a keyed map of diary lists
 * with a separate title list.
 */
package contract;

import com.drasatro.moji.model.Diary;

import java.util.LinkedHashMap;
import java.util.List;

import mvp.base.BasePresenter2;

/**
 * View of the diary search: the matches grouped by day, or an error.
 */
public interface SearchView {

    void setPresenter(BasePresenter2 presenter);

    void showSearchError();

    void showSearchResult(LinkedHashMap<String, List<Diary>> diaryMaps, List<String> titles);
}
