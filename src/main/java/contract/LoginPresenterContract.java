/*
 * Three entry points: an account and password, fetched WeChat user info, or a QQ open id with its
 * user info.
 */
package contract;

import com.drasatro.moji.model.WXUserInfo;

import mvp.base.BasePresenter2;

/**
 * Account, WeChat and QQ login as the login screen calls it.
 */
public interface LoginPresenterContract extends BasePresenter2 {

    void login(String account, String password);

    void onWechatUserInfo(WXUserInfo userInfo);

    void onQqAuthComplete(String openId, Object userInfo);
}
