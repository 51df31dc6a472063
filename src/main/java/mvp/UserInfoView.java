/*
 * Interface for the profile screen. Its callbacks cover the avatar upload, gender and nickname
 * changes, and binding or unbinding WeChat, QQ, email and phone. Failures come either as a string
 * resource or as the server's raw text.
 */
package mvp;

import mvp.settings.Presenter;

/**
 * Profile screen as UserInfoPresenter sees it. Each result carries the string resource to show;
 * bind results also pass the new WeChat union id or QQ open id.
 */
public interface UserInfoView {

    void setPresenter(Presenter presenter);

    void onUploadAvatarFailed(int resId);

    void onAvatarUpdated(String avatarUrl, int resId);

    void onUploadError(String message);

    void showMessage(String message);

    void onUnbindWechatSuccess(int resId);

    void onUnbindQqSuccess(int resId);

    void onUnbindEmailSuccess(int resId);

    void onUnbindPhoneSuccess(int resId);

    void onUnbindError(String message);

    void onUnbindFailed(int resId);

    /**
     * genderRes is the string resource for the new gender; resId is the message to show.
     */
    void onSexUpdated(int genderRes, int resId);

    void onUpdateSexFailed(int resId);

    void onNicknameUpdated(String nickname, int resId);

    void onUpdateNicknameFailed(int resId);

    void onBindWechatSuccess(int resId, String unionId);

    void onBindError(String message);

    void onBindWechatFailed(int resId);

    void onBindQqSuccess(int resId, String qqOpenId);

    void onBindQqFailed(int resId);
}
