/*
 * Decides how a verification code is requested and checked for the account typed into the dialog,
 * and reports each outcome through ConfirmView. Phone numbers go first through a server check and
 * then through SMSSDK, whose asynchronous results arrive in the EventHandler built by start().
 * Email addresses use encrypted and signed ApiClient calls. The busy flag is shared by all of
 * these paths and blocks overlapping requests. The verified flag tells the dialog that a code has
 * been sent.
 */
package com.drasatro.moji.view.privacy.confirm;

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

import app.util.CryptoUtils;
import app.util.Validator;

import mvp.base.BasePresenter2;
import mvp.ConfirmView;

class ConfirmPresenter implements BasePresenter2 {
    /**
     * Built in start() during construction, so it is non-null by the time the dialog registers it.
     */
    EventHandler eventHandler;
    private final ConfirmView view;
    private final User user;
    /**
     * Set before any request goes out and cleared in every callback and SMS event; while it is
     * true, requestCode and verifyCode return without doing anything.
     */
    private boolean busy;
    /**
     * When true, the next SMS error shows the register-check failure message instead of the
     * cause-specific ones, and is then cleared.
     */
    private boolean resendRequested;

    /**
     * Becomes true after an email code is sent successfully or an SMS event reports success; the
     * dialog refuses confirmation until then.
     */
    boolean verified;

    ConfirmPresenter(ConfirmView view) {
        this.verified = false;
        this.view = view;
        this.view.setPresenter(this);

        // 加载用户信息
        this.user = UserCache.getUser();

        start();
    }

