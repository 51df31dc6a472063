/*
 * Methods the diary-detail presenter calls on the pager screen.
 */
package app.contract;

import com.drasatro.moji.model.Diary;
import com.drasatro.moji.widget.h5.JsonContent;

import java.util.List;

import mvp.base.BasePresenter2;

/**
 * View of the diary detail pager: the presenter hands it the sibling list, the page to show and
 * the content of the diary picked for sharing.
 */
public interface DiaryView {

    void setPresenter(BasePresenter2 presenter);

    void showContent(Diary diary, JsonContent content);

    /**
     * position indexes into diaries and picks the page shown first.
     */
    void showDiaries(List<Diary> diaries, int position);

    /**
     * Takes a string resource id.
     */
    void showError(int errorRes);

    void setCurrentDiary(int position);
}
