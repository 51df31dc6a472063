/*
 * One callback for each outcome of entering, verifying, setting up and saving the password, plus
 * attachPresenter, which takes the settings Presenter type.
 */
package contract;

import mvp.settings.Presenter;

/**
 * Privacy password screen as PrivacyPresenter sees it; every result carries a string resource,
 * except a server message.
 */
public interface PrivacyView {

    void attachPresenter(Presenter presenter);

    void onPwdInputError(int resId);

    void onPwdVerified(int resId);

    void onPwdSaved(int resId);

    void onPwdMismatch(int resId);

    void onPwdSetupStarted(int resId);

    void onPwdSaveFailed(int resId);

    void onErrorMessage(String message);
}
