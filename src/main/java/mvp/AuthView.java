/*
 * Receives the WeChat login result as a string resource, plus the fetched user info on success.
 */
package mvp;

import com.drasatro.moji.model.WXUserInfo;

import mvp.settings.Presenter;

/**
 * WeChat callback screen as WXAuthPresenter sees it.
 */
public interface AuthView {

    void attachPresenter(Presenter presenter);

    void showErrorAndFinish(int resId);

    void onUserInfoLoaded(int resId, WXUserInfo userInfo);
}
