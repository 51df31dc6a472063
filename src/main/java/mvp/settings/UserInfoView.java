/*
 * View contract for the user settings screen, attached to a settings Presenter. It receives
 * profile fields, plus bind, unbind and update outcomes as integer codes with error text.
 */
package mvp.settings;

import mvp.base.ListView;

public interface UserInfoView extends ListView<Presenter> {

    void showNicknameError(String nickname);
    void showAvatarUrl(String avatarUrl);
    void showLoginType(int type);
    void showAvatarResult(int code);
    void showPhone(String phone);
    void showCount(int count);
    void showSex(int sex);
    void setSex(int sex);
    void showStatus(int status);
    void showNickname(String nickname);
    /**
     * Result callbacks pair a numeric code with the value the request concerned, such as the phone
     * or the sex.
     */
    void showBindResult(int code, String phone);
    void showUnbindResult(int code, String phone);
    void showUpdateResult(int code, int sex);
    void showUpdateError(String error, int sex);
    void showBindError(String error, int code);
    void showUnbindError(int code);
    void showQiniuStatus(int status);
    void showBindCode(int code);
    void showSexError(int code);
}
