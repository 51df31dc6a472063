/*
 * Holds the current user from UserCache and answers the settings screen's membership and
 * bound-account questions. clearPrivacyPassword sends an encrypted, signed request. On success it
 * tells the view first, then empties the local privacy password and saves the user.
 */
package com.drasatro.moji.view.setting;

import android.text.TextUtils;

import com.drasatro.moji.model.ResultBean;
import com.drasatro.moji.model.User;
import com.google.gson.JsonObject;

import mvp.base.BasePresenter2;
import mvp.BaseView;

import app.support.ApiClient;
import app.support.RequestSigner;
import app.support.UserCache;
import app.support.VipUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.util.AppPrefs;
import app.util.CryptoUtils;

class SettingPresenter implements BasePresenter2 {
  private final BaseView view;
  User user;

  SettingPresenter(BaseView view) {
    this.view = view;
    this.user = UserCache.getUser();
    // The view receives this presenter during construction, before start runs.
    view.setPresenter(this);
    this.start();
  }

  @Override public void start() {

  }

  public void clearPrivacyPassword() {
    JsonObject paramsObject = new JsonObject();
    paramsObject.addProperty("versionNum", ApiClient.version);
    paramsObject.addProperty("versionGuid", "35B5012B7D5C910CD840A518CC4DA4CC");
    // The JSON parameters are encrypted, and the signature uses the user's guid as both of its
    // inputs.
    ApiClient.requestClearPrivacyPassword(
        CryptoUtils.encrypt(paramsObject.toString()),
        RequestSigner.signWithString(user.getGuid(), user.getGuid()),
        new Callback<ResultBean<String>>() {
          @Override public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
            ResultBean<String> body = response.body();
            // A missing body and a transport failure both show the same network error text, while
            // a server refusal shows its own message.
            if (body == null) {
              view.showError("网络异常");
              return;
            }
            if (!body.isSuccess()) {
              view.showError(body.getMessage());
              return;
            }
            view.onPrivacyPasswordCleared();
            user.setPrivacyPwd("");
            AppPrefs.getInstance().saveUser(user);
          }

          @Override public void onFailure(Call<ResultBean<String>> call, Throwable t) {
            view.showError("网络异常");
          }
        }
    );
  }

  public boolean isMember() {
    return VipUtil.isVipActive(user);
  }

  public boolean hasBoundAccount() {
    // Either an email or a phone counts as bound.
    return !TextUtils.isEmpty(user.getEmail()) || !TextUtils.isEmpty(user.getPhone());
  }
}
