package bindphone;

import mvp.base.BasePresenter2;

/**
 * Bind-phone screen as BindPhonePresenter sees it.
 */
public interface IBindPhoneView {

    void attachPresenter(BasePresenter2 presenter);

    void showInfoRes(int resId);

    void showErrorRes(int resId);

    void showWarnRes(int resId);

    void showInfoText(String message);

    void onRegisterSuccess(int resId);

    void onCodeSent(int resId);
}
