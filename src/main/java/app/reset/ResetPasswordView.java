/*
 * Callbacks the reset presenter drives: resource-id toasts, a text error, and success.
 */
package app.reset;

/**
 * Reset-password screen as ResetPasswordPresenter sees it.
 */
public interface ResetPasswordView {

    void setPresenter(ResetPasswordPresenterContract presenter);

    void showToast(int resId);

    void showErrorMessage(String message);

    void showErrorToast(int resId);

    void onResetSuccess(int resId);
}
