/*
 * Runs the phone-binding flow in two stages. verifyPhoneCode checks the input, saves the phone,
 * code and password, and submits the code to SMSSDK. The SDK's answer arrives in eventHandler,
 * which on a confirmed code calls registerPhone with the saved values. registerPhone sends the
 * encrypted, signed bind request to the server and, on success, stores the phone on the cached
 * user. The same handler also reports code-request results and maps SDK errors to messages. busy
 * marks a submit or bind in progress and is cleared when either fails or the server answers.
 */
package com.drasatro.moji.view.bind.phone;

import android.text.TextUtils;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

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
import bindphone.IBindPhoneView;

class BindPhonePresenter implements BasePresenter2 {

    private final IBindPhoneView view;
    private final User user;
    /**
     * Kept between verifyPhoneCode and the SDK callback, which passes it on to registerPhone.
     */
    private String password;
    private String verifyCode;
    private boolean inFlight;
    private boolean busy;
    /**
     * Written by the activity on every code-request tap; verifyPhoneCode and registerPhone require
     * the submitted number to match it.
     */
    String phone;
    boolean needPwd;
    EventHandler eventHandler;

    BindPhonePresenter(IBindPhoneView view) {
        this.view = view;
        user = UserCache.getUser();
        this.view.attachPresenter(this);
        start();
    }


    @Override
    public void start() {
        password = "";
        // Built here, so it exists as soon as the constructor returns and the activity can
        // register it.
        eventHandler =new EventHandler() {
            // Called from afterEvent through ApiClient.runOnMain. A Throwable result takes the
            // error branch. A completed submit continues with registerPhone using the saved
            // fields, so the server bind starts only after SMSSDK accepts the code. A completed
            // code request starts the view's countdown.
            private void handleEvent(Object data, int result, int event) {
                inFlight = false;
                if (data instanceof Throwable) {
                    Throwable throwable = (Throwable) data;
                    String message = throwable.getMessage();
                    // busy is true only after verifyPhoneCode or registerPhone, so a failed code
                    // submission gets the generic bind error. A failed code request, with busy
                    // false, is matched against the codes in the SDK's message and otherwise shows
                    // that message as is.
                    if (busy) {
                        view.showWarnRes(R.string.bind_phone_error);
                    }else if (message != null && message.contains("462")){
                        view.showWarnRes(R.string.error_phone_not_reckoned);
                    }else if (message != null && message.contains("477")) {
                        view.showWarnRes(R.string.error_phone_exist);
                    } else {
                        view.showInfoText(message);
                    }
                    // Clearing busy lets the user resubmit after an SDK error.
                    busy = false;
                }else if (result == SMSSDK.RESULT_COMPLETE) {
                    //回调完成
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        //提交验证码成功
                        registerPhone(phone,verifyCode,password);
                    } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                        //获取验证码成功
                        view.onCodeSent(R.string.bind_phone_sent);
                    }
                }
            }
            @Override
            public void afterEvent(int event, int result, Object data) {
                // The SDK callback is handed to ApiClient.runOnMain instead of updating the view
                // directly.
                ApiClient.runOnMain(() -> handleEvent(data, result, event));
            }
        };
    }


    /**
     * 绑定手机号
     */
    public void registerPhone(String phone, String verifyCode, String password) {
        if (inFlight) {
            return;
        }

        // 验证数据

        if (TextUtils.isEmpty(phone)) {
            view.showWarnRes(R.string.bind_phone_empty);
            return;
        }

        // When called from the SDK callback, the arguments are the stored fields, so this match
        // holds once verifyPhoneCode has set them.
        if (!phone.equals(this.phone)) {
            view.showWarnRes(R.string.bind_phone_empty_not_equal);
            return;
        }

        if (TextUtils.isEmpty(verifyCode)) {
            view.showErrorRes(R.string.bind_phone_input_code);
            return;
        }


        busy = true;
        // 构建请求的内容体
        JsonObject data = new JsonObject();
        data.addProperty("versionNum", ApiClient.version);
        // The 4 matches the one passed to signWithInt below. Unlike the email bind, no
        // verification code is sent, since SMSSDK has already checked it.
        data.addProperty("type", 4);
        data.addProperty("versionGuid", "YOUR_VERSION_GUID");
        JsonObject json = new JsonObject();
        json.addProperty("phone", phone);
        json.addProperty("password", CryptoUtils.encrypt(password));
        data.add("phoneRegisterQuery", json);

        String decodeData = CryptoUtils.encrypt(data.toString());

        String signature = RequestSigner.signWithInt(this.user.getGuid(),
                4);


        ApiClient.requestRegister(decodeData, signature,new Callback<ResultBean<String>>() {

            @Override
            public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
                ResultBean<String> bean = response.body();
                if(bean !=null){
                    if(bean.isSuccess()){
                        // The phone saved is the presenter's field, which equals the argument
                        // after the match check; the user is persisted before the view finishes.
                        user.setPhone(BindPhonePresenter.this.phone);
                        AppPrefs.getInstance().saveUser(user);
                        view.onRegisterSuccess(R.string.bind_phone_success);
                    }else {
                        view.showInfoText(bean.getMessage());
                    }
                }else {
                    view.showWarnRes(R.string.bind_phone_fail);
                }
                busy = false;
            }

            @Override
            public void onFailure(Call<ResultBean<String>> call, Throwable t) {
                busy = false;
                view.showWarnRes(R.string.bind_phone_fail);
            }
        });


    }

    /**
     * 校验验证码
     */

    public void verifyPhoneCode(String phone, String verifyCode, String password) {
        if (inFlight) {
            return;
        }

        if (TextUtils.isEmpty(this.phone)) {
            view.showWarnRes(R.string.bind_phone_empty);
            return;
        }

        // Example: with this.phone set to 13800000000 by the code tap, submitting 13800000001
        // fails the equality check with bind_phone_empty_not_equal, as long as it passes the
        // format check.
        if(!Validator.isValidPhone(phone)){
            view.showWarnRes(R.string.vaild_cn_phone);
            return;
        }
        if (!phone.equals(this.phone)) {
            view.showWarnRes(R.string.bind_phone_empty_not_equal);
            return;
        }

        if (TextUtils.isEmpty(verifyCode)) {
            view.showWarnRes(R.string.bind_phone_input_code);
            return;
        }

        if(TextUtils.isEmpty(this.phone)){
            view.showWarnRes(R.string.bind_phone_send_nophone);
            return;
        }
        if (needPwd&&TextUtils.isEmpty(password)) {
            view.showInfoRes(R.string.input_password);
            return;
        }


        // Marks the submit as in progress, so an SDK error in this window gets the generic
        // message.
        busy = true;

        this.phone = phone;
        this.password = password;
        this.verifyCode = verifyCode;

        // The result arrives later in eventHandler; nothing goes to the server until SMSSDK
        // reports success.
        SMSSDK.submitVerificationCode("86", phone, verifyCode);

    }
}
