package offemail;

import mvp.base.BasePresenter2;

/**
 * Account-cancel screen for email accounts as UserOffEmailPresenter sees it.
 */
public interface OffEmailView {

    /**
     * The presenter binds itself here rather than through setPresenter.
     */
    void bindPresenter(BasePresenter2 presenter);

    /**
     * Results arrive as raw message text rather than resource ids.
     */
    void onVerifyCodeSent(String message);

    void onRequestError(String message);

    void onPasswordError(String message);

    void onUnregisterSuccess(String message);

    void onUnregisterError(String message);
}
