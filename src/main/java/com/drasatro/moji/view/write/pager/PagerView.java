package com.drasatro.moji.view.write.pager;

import mvp.BasePresenter2;

/**
 * Presenter contract for the pager picker.
 */
interface PagerView extends BasePresenter2 {
}
