/*
 * Reports errors as raw text and tells the settings screen that the privacy password was cleared.
 */
package mvp;

import mvp.base.BasePresenter2;

/**
 * Settings screen as SettingPresenter sees it.
 */
public interface BaseView {

    void setPresenter(BasePresenter2 presenter);

    void showError(String message);

    void onPrivacyPasswordCleared();
}