    /**
     * The phone path has two steps: the server must accept the number before SMSSDK is asked to
     * text a code.
     */
    private void sendVerificationCode(String
                                              phone) {

        this.busy = true;
        JsonObject object = new JsonObject();
        object.addProperty("versionNum", ApiClient.version);
        object.addProperty("versionGuid", "35B5012B7D5C910CD840A518CC4DA4CC");


        String encrString = CryptoUtils.encrypt(object.toString());
        // The phone number is passed as both signing inputs.
        String signure = RequestSigner.signWithString(phone, phone);

        ApiClient.preparePhoneCode(encrString, signure, new Callback<ResultBean<String>>() {
            @Override
            public void onFailure(Call<ResultBean<String>> call, Throwable t) {
                busy = false;
                view.showNotice(R.string.phone_not_register_error);
            }

            @Override
            public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
                ResultBean<String> body = response.body();

                if(body != null && body.isSuccess()) {
                    // Success here only asks SMSSDK to send the text; the outcome arrives later
                    // through eventHandler, which is what starts the countdown.
                    SMSSDK.getVerificationCode("+86", phone);
                } else {
                    view.showNotice(R.string.phone_not_register_error);
                }

                // busy is cleared as soon as the server replies, which can be before the SMS
                // result event arrives.
                busy = false;
            }
        });
    }

    public void verifyCode(String account, String code) {
        if (this.busy) {
            return;
        }

        if(!isValidAccount(account)) {
            view.showWarning(R.string.input_error_tip);
            return;
        }

        // Phone accounts are checked by SMSSDK, whose result comes back through eventHandler; that
        // handler clears busy and calls onVerified.
        if (Validator.isPhone(account)) {
            this.busy = true;
            SMSSDK.submitVerificationCode("86", account, code);
            return;
        }

        this.busy = true;

        JsonObject object = new JsonObject();
        object.addProperty("versionNum", ApiClient.version);
        object.addProperty("versionGuid", "35B5012B7D5C910CD840A518CC4DA4CC");
        object.addProperty("code", code);


        String encrString = CryptoUtils.encrypt(object.toString());
        // Email codes are signed with the account and the entered code as the two inputs.
        String signure = RequestSigner.signWithString(account, code);

        ApiClient.verifyEmailCode(encrString, signure, new Callback<ResultBean<String>>() {
            @Override
            public void onFailure(Call<ResultBean<String>> call, Throwable t) {
                busy = false;
                view.showFailure(R.string.check_verify_code_failure);
            }

            @Override
            public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
                ResultBean<String> body = response.body();


                try {
                    if(body != null && body.isSuccess()) {
                        view.onVerified(R.string.check_verify_code_success, 1);
                    } else {
                        view.showFailure(R.string.check_verify_code_failure);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.showFailure(R.string.check_verify_code_failure);
                }

                busy = false;
            }
        });
    }

    /**
     * Checks run in order: busy, an account bound to the user at all, format, then that the typed
     * account matches the cached phone or email ignoring case.
     */
    public void requestCode(final String account) {
        if (this.busy) {
            return;
        }

        // 手机号或邮箱为空，进行提示
        if (TextUtils.isEmpty(this.user.getPhone()) && TextUtils.isEmpty(this.user.getEmail())) {
            view.showNoAccountDialog();
            return;
        }

        // 账户信息非法，进行提示
        if(!isValidAccount(account)) {
            view.showWarning(R.string.input_error_tip);
            return;
        }

        // 手机号
        if (Validator.isPhone(account)) {
            // A valid phone number that differs from the cached one gets the no-account dialog,
            // not a format warning.
            if (!account.equalsIgnoreCase(this.user.getPhone())) {
                view.showNoAccountDialog();
                return;
            }

            sendVerificationCode(account);
            return;
        }

        // 邮箱
        if (!account.equalsIgnoreCase(this.user.getEmail())) {
            view.showNoAccountDialog();
            return;
        }

        // Only the email path sets busy here; the phone path sets it inside sendVerificationCode.
        this.busy = true;

        JsonObject object = new JsonObject();
        object.addProperty("versionNum", ApiClient.version);
        object.addProperty("versionGuid", "35B5012B7D5C910CD840A518CC4DA4CC");

        String encrString = CryptoUtils.encrypt(object.toString());
        String signure = RequestSigner.signWithString(account, account);

        ApiClient.sendEmailCode(encrString, signure, new Callback<ResultBean<String>>() {
            @Override
            public void onFailure(Call<ResultBean<String>> call, Throwable t) {
                busy = false;
                view.showInfo(R.string.get_verify_code_failure);
            }

            @Override
            public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
                ResultBean<String> body = response.body();

                try {
                    if(body != null && body.isSuccess()) {
                        verified = true;
                        view.startCountdown(R.string.get_verify_code_success);
                    } else {
                        // If the body is null, this call throws, and the catch below shows the
                        // generic failure instead.
                        view.showMessage(body.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.showInfo(R.string.get_verify_code_failure);
                }

                busy = false;
            }
        });
    }

    /**
     * An account is accepted if it passes either format check.
     */
    private boolean isValidAccount(String acc) {
        return Validator.isEmail(acc) || Validator.isPhone(acc);
    }

    @Override
    public void start() {
        this.eventHandler = new EventHandler() {
            private void handleEvent(Object obj, int result, int event) {
                // Every SMS event, success or error, releases the busy lock.
                busy = false;

                if (obj instanceof Throwable) {
                    String desc = ((Throwable) obj).getMessage();

                    // The checks run in priority order: resendRequested wins over the "462" and
                    // "477" message matches, and anything else shows the generic failure.
                    if (resendRequested) {
                        view.showError(R.string.register_check_verify_code_failure);
                    } else if (desc != null && desc.contains("462")) {
                        view.showError(R.string.get_code_minute_override);
                    } else if (desc != null && desc.contains("477")) {
                        view.showError(R.string.get_code_day_override);
                    } else {
                        view.showError(R.string.get_verify_code_failure);
                    }

                    resendRequested = false;
                    return;
                }

                // Only result -1 is handled. With it, event 3 completes verification and event 2
                // starts the resend countdown; all other combinations are ignored.
                if (result == -1) {
                    if (event == 3) {
                        verified = true;
                        view.onVerified(R.string.check_verify_code_success, 2);
                    } else if (event == 2) {
                        verified = true;
                        view.startCountdown(R.string.register_verify_code_success);
                    }
                }
            }

            @Override
            public void afterEvent(int event, int result, Object obj) {
                // SMS callbacks arrive off the main thread
                ApiClient.runOnMain
                        (() ->
                                this.handleEvent(obj, result, event));
            }
        };
    }
}
