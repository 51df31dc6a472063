/*
 * Sends a password change for the cached user and turns the server reply into ModifyView toasts.
 * Each password is encrypted separately and placed in the JSON beside versionNum and versionGuid.
 * The whole JSON text is then encrypted again and signed with the user's guid.
 */
package com.drasatro.moji.view.modify;

import com.drasatro.moji.R;
import com.drasatro.moji.model.ResultBean;
import com.drasatro.moji.model.User;
import com.google.gson.JsonObject;

import app.support.ApiClient;
import app.support.RequestSigner;
import app.support.UserCache;
import app.util.AppPrefs;
import app.util.CryptoUtils;

import mvp.base.BasePresenter2;
import password.ModifyView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ModifyPresenter implements BasePresenter2 {

    private final ModifyView view;
    private User user;

    ModifyPresenter(ModifyView view) {
        this.view = view;
        // Read once at construction and dereferenced by every request, so a cached user must exist
        // before the screen opens.
        this.user = UserCache.getUser();
        this.view.setPresenter(this);

        start();
    }

    @Override
    public void start() {
    }

    public void changePassword(String oldPassword, String newPassword) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("versionNum", ApiClient.version);
        jsonObject.addProperty("versionGuid", "35B5012B7D5C910CD840A518CC4DA4CC");
        jsonObject.addProperty("oldPassword", CryptoUtils.encrypt(oldPassword));
        jsonObject.addProperty("newPassword", CryptoUtils.encrypt(newPassword));
        String data = CryptoUtils.encrypt(jsonObject.toString());
        ApiClient.modifyPassword(data,
                RequestSigner.signWithString(user.getGuid(), user.getGuid()),
                new Callback<ResultBean<String>>() {
                    @Override
                    public void onFailure(Call<ResultBean<String>> call, Throwable t) {
                        // A transport failure gets the generic network error, while a missing body
                        // gets the password-specific failure.
                        view.showErrorToast(R.string.state_network_error);
                    }

                    @Override
                    public void onResponse(Call<ResultBean<String>> call, final Response<ResultBean<String>> response) {
                        final ResultBean<String> resultBean = response.body();
                        if (resultBean == null) {
                            view.showErrorToast(R.string.modify_password_failure);
                            return;
                        }
                        if (resultBean.isSuccess()) {
                            // On success, the result string is stored as the user's last login
                            // date and the user is saved to preferences before the screen closes.
                            // Any other reply shows the server's message.
                            user.setLastLoginDate(resultBean.getResult());
                            AppPrefs.getInstance().saveUser(user);
                            view.showSuccessAndFinish(R.string.modify_password_success);
                            return;
                        }
                        view.showErrorMessage(resultBean.getMessage());
                    }

                });
    }
}
