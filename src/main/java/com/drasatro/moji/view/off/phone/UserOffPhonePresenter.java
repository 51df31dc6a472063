/*
 * Runs SMS-confirmed account cancellation in two stages. submitVerifyCode stores the code and
 * password and asks the SMS SDK to check the code; the EventHandler built in start hears the SDK's
 * answer on the main thread and, when event 3 completes, calls cancelAccount, which sends the
 * encrypted, signed request to the server. The same handler reports code-send results and maps SDK
 * errors to string resources. The submitting flag tells the handler whether an error came from
 * checking a code or from sending one.
 */
package com.drasatro.moji.view.off.phone;

import android.text.TextUtils;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import app.support.ApiClient;
import app.support.RequestSigner;
import app.support.UserCache;
import app.util.AppPrefs;
import app.util.CryptoUtils;

import com.drasatro.moji.R;
import com.drasatro.moji.model.Event;
import com.drasatro.moji.model.ResultBean;
import com.drasatro.moji.model.User;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

import mvp.base.BasePresenter2;
import offphone.OffPhoneView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class UserOffPhonePresenter implements BasePresenter2 {
    final User user;
    /**
     * Taken from the cached user, and the activity checks that it has 11 digits before it asks for
     * a resend.
     */
    String phone;
    private final OffPhoneView view;
    private String reason;
    /**
     * Built in start and registered with SMSSDK by the activity, and it must stay the same object
     * so that unregistering matches the registration.
     */
    EventHandler eventHandler;
    /**
     * Kept from submitVerifyCode so the SDK callback can pass the code and password on to
     * cancelAccount.
     */
    private String verifyCode;
    private String password;
    /**
     * True from a code submission until the server replies or the SDK reports an error.
     */
    private boolean submitting;
    private boolean busy;

    UserOffPhonePresenter(OffPhoneView view, String reason) {
        this.view = view;
        this.user = UserCache.getUser();
        // The view gets the presenter before phone, reason and eventHandler are set.
        view.bindPresenter(this);
        if (user != null) {
            this.phone = user.getPhone();
        }
        this.reason = reason;
        // start has to run here because the activity reads eventHandler right after construction.
        start();
    }

    @Override
    public void start() {
        password = "";
        eventHandler = new EventHandler() {
            public void afterEvent(final int event, final int result, final Object data) {
                // SMS SDK callbacks arrive off the main thread
                ApiClient.runOnMain(() -> {
                    // Every SDK answer, success or error, clears busy.
                    busy = false;
                    // The SDK reports errors as a Throwable in data: while a code is being checked
                    // any error counts as a failed check, and otherwise the message text picks
                    // which send-error resource to show.
                    if (data instanceof Throwable) {
                        String message = ((Throwable) data).getMessage();
                        if (submitting) {
                            view.onVerifyError(R.string.app_verification_failed);
                        } else if (message != null && message.contains("462")) {
                            view.onVerifyError(R.string.app_send_verify_code_per_min);
                        } else if (message != null && message.contains("477")) {
                            view.onVerifyError(R.string.app_send_verify_code_sensitive);
                        } else {
                            view.onVerifyError(R.string.app_send_verify_code_failed);
                        }
                        // Reset so the next error counts as a send error until another code is
                        // submitted.
                        submitting = false;
                    } else {
                        // An answer that carries no Throwable but has a result other than
                        // RESULT_COMPLETE is ignored.
                        if (result == SMSSDK.RESULT_COMPLETE) {
                            // Event 3: the submitted code was accepted, so send the cancellation request
                            if (event == 3) {
                                cancelAccount(verifyCode, password);
                            } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                                // A completed code request starts the activity's countdown.
                                view.onCodeSent(R.string.app_send_verify_code_successfully);
                            }
                        }
                    }
                });
            }
        };
    }

    /**
     * Checks the inputs before calling the SDK, and an empty code goes through onVerifyError,
     * which also enables the resend label again.
     */
    public void submitVerifyCode(String code, String pwd) {
        if (busy) {
            return;
        }
        if (TextUtils.isEmpty(code)) {
            view.onVerifyError(R.string.app_verify_code_empty);
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            view.onPasswordError(R.string.app_pwd_empty);
            return;
        }
        this.submitting = true;
        this.password = pwd;
        this.verifyCode = code;
        // The answer arrives later in eventHandler, which then calls cancelAccount with the stored
        // code and password.
        SMSSDK.submitVerificationCode("86", phone, code);
    }


    /**
     * Repeats the input checks because it is public; an empty code here goes to onCodeEmpty
     * instead of onVerifyError.
     */
    public void cancelAccount(String verifyCode, String password) {
        if (busy) {
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            view.onCodeEmpty(R.string.app_verify_code_empty);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            view.onPasswordError(R.string.app_pwd_empty);
            return;
        }
        this.submitting = true;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("versionNum", ApiClient.version);
        jsonObject.addProperty("versionGuid", "35B5012B7D5C910CD840A518CC4DA4CC");
        jsonObject.addProperty("reason", reason);
        jsonObject.addProperty("code", verifyCode);
        jsonObject.addProperty("phone", phone);
        jsonObject.addProperty("password", password);
        String encrypt = CryptoUtils.encrypt(jsonObject.toString());
        // Signed with the user's guid, passed as both arguments.
        ApiClient.requestAccountCancel(
                encrypt,
                RequestSigner.signWithString(user.getGuid(), user.getGuid()),
                new Callback<ResultBean<String>>() {
                    @Override
                    public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
                        ResultBean<String> body = response.body();
                        if (body != null) {
                            if (body.isSuccess()) {
                                // Here the event is posted before the view finishes, the reverse
                                // of the order in the email presenter.
                                EventBus.getDefault().post(new Event(404));
                                view.onUnregisterSuccess("注销成功");
                                // Clear the stored user after the account is gone
                                AppPrefs.getInstance().setUserJson("");

                            } else {
                                view.onUnregisterError(body.getMessage());
                            }
                        } else {
                            view.onUnregisterError("注销失败");
                        }
                        // Cleared on every server reply, so a later SDK error counts as a send
                        // error.
                        submitting = false;
                    }

                    @Override
                    public void onFailure(Call<ResultBean<String>> call, Throwable t) {
                        submitting = false;
                        view.onUnregisterError("注销失败");
                    }
                }
        );
    }

}
