package mvp.wxlogin;

import com.drasatro.moji.model.WXUserInfo;

import mvp.base.BasePresenter2;

/**
 * Login presenter contract: processes fetched user info and raw response strings, and starts
 * phone-based logins.
 */
public interface WxLoginPresenter extends BasePresenter2 {
    void handleUserInfo(WXUserInfo wxUserInfo);
    void handleResult(String res, Object paramCell);
    void handleLogin(String phone, String keyValue);
}
