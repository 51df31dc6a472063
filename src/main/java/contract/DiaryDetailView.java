/*
 * Declares the calls the diary page receives: its presenter, the diary with its parsed
 * JsonContent, a background URL string, and an int error code.
 */
package contract;

import com.drasatro.moji.model.Diary;
import com.drasatro.moji.widget.h5.JsonContent;

import mvp.base.BasePresenter2;

/**
 * View of the single diary page (the sample diary): its content and its paper background.
 */
public interface DiaryDetailView {

    void setPresenter(BasePresenter2 presenter);

    void showDiary(Diary diary, JsonContent content);

    void showBackground(String url);

    void onLoadError(int errorCode);
}
