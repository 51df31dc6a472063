/*
 * Drives code request and code verification for ForgetActivity along two routes chosen by account
 * format. Phone numbers go through a server registration check and then the SMS SDK; emails go
 * through the app's own send and verify endpoints. The verified flag is set once a code has been
 * sent by either route, and it gates the activity's next button. The SMS route reports
 * asynchronously through eventHandler, which start creates and the activity registers with SMSSDK.
 * A successful check calls onResetReady with reset type 1 for email and 2 for phone.
 */
package com.drasatro.moji.view.forget;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.drasatro.moji.R;
import com.drasatro.moji.model.ResultBean;
import com.google.gson.JsonObject;

import mvp.base.BasePresenter2;
import account.ForgetView;

import app.support.ApiClient;
import app.support.RequestSigner;

import app.util.CryptoUtils;
import app.util.Validator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ForgetPresenterImpl implements BasePresenter2 {

    private final ForgetView view;
    /**
     * Created by start inside the constructor, so it is non-null by the time the activity
     * registers it.
     */
    EventHandler eventHandler;
    /**
     * Never reset to false here, so after one successful send the next step stays enabled for the
     * life of the presenter.
     */
    boolean verified = false;
    private boolean awaitingCodeCheck;


    ForgetPresenterImpl(ForgetView view) {
        this.view = view;
        view.setPresenter(this);
        start();
    }

    /**
     * Rejects anything that is neither an email nor a phone number. Phone is checked first, so a
     * string matching both formats takes the SMS route. For email, the request body holds only the
     * common params, and the address travels through the signature arguments.
     */
    public void requestCode(String cellphone) {
        if (!isValidAccount(cellphone)) {
            view.showInvalidAccount(R.string.input_error_tip);
            return;
        }
        if (Validator.isPhone(cellphone)) {
            requestSmsCode(cellphone);
        } else {
            // 邮箱
            ApiClient.sendEmailCode(CryptoUtils.encrypt(ApiClient.buildCommonParams().toString()),
                    RequestSigner.signWithString(cellphone, cellphone), new Callback<ResultBean<String>>() {
                        @Override
                        public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
                            ResultBean<String> body = response.body();
                            try {
                                // On success, verified is set before startCountdown so the next
                                // tap on the next button can proceed.
                                if (body != null && body.isSuccess()) {
                                    verified = true;
                                    view.startCountdown(R.string.get_verify_code_success);
                                } else {
                                    view.showMessage(body.getMessage());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                view.showRequestError(R.string.get_verify_code_failure);
                            }
                        }

                        @Override
                        public void onFailure(Call<ResultBean<String>> call, Throwable t) {
                            view.showRequestError(R.string.get_verify_code_failure);
                        }
                    });
        }
    }

    /**
     * The SMS code is requested only after the server confirms the number belongs to an account. A
     * rejected check and a failed call show the same not-registered message. The result of
     * getVerificationCode arrives later through eventHandler.
     */
    public void requestSmsCode(String cellphone) {
        ApiClient.checkPhoneAccount(CryptoUtils.encrypt(ApiClient.buildCommonParams().toString())
                , RequestSigner.signWithString(cellphone, cellphone), new Callback<ResultBean<String>>() {
                    @Override
                    public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
                        ResultBean<String> body = response.body();
                        if (body != null && body.isSuccess()) {
                            SMSSDK.getVerificationCode("+86", cellphone);
                        } else {
                            view.showSendCodeError(R.string.phone_not_register_error);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultBean<String>> call, Throwable t) {
                        view.showSendCodeError(R.string.phone_not_register_error);
                    }
                });
    }

    public void verifyCode(String account, String verifyCode) {
        if (!isValidAccount(account)) {
            view.showInvalidAccount(R.string.input_error_tip);
            return;
        }
        // Phone codes are checked by the SMS SDK, whose result also arrives through eventHandler;
        // email codes are checked by the server in the branch below.
        if (Validator.isPhone(account)) {
            SMSSDK.submitVerificationCode("86", account, verifyCode);
        } else {
            JsonObject params = ApiClient.buildCommonParams();
            params.addProperty("code", verifyCode);
            ApiClient.verifyEmailCode(CryptoUtils.encrypt(params.toString())
                    , RequestSigner.signWithString(account, verifyCode), new Callback<ResultBean<String>>() {
                        @Override
                        public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
                            ResultBean<String> body = response.body();
                            try {
                                if (body != null && body.isSuccess()) {
                                    view.onResetReady(R.string.check_verify_code_success, 1);
                                } else {
                                    view.showVerifyError(R.string.check_verify_code_failure);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                view.showVerifyError(R.string.check_verify_code_failure);
                            }
                        }

                        @Override
                        public void onFailure(Call<ResultBean<String>> call, Throwable t) {
                            view.showVerifyError(R.string.check_verify_code_failure);
                        }
                    });
        }
    }

    private boolean isValidAccount(String account) {
        return Validator.isEmail(account) || Validator.isPhone(account);
    }

    @Override
    public void start() {
        // afterEvent hands each event to ApiClient.runOnMain before handleEvent touches the view.
        eventHandler = new EventHandler() {
            private void handleEvent(Object data, int result, int event) {
                // An error payload is turned into a message: error messages containing 462 or 477
                // each get their own resource, and anything else gets the generic failure.
                if (data instanceof Throwable) {
                    Throwable throwable = (Throwable) data;
                    String msg = throwable.getMessage();
                    if (awaitingCodeCheck) {
                        view.showEventError(R.string.check_verify_code_failure);
                    } else if (msg != null && msg.contains("462")) {
                        view.showEventError(R.string.get_code_minute_override);
                    } else if (msg != null && msg.contains("477")) {
                        view.showEventError(R.string.get_code_day_override);
                    } else {
                        view.showEventError(R.string.get_verify_code_failure);
                    }
                    awaitingCodeCheck = false;
                } else if (result == SMSSDK.RESULT_COMPLETE) {
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        view.onResetReady(R.string.check_verify_code_success, 2);
                    } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                        verified = true;
                        view.startCountdown(R.string.get_verify_code_success);
                    }
                }
            }

            @Override
            public void afterEvent(final int event, final int result, final Object data) {
                ApiClient.runOnMain(() -> handleEvent(data, result, event));
            }
        };
    }
}
