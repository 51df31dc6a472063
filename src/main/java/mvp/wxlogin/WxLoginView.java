package mvp.wxlogin;

import com.drasatro.moji.model.User;

import mvp.base.ListView;

/**
 * Login screen contract for messages, codes, progress and the avatar, and for the login outcome
 * with its User.
 */
public interface WxLoginView extends ListView<WxLoginPresenter> {
    void showMessage(String message);
    void showCode(int code);
    void showProgress();

    void showAvatar(String avatarUrl);

    void onUserLogin(int code, User user);
}
