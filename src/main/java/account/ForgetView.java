/*
 * Callbacks the forgot-password presenter drives; each error, the countdown and the reset step
 * carry a string resource id.
 */
package account;

import mvp.base.BasePresenter2;

/**
 * Forgot-password screen as ForgetPresenterImpl sees it. onResetReady passes the reset type, 1
 * email or 2 phone.
 */
public interface ForgetView {

    void setPresenter(BasePresenter2 presenter);

    void showInvalidAccount(int resId);

    void showRequestError(int resId);

    void showVerifyError(int resId);

    void startCountdown(int resId);

    void showSendCodeError(int resId);

    void showEventError(int resId);

    void onResetReady(int resId, int resetType);

    /**
     * Takes ready text instead of a resource id.
     */
    void showMessage(String message);
}
