/*
 * Shows feedback as text or a string resource and reports a successful submission.
 */
package mvp;

import mvp.base.BasePresenter2;

/**
 * Sentence submission screen as its presenter sees it.
 */
public interface MvpView {

    void setPresenter(BasePresenter2 presenter);

    void showToastText(String message);

    void showToast(int resId);

    void onSubmitSuccess(int resId);
}
