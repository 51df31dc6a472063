/*
 * Presenter contract over DiaryItemCallback views and Diary items that adds showing a sentence, an
 * empty state, and diaries grouped under day headers.
 */
package app.ui;

import com.drasatro.moji.model.Diary;
import com.drasatro.moji.model.Sentence;

import mvp.base.BasePresenter;

import java.util.LinkedHashMap;
import java.util.List;

public interface DiaryListView extends BasePresenter<DiaryItemCallback, Diary> {
    void showSentence(Sentence sentence);
    void showEmptyState();
    void showGroupedDiaries(LinkedHashMap<String, List<Diary>> groupedDiaries, List<String> dayHeaders);
}
