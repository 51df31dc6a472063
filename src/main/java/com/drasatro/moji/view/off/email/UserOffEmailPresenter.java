/*
 * Drives email-confirmed account cancellation for an OffEmailView: it takes the cached user's
 * email, asks the server to send a code, and later sends the code, password and reason to cancel
 * the account. Each request builds a JSON body with the app version, encrypts it with CryptoUtils,
 * signs it with RequestSigner and sends it through ApiClient, and the Retrofit callback maps the
 * reply to a single view callback. A busy flag lets only one request run at a time; it is set
 * before the call and cleared in both onResponse and onFailure. On success it posts an Event(404)
 * to EventBus and clears the stored user JSON.
 */
package com.drasatro.moji.view.off.email;

import android.text.TextUtils;

import app.support.ApiClient;
import app.support.RequestSigner;
import app.support.UserCache;
import app.util.AppPrefs;
import app.util.CryptoUtils;

import com.drasatro.moji.model.Event;
import com.drasatro.moji.model.ResultBean;
import com.drasatro.moji.model.User;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import mvp.base.BasePresenter2;
import offemail.OffEmailView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class UserOffEmailPresenter implements BasePresenter2 {
    /**
     * Read once from UserCache, and the activity reads its email directly for the prompt.
     */
    final User user;
    private final OffEmailView view;
    /**
     * Stays null when no user is cached.
     */
    private String email;
    private String reason;
    /**
     * True while a request is in flight, and both public methods return without doing anything
     * while it is set, so a tap during a request is dropped silently.
     */
    private boolean busy;

    UserOffEmailPresenter(OffEmailView view, String reason) {
        this.view = view;
        this.user = UserCache.getUser();
        this.reason = reason;
        if (user != null) {
            this.email = user.getEmail();
        }
        // Called before the constructor returns, so the view receives the presenter once user,
        // email and reason are already set.
        view.bindPresenter(this);
        start();
    }

    @Override
    public void start() {

    }


    /**
     * Asks the server to email a code, with a body that carries only the version fields.
     */
    public void requestVerifyCode() {
        if (busy) {
            return;
        }
        busy = true;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("versionNum", ApiClient.version);
        jsonObject.addProperty("versionGuid", "35B5012B7D5C910CD840A518CC4DA4CC");
        String encrypt = CryptoUtils.encrypt(jsonObject.toString());
        // The signature is built from the email, passed as both arguments.
        ApiClient.requestVerifyCode(
                encrypt,
                RequestSigner.signWithString(email, email),
                new Callback<ResultBean<String>>() {
                    @Override
                    public void onResponse(Call<ResultBean<String>> call,
                                                            Response<ResultBean<String>> response) {
                        ResultBean<String> body = response.body();
                        if (body != null) {
                            // A non-null body with isSuccess false shows the server's message,
                            // while a null body or a transport failure shows a fixed error text.
                            if (body.isSuccess()){
                                view.onVerifyCodeSent("获取验证码成功");
                            }else {
                                view.onRequestError(body.getMessage());
                            }
                        } else {
                            view.onRequestError("获取验证码失败");
                        }
                        // Cleared last on every path, so a new request is allowed once this one
                        // completes.
                        busy = false;
                    }

                    @Override
                    public void onFailure(Call<ResultBean<String>> call, Throwable t) {
                        view.onRequestError("获取验证码失败");
                        busy = false;
                    }
                }
        );
    }

    public void cancelAccount(String verifyCode, String password) {
        if (busy) {
            return;
        }
        // Validation failures return before busy is set, so they never block a later attempt; an
        // empty code goes to onRequestError and an empty password to onPasswordError.
        if (TextUtils.isEmpty(verifyCode)) {
            view.onRequestError("请先输入验证码");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            view.onPasswordError("密码不能为空");
            return;
        }
        busy = true;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("versionNum", ApiClient.version);
        jsonObject.addProperty("versionGuid", "35B5012B7D5C910CD840A518CC4DA4CC");
        // The reason passed to launch travels here, and Gson writes a null value as JSON null.
        jsonObject.addProperty("reason", reason);
        jsonObject.addProperty("code", verifyCode);
        jsonObject.addProperty("email", email);
        jsonObject.addProperty("password", password);
        String encrypt = CryptoUtils.encrypt(jsonObject.toString());
        // Unlike the code request, this one is signed with the user's guid instead of the email.
        ApiClient.requestAccountCancel(
                encrypt,
                RequestSigner.signWithString(user.getGuid(), user.getGuid()),
                new Callback<ResultBean<String>>() {
                    @Override
                    public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
                        ResultBean<String> body = response.body();
                        if (body != null) {
                            if (body.isSuccess()) {
                                // The view is told first, then the event is posted and the stored
                                // user cleared, all within this callback.
                                view.onUnregisterSuccess("注销成功");
                                EventBus.getDefault().post(new Event(404));
                                // Clear the stored user after the account is gone
                                AppPrefs.getInstance().setUserJson("");
                            } else {
                                view.onUnregisterError(body.getMessage());
                            }
                        } else {
                            view.onUnregisterError("注销失败");
                        }
                        busy = false;
                    }

                    @Override
                    public void onFailure(Call<ResultBean<String>> call, Throwable t) {
                        // Here busy is cleared before the view is notified, while onResponse
                        // clears it afterwards; either way it is false when the callback ends.
                        busy = false;
                        view.onUnregisterError("注销失败");
                    }
                }
        );

    }

}
