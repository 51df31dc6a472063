/*
 * Interface for the identity check dialog. Each outcome is shown as a string resource, the
 * countdown restarts after a code is sent, and there is a separate prompt for when no account is
 * found.
 */
package mvp;

import mvp.base.BasePresenter2;

/**
 * Identity check dialog as ConfirmPresenter sees it. onVerified passes the mode, 1 email or 2
 * phone.
 */
public interface ConfirmView {

    void setPresenter(BasePresenter2 presenter);

    void showInfo(int resId);

    void showError(int resId);

    void showWarning(int resId);

    void showNotice(int resId);

    void startCountdown(int resId);

    void showFailure(int resId);

    void showMessage(String message);

    void showNoAccountDialog();

    void onVerified(int resId, int mode);
}
