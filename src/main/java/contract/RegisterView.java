/*
 * Callbacks are split by step: sending the code, checking it, validating the phone number and
 * registering each report their own failures. Server text arrives as a String, while the other
 * outcomes use resource ids.
 */
package contract;

import com.drasatro.moji.model.User;

import mvp.base.BasePresenter2;

/**
 * Register screen as RegisterPresenter sees it: code sending, registration and the WeChat/QQ
 * login that registration falls back to.
 */
public interface RegisterView {

    void setPresenter(BasePresenter2 presenter);

    void onSendCodeError(String message);

    void onSendCodeFailed(int resId);

    void onVerifyCodeFailed(int resId);

    void onRegisterError(String message);

    void showPhoneError(int resId);

    void onRegisterFailed(int resId);

    void onRegisterSuccess(int resId, User user);

    void showCodeError(int resId);

    void onLoginSuccess(int resId, User user);

    void showProgress();

    void hideProgress();

    void onCodeSent(int resId);
}
