package offphone;

import mvp.base.BasePresenter2;

/**
 * Account-cancel screen for phone accounts as UserOffPhonePresenter sees it.
 */
public interface OffPhoneView {

    /**
     * The presenter binds itself here.
     */
    void bindPresenter(BasePresenter2 presenter);

    /**
     * Local checks report a string resource; the server's answers arrive as raw text.
     */
    void onVerifyError(int resId);

    void onPasswordError(int resId);

    void onCodeSent(int resId);

    void onCodeEmpty(int resId);

    void onUnregisterSuccess(String message);

    void onUnregisterError(String message);
}
