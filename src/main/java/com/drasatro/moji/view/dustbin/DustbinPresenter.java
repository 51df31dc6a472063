/*
 * Declares the single-diary operations that DustbinFragment calls from its item dialog. start,
 * onRefresh and onLoadMore, which DustbinPresenterImpl overrides, are inherited through BaseView.
 */
package com.drasatro.moji.view.dustbin;

import com.drasatro.moji.model.Diary;

import mvp.base.BaseView;

public interface DustbinPresenter extends BaseView {

    /**
     * 永久删除一篇日记
     */
    void permanentlyDelete(Diary diary, int position);

    /**
     * 恢复一篇日记
     */
    void restoreDiary(Diary diary, int position);
}
