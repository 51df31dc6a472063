package bindemail;

import mvp.base.BasePresenter2;

/**
 * Bind-email screen as BindEmailPresenter sees it.
 */
public interface IBindEmailView {

    void attachPresenter(BasePresenter2 presenter);

    void showInfoRes(int resId);

    void showErrorRes(int resId);

    void showWarnRes(int resId);

    void showInfoText(String message);

    void showErrorText(String message);

    void onRegisterSuccess(int resId);

    void onCodeSent(int resId);
}
