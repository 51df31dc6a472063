/*
 * A ListView with a private constructor whose attachPresenter ignores the presenter.
 */
package com.drasatro.moji.view.export.service;

import mvp.base.BasePresenter2;
import mvp.base.ListView;

public class ExportBackgroundService implements ListView {

    private ExportBackgroundService() {
    }

    @Override
    public void attachPresenter(BasePresenter2 presenter) {
    }
}
