/*
 * Backs the user profile screen: it holds the cached User, sends profile changes (avatar,
 * nickname, gender, linked WeChat, QQ, email and phone accounts) to the server through ApiClient,
 * and reports each outcome to the UserInfoView. Every request body starts from ApiClient's common
 * parameters and is encrypted whole with CryptoUtils, and most calls are also signed with
 * RequestSigner using the user's guid. On a successful reply the shared user object is changed and
 * written back with AppPrefs, so the in-memory and stored copies agree. Changing the avatar is a
 * chain: uploadAvatar asks for an upload token, uploadFile sends the image to Qiniu storage, and
 * onUploadComplete passes the stored key to updateAvatarUrl.
 */
package com.drasatro.moji.view.user;

import android.text.TextUtils;

import com.drasatro.moji.R;
import com.drasatro.moji.model.ResultBean;
import com.drasatro.moji.model.Token;
import com.drasatro.moji.model.User;
import com.drasatro.moji.model.WXUserInfo;
import com.google.gson.JsonObject;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UploadManager;

import mvp.UserInfoView;
import mvp.settings.Presenter;

import app.support.ApiClient;
import app.support.JsonUtils;
import app.support.RequestSigner;
import app.support.UserCache;
import app.support.VipUtil;

import java.io.File;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.util.AppPrefs;
import app.util.CryptoUtils;

class UserInfoPresenter implements Presenter {
    private final UserInfoView view;
    private final UploadManager uploadManager;
    /**
     * Taken from UserCache once in the constructor and then changed in place by the response
     * handlers. It is package-visible, so other classes in this package can read the same
     * instance.
     */
    User user;

    /**
     * Registers itself with the view before calling start(), so the view already holds the
     * presenter when start runs. start has no body.
     */
    UserInfoPresenter(UserInfoView view) {
        this.view = view;
        user = UserCache.getUser();
        uploadManager = ApiClient.createUploadManager();
        view.setPresenter(this);
        start();
    }

    @Override
    public void start() {

    }

    /**
     * Completion handler for the Qiniu upload, where key is the storage key built by
     * buildUploadKey. Only a successful ResponseInfo moves on to telling the server about the new
     * avatar, and the JSON response body is not used.
     */
    private void onUploadComplete(String key, ResponseInfo info, JSONObject object) {
        if (info.isOK()) {
            updateAvatarUrl(key);
        } else {
            view.onUploadAvatarFailed(R.string.upload_avatar_failure);
        }
    }


    /**
     * Sends the storage key, not a full URL, as avatarUrl. The server's result string is what gets
     * stored on the user and passed to the view, so the view shows the server's value rather than
     * the key.
     */
    private void updateAvatarUrl(String avatarUrl) {
        JsonObject params = ApiClient.buildCommonParams();
        params.addProperty("avatarUrl", avatarUrl);
        ApiClient.requestAvatarUpdate(CryptoUtils.encrypt(params.toString()),
                RequestSigner.signWithString(user.getGuid(), user.getGuid()),
                new Callback<ResultBean<String>>() {
                    @Override
                    public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
                        ResultBean<String> resultBean = response.body();
                        // A null body covers replies Retrofit could not turn into a ResultBean,
                        // such as non-2xx statuses, and gets the generic failure string. A body
                        // whose isSuccess is false shows the server's own message instead.
                        if (resultBean != null) {
                            if (resultBean.isSuccess()) {
                                user.setAvatarUrl(resultBean.getResult());
                                AppPrefs.getInstance().saveUser(user);
                                view.onAvatarUpdated(resultBean.getResult(), R.string.upload_avatar_success);
                            } else {
                                view.onUploadError(resultBean.getMessage());
                            }
                        } else {
                            view.onUploadAvatarFailed(R.string.upload_avatar_failure);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultBean<String>> call, Throwable t) {
                        // Transport failures, such as no connection, a timeout or an unparsable
                        // body, map to the network error string.
                        view.onUploadAvatarFailed(R.string.state_network_error);
                    }
                });
    }

    /**
     * Builds a key from the current millis, "A", a random number and the file extension. For
     * example, "/sdcard/DCIM/pic.png" with a random draw of 0.42 gives randNum 520000 and the key
     * "<millis>A520000.png". A path without any dot gets ".jpg".
     */
    private String buildUploadKey(String filePath) {
        String suffix = ".jpg";
        if (filePath.contains(".")) {
            // The suffix starts at the last dot anywhere in the path and runs to the end, with the
            // dot included.
            suffix = filePath.substring(filePath.lastIndexOf("."));
        }

        // Math.random returns a value in [0, 1), so after the int cast truncates, randNum falls in
        // 100000..1099999. Keys differ only as far as the time and this draw differ.
        int randNum = (int) (1000000 * Math.random() + 100000);
        return System.currentTimeMillis() + "A" + randNum + suffix;
    }

