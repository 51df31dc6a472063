/*
 * Callbacks the presenter uses to push results to DustbinFragment: the grouped deleted diaries and
 * the completion of each bulk action. attachPresenter comes from BasePresenter.
 */
package com.drasatro.moji.view.dustbin;

import com.drasatro.moji.model.Diary;

import mvp.base.BasePresenter;

import java.util.LinkedHashMap;
import java.util.List;

public interface DustbinView extends BasePresenter<DustbinPresenter, Diary> {

    void onDeleteAllDone();

    void onRestoreAllDone();

    /**
     * The map and the title list are handed to the adapter's setData together.
     */
    void showDiaries(LinkedHashMap<String, List<Diary>> diaryMaps, List<String> titleList);

}
