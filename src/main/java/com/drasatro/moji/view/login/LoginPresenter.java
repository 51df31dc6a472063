/*
 * Turns each login route into one signed request and reports the outcome through LoginView. Each
 * route builds shared parameters plus a route-specific register query, selected by type code: 1
 * for email, 2 for WeChat, 3 for QQ and 4 for phone. It then AES-encrypts the JSON, signs it with
 * the route's identity and posts it through ApiClient. Status 1 yields an encrypted user: a user
 * that decrypts and is not banned has its ciphertext saved to AppPrefs and leads to
 * onLoginSuccess. Status 42 leads to a register prompt, and any other status shows the server
 * message.
 */
package com.drasatro.moji.view.login;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.drasatro.moji.R;
import com.drasatro.moji.app.MoJiApplication;
import com.drasatro.moji.model.ResultBean;
import com.drasatro.moji.model.User;
import com.drasatro.moji.model.WXUserInfo;
import com.google.gson.JsonObject;
import com.haibin.verify.Verify;

import contract.LoginPresenterContract;
import contract.LoginView;

import app.support.ApiClient;
import app.support.JsonUtils;
import app.support.RequestSigner;
import app.util.AesCrypto;
import app.util.AppPrefs;
import app.util.CryptoUtils;
import app.util.DeviceUtils;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class LoginPresenter implements LoginPresenterContract {

    /**
     * The only state held. All feedback goes through this view.
     */
    private final LoginView view;

    LoginPresenter(LoginView view) {
        this.view = view;
        // Registers itself with the view as soon as it is constructed.
        view.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void login(String account, String password) {
        // Empty input returns before the progress indicator is shown, so the user sees nothing
        // happen.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            return;
        }

        // Dismissed later by showMessage, showMessageRes or onLoginSuccess on the view side.
        view.showProgress();

        // Only the encrypted password is sent, never the plain text.
        String hashedPwd = CryptoUtils.encrypt(password);
        // an 11-character account without '@' is treated as a phone number, anything else as an e-mail
        int type = 1;
        // For example, a 10-digit number stays type 1 and is sent as an e-mail.
        if (!account.contains("@") && account.length() == 11) {
            type = 4;
        }

        // The QQ open id and WeChat union id are null because this route uses account and
        // password.
        String paramJson = buildLoginParams("小墨", account, hashedPwd, null, null, type);
        paramJson = AesCrypto.encrypt(paramJson);
        // The account serves as both identity arguments of the signature, together with the type
        // code.
        String sign = RequestSigner.signWithIntTag(account, type, account);

        ApiClient.postSigned(paramJson, sign, ApiClient.versionHeader, new Callback<ResultBean<String>>() {
            @Override
            public void onResponse(@NonNull Call<ResultBean<String>> call, @NonNull Response<ResultBean<String>> response) {
                // Retrofit returns a null body for an unsuccessful HTTP status or an empty body.
                // Both cases show the bad-connection message.
                ResultBean<String> bean = response.body();
                if (bean == null) {
                    view.showMessageRes(R.string.error_bad_connection);
                } else if (bean.getStatus() == 1) {
                    String ciphertext = bean.getResult();
                    // The result is ciphertext. It is decrypted, then parsed, and a null user
                    // falls back to the server message.
                    User user = JsonUtils.fromJsonClass(CryptoUtils.decrypt(ciphertext), User.class);
                    if (user != null) {
                        if (user.getIsBan() == 1) {
                            view.showMessage(bean.getMessage());
                        } else {
                            // The ciphertext is stored, not the decrypted JSON, so readers of the
                            // stored user must decrypt it.
                            AppPrefs.getInstance().setUserJson(ciphertext);
                            view.onLoginSuccess(R.string.action_login_success, user);
                        }
                    } else {
                        view.showMessage(bean.getMessage());
                    }
                } else {
                    if (bean.getStatus() == 42) {
                        // Status 42 offers a dialog whose confirm action the activity handles,
                        // instead of a toast.
                        view.showRegisterPrompt(bean.getMessage());
                    } else if (bean.getStatus() == 404) {
                        view.showMessage(bean.getMessage());
                    } else {
                        view.showMessage(bean.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultBean<String>> call, @NonNull Throwable t) {
                // Transport failures, such as no network, show a fixed message. No server message
                // exists in that case.
                view.showMessageRes(R.string.error_bad_network);
            }
        });

    }

    /**
     * Starts from ApiClient's common parameters and adds fixed device and verification fields. An
     * empty or null nickname falls back to the default, and the route's register query is nested
     * before serializing.
     */
    private String buildLoginParams(String nickname, String info, String pwd, String qqOpenId, String unionId, int loginType) {
        JsonObject object = ApiClient.buildCommonParams();
        object.addProperty("type", loginType);
        object.addProperty("nickname", TextUtils.isEmpty(nickname) ? "小墨" : nickname);
        object.addProperty("sex", 0);
        object.addProperty("isCheckVersion", 1);
        object.addProperty("phoneModel", DeviceUtils.getManufacturerName());
        object.addProperty("hash", Verify.d(MoJiApplication.getInstance()));
        object.addProperty("at", Verify.d(MoJiApplication.getInstance()));
        object.addProperty("md5", Verify.a(MoJiApplication.getInstance()));
        object.addProperty("sha1", Verify.b(MoJiApplication.getInstance()));
        object.addProperty("sign", Verify.c(MoJiApplication.getInstance()));

        // Only the fields relevant to loginType are nested, under a route-specific key.
        addRegisterQuery(object, info, pwd, qqOpenId, unionId, loginType);
        return object.toString();
    }

    /**
     * For example, type 4 adds a phoneRegisterQuery of phone and password. Any type outside 1 to 4
     * adds nothing.
     */
    private void addRegisterQuery(JsonObject object, String info, String pwd, String qqOpenId, String wxUnionId, int loginType) {
        JsonObject registerObject = new JsonObject();
        switch (loginType) {
            case 1:
                registerObject.addProperty("email", info);
                registerObject.addProperty("password", pwd);
                object.add("emailRegisterQuery", registerObject);
                break;
            case 2:
                registerObject.addProperty("wxUnionId", wxUnionId);
                object.add("wxRegisterQuery", registerObject);
                break;
            case 3:
                registerObject.addProperty("versionType", 1);
                registerObject.addProperty("qqOpenId", qqOpenId);
                object.add("qqRegisterQuery", registerObject);
                break;
            case 4:
                registerObject.addProperty("phone", info);
                registerObject.addProperty("password", pwd);
                object.add("phoneRegisterQuery", registerObject);
                break;
        }
    }

    @Override
    public void onWechatUserInfo(WXUserInfo userInfo) {
        int loginType = 2;
        // WeChat logins carry no password. The union id identifies the user.
        String paramJson = buildLoginParams(userInfo.getNickname(), null, null, null, userInfo.getUnionId(), loginType);
        String encrypt = AesCrypto.encrypt(paramJson);
        // The union id is both identity arguments of the signature, as the account is for password
        // login.
        String sign = RequestSigner.signWithIntTag(userInfo.getUnionId(), loginType, userInfo.getUnionId());

        // Progress is shown only after the request has been built, just before posting.
        view.showProgress();
        ApiClient.postSigned(encrypt, sign, ApiClient.versionHeader, new Callback<ResultBean<String>>() {
            @Override
            public void onResponse(@NonNull Call<ResultBean<String>> call, @NonNull Response<ResultBean<String>> response) {
                ResultBean<String> bean = response.body();
                if (bean == null) {
                    // Both a null body and a transport failure use the WeChat failure message.
                    view.showMessageRes(R.string.wechat_login_failure);
                } else if (bean.getStatus() == 1) {
                    User user = JsonUtils.fromJsonClass(CryptoUtils.decrypt(bean.getResult()), User.class);
                    if (user != null) {
                        if (user.getIsBan() == 1) {
                            view.showMessage(bean.getMessage());
                        } else {
                            // Stores the result ciphertext, the same form the password route
                            // stores.
                            AppPrefs.getInstance().setUserJson(bean.getResult());
                            view.onLoginSuccess(R.string.action_login_success, user);
                        }
                    } else {
                        view.showMessage(bean.getMessage());
                    }
                } else {
                    if (bean.getStatus() == 42) {
                        view.showRegisterPrompt(bean.getMessage());
                    } else if (bean.getStatus() == 404) {
                        view.showMessage(bean.getMessage());
                    } else {
                        view.showMessage(bean.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultBean<String>> call, @NonNull Throwable t) {
                view.showMessageRes(R.string.wechat_login_failure);
            }
        });
    }

    @Override
    public void onQqAuthComplete(String openId, Object o) {
        // Casts the profile reply that the activity forwards. Anything other than a JSONObject
        // throws ClassCastException.
        JSONObject json = (JSONObject) o;
        int loginType = 3;
        // A missing nickname gives an empty string. TextUtils.isEmpty then makes buildLoginParams
        // use the default nickname.
        String userName = json.optString("nickname");
        String paramJson = buildLoginParams(userName, null, null, openId, null, loginType);
        paramJson = AesCrypto.encrypt(paramJson);
        // The open id from the QQ token is both identity arguments of the signature.
        String sign = RequestSigner.signWithIntTag(openId, loginType, openId);
        // This route calls no showProgress before posting.
        ApiClient.postSigned(paramJson, sign, ApiClient.versionHeader, new Callback<ResultBean<String>>() {
            @Override
            public void onResponse(@NonNull Call<ResultBean<String>> call, @NonNull Response<ResultBean<String>> response) {
                ResultBean<String> bean = response.body();
                if (bean == null) {
                    // Both a null body and a transport failure show the QQ failure message.
                    view.showMessageRes(R.string.qq_login_failure);
                } else if (bean.getStatus() == 1) {
                    User user = JsonUtils.fromJsonClass(CryptoUtils.decrypt(bean.getResult()), User.class);
                    if (user != null) {
                        if (user.getIsBan() == 1) {
                            view.showMessage(bean.getMessage());
                        } else {
                            AppPrefs.getInstance().setUserJson(bean.getResult());
                            view.onLoginSuccess(R.string.action_login_success, user);
                        }
                    } else {
                        view.showMessage(bean.getMessage());
                    }
                } else {
                    if (bean.getStatus() == 42) {
                        view.showRegisterPrompt(bean.getMessage());
                    } else if (bean.getStatus() == 404) {
                        view.showMessage(bean.getMessage());
                    } else {
                        view.showMessage(bean.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultBean<String>> call, @NonNull Throwable t) {
                view.showMessageRes(R.string.qq_login_failure);
            }
        });
    }
}
