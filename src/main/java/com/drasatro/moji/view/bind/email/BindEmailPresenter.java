/*
 * Drives the email-binding flow behind IBindEmailView. sendEmailCode validates the address, sends
 * an encrypted and signed request, and on success remembers the address. register then accepts
 * only that same address, together with a code and, when needPwd is set, a password; on success it
 * stores the email on the cached user. One busy flag stops either method from starting a request
 * while another is pending, and both network callbacks clear it.
 */
package com.drasatro.moji.view.bind.email;

import android.text.TextUtils;

import com.drasatro.moji.R;
import com.drasatro.moji.model.ResultBean;
import com.drasatro.moji.model.User;
import com.google.gson.JsonObject;

import app.support.ApiClient;
import app.support.RequestSigner;
import app.support.UserCache;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.util.AppPrefs;
import app.util.CryptoUtils;
import app.util.Validator;

import mvp.base.BasePresenter2;
import bindemail.IBindEmailView;

class BindEmailPresenter implements BasePresenter2 {

    private final IBindEmailView view;
    /**
     * The current user, read once from UserCache at construction. Its guid signs each request, and
     * its email is updated after a successful bind.
     */
    private final User user;
    /**
     * The address the last code was successfully sent to. It stays empty until then, which makes
     * register ask for a code first.
     */
    private String email;
    private boolean busy;
    /**
     * Set by the activity right after construction; when true, an empty password blocks register.
     */
    boolean needPwd;

    BindEmailPresenter(IBindEmailView view) {
        this.view = view;
        user = UserCache.getUser();
        this.view.attachPresenter(this);
        start();
    }

    @Override
    public void start() {
    }


    public void sendEmailCode(String email) {
        if (busy) {
            return;
        }

        // The order of checks decides the message: an empty field gets the empty warning before
        // the format check runs.
        if (TextUtils.isEmpty(email)) {
            view.showWarnRes(R.string.bind_email_empty);
            return;
        }

        if (!Validator.isValidEmail(email)) {
            view.showWarnRes(R.string.bind_email_vaild);
            return;
        }

        // Set before the call, so a second tap while the request is pending returns at the top.
        busy = true;
        JsonObject data = new JsonObject();
        data.addProperty("versionNum", ApiClient.version);
        data.addProperty("versionGuid", "YOUR_VERSION_GUID");
        data.addProperty("email", email);

        // The whole JSON payload is encrypted into a single string before it is sent.
        String decodeData = CryptoUtils.encrypt(data.toString());

        String signature = RequestSigner.signWithString(user.getGuid(), user.getGuid());

        ApiClient.requestSendEmailCode(decodeData, signature, new Callback<ResultBean<String>>() {
            @Override
            public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
                ResultBean<String> bean = response.body();
                if(bean!=null){
                    if(bean.isSuccess()){
                        // Stored only on success, so a failed send leaves any earlier address in
                        // place for register's match check.
                        BindEmailPresenter.this.email = email;
                        view.onCodeSent(R.string.bind_email_sent);
                    }else {
                        view.showErrorText(bean.getMessage());
                    }
                }else {
                    // A response with no body, as Retrofit returns for a non-2xx status, is
                    // treated as a failed send.
                    view.showErrorRes(R.string.bind_email_code_error);
                }
                busy= false;
            }

            @Override
            public void onFailure(Call<ResultBean<String>> call, Throwable t) {
                view.showErrorRes(R.string.bind_email_code_error);
                busy= false;
            }
        });

    }

    public void register(String email,String verifyCode,String password){
        /**
         * 绑定邮箱
         */
        if (busy) {
            return;
        }
        if (TextUtils.isEmpty(this.email)) {
            view.showWarnRes(R.string.plz_get_virfy_code);
            return;
        }

        if (TextUtils.isEmpty(email)) {
            view.showWarnRes(R.string.bind_email_empty);
            return;
        }

        if (!email.equals(this.email)) {
            view.showWarnRes(R.string.bind_email_error);
            return;
        }


        if (TextUtils.isEmpty(verifyCode)) {
            view.showErrorRes(R.string.bind_phone_input_code);
            return;
        }

        if(needPwd&&TextUtils.isEmpty(password)){
            view.showInfoRes(R.string.input_password);
            return;
        }

        busy = true;

        JsonObject data = new JsonObject();
        data.addProperty("versionNum", ApiClient.version);
        data.addProperty("versionGuid", "YOUR_VERSION_GUID");
        // The same 1 is passed to signWithInt below. The nested emailRegisterQuery carries the
        // email and the separately encrypted password, and the outer payload is then encrypted
        // again as a whole.
        data.addProperty("type", 1);
        data.addProperty("code", verifyCode);
        JsonObject json = new JsonObject();
        json.addProperty("email", email);
        json.addProperty("password", CryptoUtils.encrypt(password));
        data.add("emailRegisterQuery", json);

        String decodeData = CryptoUtils.encrypt(data.toString());

        String signature = RequestSigner.signWithInt(this.user.getGuid(),
                1);


        ApiClient.requestRegister(decodeData, signature,new Callback<ResultBean<String>>() {
                    @Override
                    public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
                        ResultBean<String> bean = response.body();
                        if(bean!=null){
                            if(bean.isSuccess()){
                                // The view is told first; then the cached user gets the new email
                                // and is persisted through AppPrefs.
                                view.onRegisterSuccess(R.string.message_change_success);
                                user.setEmail(email);
                                AppPrefs.getInstance().saveUser(user);
                            }else {
                                view.showInfoText(bean.getMessage());
                            }
                        }else {
                            view.showWarnRes(R.string.bind_email_fail);
                        }

                        busy = false;
                    }

                    @Override
                    public void onFailure(Call<ResultBean<String>> call, Throwable t) {
                        // busy is cleared on transport failure too, so the user can retry.
                        busy = false;
                        view.showWarnRes(R.string.bind_email_fail);
                    }
                });

    }
}
