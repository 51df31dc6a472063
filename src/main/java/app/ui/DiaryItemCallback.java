/*
 * View-side contract for a diary list that reports whether selection mode is on and receives
 * change, move and delete events.
 */
package app.ui;

import com.drasatro.moji.model.Category;
import com.drasatro.moji.model.Diary;

import mvp.base.BaseView;

public interface DiaryItemCallback extends BaseView {

    boolean isSelectionMode();

    void onDiaryChanged(Diary view, int index);

    void onDiaryMoved(Category category, Diary diary, int index);

    void onDiaryDeleted(Diary view);
}