    /**
     * filePath is carried into the callback so the upload can start only after a token arrives.
     */
    private void requestUploadToken(String filePath) {
        JsonObject params = ApiClient.buildCommonParams();
        params.addProperty("tokenType", "upload");
        ApiClient.requestUploadTokenApi(
                CryptoUtils.encrypt(params.toString()),
                new Callback<ResultBean<String>>() {
                    @Override
                    public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
                        ResultBean<String> value = response.body();
                        if (value != null) {
                            if (value.isSuccess()) {
                                // The result is itself encrypted, so it is decrypted and then
                                // parsed into a Token. A parse that yields null is handled like a
                                // server error and shows the reply's message.
                                String data = CryptoUtils.decrypt(value.getResult());
                                Token token = JsonUtils.fromJsonClass(data, Token.class);
                                if (token != null) {
                                    uploadFile(token, filePath);
                                } else {
                                    view.onUploadError(value.getMessage());
                                }
                            } else {
                                view.onUploadError(value.getMessage());
                            }
                        } else {
                            view.onUploadAvatarFailed(R.string.upload_avatar_failure);
                        }

                    }

                    @Override
                    public void onFailure(Call<ResultBean<String>> call, Throwable t) {
                        view.onUploadAvatarFailed(R.string.state_network_error);
                    }
                });
    }

    private void uploadFile(Token token, String filePath) {
        // No upload options are passed, and completion goes to onUploadComplete through the method
        // reference.
        uploadManager.put(new File(filePath), buildUploadKey(filePath),
                token.getUserUpToken(),
                this::onUploadComplete,
                null);
    }

    boolean isUserComplete() {
        // Returns VipUtil's VIP-active check for the cached user.
        return VipUtil.isVipActive(user);
    }

    /**
     * Counts how many of email, phone, WeChat union id and QQ open id are non-empty, and returns
     * true only when exactly one is set. For example, email plus WeChat gives 2 and returns false,
     * and nothing set gives 0 and also returns false.
     */
    public boolean hasSingleLoginMethod() {
        int count = TextUtils.isEmpty(user.getEmail()) ? 0 : 1;
        if (!TextUtils.isEmpty(user.getPhone())) count++;
        if (!TextUtils.isEmpty(user.getWxUnionId())) count++;
        if (!TextUtils.isEmpty(user.getQqOpenId())) count++;
        return count == 1;
    }

    /**
     * type selects the account: 1 is email, 2 WeChat, 3 QQ and 4 phone, as the success branches
     * show. The signature covers the guid and the type, whereas the profile updates sign the guid
     * twice.
     */
    public void unbindAccount(int type, String password) {
        JsonObject params = ApiClient.buildCommonParams();
        params.addProperty("type", type);
        params.addProperty("versionType", 1);
        // An empty or null password is left out. Otherwise it is encrypted on its own and then
        // encrypted again as part of the whole parameter object.
        if (!TextUtils.isEmpty(password)) {
            params.addProperty("password", CryptoUtils.encrypt(password));
        }
        ApiClient.requestUnbind(CryptoUtils.encrypt(params.toString()),
                RequestSigner.signWithInt(user.getGuid(), type),
                new Callback<ResultBean<String>>() {
                    @Override
                    public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
                        ResultBean<String> resultBean = response.body();
                        if (resultBean != null) {
                            if (resultBean.isSuccess()) {
                                // For WeChat and QQ the view is told before the field is cleared,
                                // but for email and phone after it. A view that reads user inside
                                // the callback therefore sees different states.
                                if (type == 2) {
                                    view.onUnbindWechatSuccess(R.string.unbind_success);
                                    user.setWxUnionId("");
                                } else if (type == 3) {
                                    view.onUnbindQqSuccess(R.string.unbind_success);
                                    user.setQqOpenId("");
                                } else if (type == 1) {
                                    user.setEmail("");
                                    view.onUnbindEmailSuccess(R.string.unbind_success);
                                } else if (type == 4) {
                                    user.setPhone("");
                                    view.onUnbindPhoneSuccess(R.string.unbind_success);
                                }

                                // Runs for every successful reply, even for a type outside 1 to 4
                                // where nothing was changed.
                                AppPrefs.getInstance().saveUser(user);

                            } else {
                                view.onUnbindError(resultBean.getMessage());
                            }
                        } else {
                            view.onUnbindFailed(R.string.unbind_failure);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultBean<String>> call, Throwable t) {
                        view.onUnbindFailed(R.string.state_network_error);
                    }
                });
    }

    /**
     * sex is sent and stored as given. In the label, 1 maps to male and any other value maps to
     * woman.
     */
    public void updateSex(final int sex) {
        JsonObject params = ApiClient.buildCommonParams();
        params.addProperty("sex", sex);
        ApiClient.requestSexUpdate(CryptoUtils.encrypt(params.toString()),
                RequestSigner.signWithString(user.getGuid(), user.getGuid()),
                new Callback<ResultBean<String>>() {
                    @Override
                    public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
                        ResultBean<String> resultBean = response.body();
                        if (resultBean != null) {
                            if (resultBean.isSuccess()) {
                                user.setSex(sex);
                                AppPrefs.getInstance().saveUser(user);
                                view.onSexUpdated(sex == 1 ? R.string.male : R.string.woman,
                                        R.string.update_gender_success);
                            } else {
                                // A rejected update is reported through onUploadError, the same
                                // view callback the avatar path uses.
                                view.onUploadError(resultBean.getMessage());
                            }
                        } else {
                            view.onUpdateSexFailed(R.string.update_gender_failure);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultBean<String>> call, Throwable t) {
                        view.onUpdateSexFailed(R.string.state_network_error);
                    }
                });
    }

    /**
     * The nickname is applied locally only after the server accepts it. The value passed in is
     * what gets stored, not anything from the reply.
     */
    public void updateNickname(final String nickname) {
        JsonObject params = ApiClient.buildCommonParams();
        params.addProperty("nickname", nickname);
        ApiClient.requestNicknameUpdate(CryptoUtils.encrypt(params.toString()),
                RequestSigner.signWithString(user.getGuid(), user.getGuid()),
                new Callback<ResultBean<String>>() {
                    @Override
                    public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
                        ResultBean<String> resultBean = response.body();
                        if (resultBean != null) {
                            if (resultBean.isSuccess()) {
                                user.setNickname(nickname);
                                AppPrefs.getInstance().saveUser(user);
                                view.onNicknameUpdated(nickname, R.string.update_nickname_success);
                            } else {
                                view.onUploadError(resultBean.getMessage());
                            }
                        } else {
                            view.onUpdateNicknameFailed(R.string.update_nickname_failure);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultBean<String>> call, Throwable t) {
                        view.onUpdateNicknameFailed(R.string.state_network_error);
                    }
                });
    }

    /**
     * Links a WeChat account by sending type 2, with the union id nested under wxRegisterQuery, to
     * the register-query endpoint. The view is notified before the user is updated and saved. A
     * null body and a network failure both show the same bind failure string.
     */
    public void bindWechat(WXUserInfo info) {
        JsonObject params = ApiClient.buildCommonParams();
        params.addProperty("type", 2);
        JsonObject wxRegisterQuery = new JsonObject();
        wxRegisterQuery.addProperty("wxUnionId", info.getUnionId());
        params.add("wxRegisterQuery", wxRegisterQuery);
        ApiClient.requestRegisterQuery(CryptoUtils.encrypt(params.toString()),
                RequestSigner.signWithInt(user.getGuid(), 2),
                new Callback<ResultBean<String>>() {
                    @Override
                    public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
                        ResultBean<String> resultBean = response.body();
                        if (resultBean != null) {
                            if (resultBean.isSuccess()) {
                                view.onBindWechatSuccess(R.string.bind_wx_success, info.getUnionId());
                                user.setWxUnionId(info.getUnionId());
                                AppPrefs.getInstance().saveUser(user);
                            } else {
                                view.onBindError(resultBean.getMessage());
                            }
                        } else {
                            view.onBindWechatFailed(R.string.bind_wxl_failure);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultBean<String>> call, Throwable t) {
                        view.onBindWechatFailed(R.string.bind_wxl_failure);
                    }
                });
    }

    /**
     * Same flow as bindWechat but with type 3. The nested object is held in a variable named
     * wxRegisterQuery but is sent under qqRegisterQuery, and it also carries versionType 1.
     */
    public void bindQq(final String openId) {
        JsonObject params = ApiClient.buildCommonParams();
        params.addProperty("type", 3);
        JsonObject wxRegisterQuery = new JsonObject();
        wxRegisterQuery.addProperty("qqOpenId", openId);
        wxRegisterQuery.addProperty("versionType", 1);
        params.add("qqRegisterQuery", wxRegisterQuery);
        ApiClient.requestRegisterQuery(CryptoUtils.encrypt(params.toString()),
                RequestSigner.signWithInt(user.getGuid(), 3),
                new Callback<ResultBean<String>>() {
                    @Override
                    public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
                        ResultBean<String> resultBean = response.body();
                        if (resultBean != null) {
                            if (resultBean.isSuccess()) {
                                view.onBindQqSuccess(R.string.bind_qq_success, openId);
                                user.setQqOpenId(openId);
                                AppPrefs.getInstance().saveUser(user);
                            } else {
                                view.onBindError(resultBean.getMessage());
                            }
                        } else {
                            view.onBindQqFailed(R.string.bind_qq_failure);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultBean<String>> call, Throwable t) {
                        view.onBindQqFailed(R.string.bind_qq_failure);
                    }
                });
    }

    /**
     * Masks only 11-character strings, keeping the first 3 and last 4 characters, so "12345678901"
     * becomes "123****8901". A null, empty or other-length string is returned unchanged.
     */
    String maskPhone(String phone) {
        if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
            return String.format("%s****%s", phone.substring(0, 3), phone.substring(7, 11));
        }
        return phone;
    }

    /**
     * True when neither email nor phone is set, whatever WeChat or QQ links exist.
     */
    public boolean isEmailAndPhoneEmpty() {
        return TextUtils.isEmpty(user.getEmail()) && TextUtils.isEmpty(user.getPhone());
    }

    /**
     * uploadFile wraps uri in new File(uri), so it must be a filesystem path rather than a content
     * URI.
     */
    public void uploadAvatar(String uri) {
        requestUploadToken(uri);
    }
}
