/*
 * Holds the privacy password logic for PrivacyActivity, working on the user read from UserCache
 * when it is built. checkPassword decrypts the stored password and compares it with the input,
 * setPassword checks a second entry against pendingPassword and uploads it, and clearPassword
 * empties the password locally and on the server. Results go back only through PrivacyView
 * callbacks, and pendingPassword is state shared with the activity, which fills it on the first
 * setup entry.
 */
package com.drasatro.moji.view.privacy;

import android.text.TextUtils;

import com.drasatro.moji.R;
import com.drasatro.moji.model.ResultBean;
import com.drasatro.moji.model.User;
import com.google.gson.JsonObject;

import app.support.ApiClient;
import app.support.RequestSigner;
import app.support.UserCache;

import app.util.AppPrefs;
import app.util.CryptoUtils;

import mvp.settings.Presenter;
import contract.PrivacyView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class PrivacyPresenter implements Presenter {
    /**
     * First setup entry, written by the activity; emptied after a mismatch or an empty response
     * body.
     */
    String  pendingPassword;
    private final PrivacyView view;
    private final User user;

    /**
     * Registers itself with the view at once, then runs start, which does nothing.
     */
    PrivacyPresenter( PrivacyView view) {
        this.view = view;
        this.user = UserCache.getUser();
        view.attachPresenter(this);
        start();
    }
    @Override
    public void start() {

    }
    public void checkPassword(String enter, boolean modifyHintInfo) {
        // An empty commit counts as a mismatch, but an empty check while typing goes on to the
        // comparison.
        if (TextUtils.isEmpty(enter) && !modifyHintInfo) {
            view.onPwdMismatch(R.string.confirm_privacy_password_failure);
            return;
        }
        String privacyPwd = CryptoUtils.decrypt(user.getPrivacyPwd());
        // Compares plain text after decrypting; a mismatch is reported only for explicit commits,
        // so typing stays quiet.
        if (enter.equals(privacyPwd)) {
            view.onPwdVerified(R.string.confirm_privacy_password_success);
        } else if (!modifyHintInfo) {
            view.onPwdMismatch(R.string.confirm_privacy_password_failure);
        }
    }

    /**
     * Clears the password here and on the server; the server's answer changes nothing more.
     */
    void clearPassword() {
        user.setPrivacyPwd("");
        AppPrefs.getInstance().saveUser(user);
        // The request carries only the encrypted common parameters, and the signature uses the
        // user's guid for both arguments.
        ApiClient.requestClearPrivacyPassword(CryptoUtils.encrypt(ApiClient.buildCommonParams().toString()),
                RequestSigner.signWithString(user.getGuid(), user.getGuid()), new Callback<ResultBean<String>>() {
            @Override
            public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
            }
            @Override
            public void onFailure(Call<ResultBean<String>> call, Throwable t) {
            }
        });
    }

    public void setPassword(String password) {
        if (TextUtils.isEmpty(pendingPassword)) {
            view.onPwdSaveFailed(R.string.privacy_password_error);
            return;
        }
        // A mismatch empties pendingPassword, so entry restarts from the first pass.
        if (!pendingPassword.equals(password)) {
            view.onPwdSaveFailed(R.string.privacy_password_error);
            pendingPassword = "";
            return;
        }

        JsonObject info = new JsonObject();
        info.addProperty("versionNum", ApiClient.version);
        info.addProperty("versionGuid", "35B5012B7D5C910CD840A518CC4DA4CC");
        info.addProperty("privacyPwd", CryptoUtils.encrypt(password)); // 加密保存
        String json = info.toString();
        // The whole JSON, whose password field is already encrypted, is encrypted again to form
        // the request parameter.
        String param = CryptoUtils.encrypt(json);
        String signature = RequestSigner.signWithString(user.getGuid(), user.getGuid());
        ApiClient.uploadPrivacyPassword(param, signature, new Callback<ResultBean<String>>() {
            @Override
            public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
                ResultBean<String> bean = response.body();
                if (bean != null) {
                    if (bean.isSuccess()) {
                        // The user record changes only after the server accepts, so a failed
                        // upload leaves the old password in place.
                        user.setPrivacyPwd(CryptoUtils.encrypt(password));
                        AppPrefs.getInstance().saveUser(user);
                        view.onPwdSaved(R.string.set_privacy_password_success);
                    } else {
                        // A server refusal shows its message and keeps pendingPassword, so the
                        // next commit is compared with the same first entry.
                        view.onErrorMessage(bean.getMessage());
                    }
                } else {
                    // A null body is handled like a mismatch and restarts the two-step entry.
                    view.onPwdSaveFailed(R.string.privacy_password_error);
                    pendingPassword = "";
                }
            }
            @Override
            public void onFailure(Call<ResultBean<String>> call, Throwable t) {
                // A network failure keeps pendingPassword, unlike a null body.
                view.onPwdSaveFailed(R.string.privacy_password_error);
            }
        });
    }
}
