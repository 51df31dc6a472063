/*
 * The presenter reports text either as a String or as a resource id; onLoginSuccess hands over the
 * user together with a message resource.
 */
package contract;

import com.drasatro.moji.model.User;

/**
 * Login screen as LoginPresenter sees it: messages, the progress dialog, the update prompt for
 * status 42 and the signed-in user.
 */
public interface LoginView {

    void setPresenter(LoginPresenterContract presenter);

    void showMessage(String message);

    void showMessageRes(int resId);

    void showProgress();

    void showRegisterPrompt(String message);

    void onLoginSuccess(int resId, User user);
}
