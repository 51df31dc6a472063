/*
 * Presenter-side contract for the paper list, adding nothing beyond BasePresenter2.
 */
package com.drasatro.moji.view.write.pager;

import mvp.base.BasePresenter2;

public interface PagerView extends BasePresenter2 {
}
