/*
 * Drives account registration for the register screen. It turns form input into encrypted sign-up
 * requests and reports each outcome through the RegisterView callbacks. All four account types
 * share buildRegisterParams, which merges the common request fields with a type-specific query
 * object from addRegisterQuery; the payload is then AES-encrypted and posted. Phone sign-up has
 * two stages. verifyPhoneCode saves the phone, password and code in fields and submits the code to
 * SMSSDK. The handler built in start later reads those fields and calls registerByPhone once the
 * code is accepted. The verifying flag is shared between these stages so that errors during code
 * submission get their own hint.
 */
package com.drasatro.moji.view.register;

import android.text.TextUtils;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.drasatro.moji.R;
import com.drasatro.moji.app.MoJiApplication;
import com.drasatro.moji.model.ResultBean;
import com.drasatro.moji.model.User;
import com.drasatro.moji.model.WXUserInfo;
import com.google.gson.JsonObject;
import com.haibin.verify.Verify;

import contract.RegisterView;
import mvp.base.BasePresenter2;
import app.support.ApiClient;
import app.support.JsonUtils;
import app.support.RequestSigner;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.util.AesCrypto;
import app.util.AppPrefs;
import app.util.CryptoUtils;
import app.util.DeviceUtils;
import app.util.Validator;

class RegisterPresenter implements BasePresenter2 {

    private final RegisterView view;
    /**
     * Set when a code is submitted and cleared only when the SMS handler receives an error.
     */
    private boolean verifying;
    /**
     * Phone number saved by verifyPhoneCode and read back by the SMS handler when it calls
     * registerByPhone.
     */
    String phone;
    private String password;
    /**
     * Created in start; its callbacks route SMSSDK results back into this presenter.
     */
    EventHandler eventHandler;
    boolean started = false;
    private String code;

    /**
     * Registers with the view and builds the SMS handler straight away, so eventHandler is
     * non-null as soon as the presenter exists.
     */
    RegisterPresenter(RegisterView view) {
        this.view = view;
        view.setPresenter(this);
        start();
    }

    /**
     * Builds the plaintext JSON body shared by every registration path: the common params from
     * ApiClient, fixed values (sex 0, isCheckVersion 1), the device manufacturer, values from
     * Verify computed on the application instance, and the type-specific query. A null or empty
     * nickname falls back to the default nickname, so a blank WeChat nickname still sends one.
     * Callers encrypt the returned string.
     */
    private String buildRegisterParams(String nickname, String account, String password, String qqOpenId, String wxUnionId, int type) {
        JsonObject jsonObject = ApiClient.buildCommonParams();
        jsonObject.addProperty("nickname", TextUtils.isEmpty(nickname) ? "小墨" : nickname);
        jsonObject.addProperty("type", type);
        jsonObject.addProperty("sex", 0);
        jsonObject.addProperty("phoneModel", DeviceUtils.getManufacturerName());
        jsonObject.addProperty("isCheckVersion", 1);
        // hash and at both receive the same Verify.d value.
        jsonObject.addProperty("hash", Verify.d(MoJiApplication.getInstance()));
        jsonObject.addProperty("at", Verify.d(MoJiApplication.getInstance()));
        jsonObject.addProperty("md5", Verify.a(MoJiApplication.getInstance()));
        jsonObject.addProperty("sha1", Verify.b(MoJiApplication.getInstance()));
        jsonObject.addProperty("sign", Verify.c(MoJiApplication.getInstance()));
        // Runs last because it nests the query object inside the same JsonObject that already
        // holds the common fields.
        addRegisterQuery(jsonObject, account, password, qqOpenId, wxUnionId, type);
        return jsonObject.toString();
    }

    /**
     * Posts a type 4 phone registration. The password is encrypted by CryptoUtils inside the body,
     * and the whole body is then encrypted by AesCrypto. Only the SMS handler calls this, after
     * the code has been accepted.
     */
    private void registerByPhone(String phone, String password, String code) {
        // The signature covers the phone and type 4, so it must agree with the type inside the
        // body.
        ApiClient.postRegister(AesCrypto.encrypt(buildRegisterParams("小墨", phone, CryptoUtils.encrypt(password), null, null, 4)),
                RequestSigner.signWithInt(phone, 4), ApiClient.versionHeader, new Callback<ResultBean<String>>() {
                    @Override
                    public void onFailure(Call<ResultBean<String>> call, Throwable t) {
                        view.onRegisterFailed(R.string.hint_register_failure);
                        view.hideProgress();
                    }

                    @Override
                    public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
                        // Retrofit gives a null body for non-2xx responses, and that case is
                        // reported as a registration failure.
                        ResultBean<String> result = response.body();
                        if (result != null) {
                            if (result.isSuccess()) {
                                // The result is CryptoUtils-encrypted user JSON, decrypted before
                                // it is mapped to User.
                                User user = JsonUtils.fromJsonClass(CryptoUtils.decrypt(result.getResult()), User.class);
                                view.onRegisterSuccess(R.string.hint_register_success, user);
                            } else {
                                view.onRegisterError(result.getMessage());
                            }
                        } else {
                            view.onRegisterFailed(R.string.hint_register_failure);
                        }
                        // Runs on every response path, after the view has been told the outcome.
                        view.hideProgress();
                    }
                });
    }

    // type: 1 email, 2 WeChat, 3 QQ, 4 phone
    private void addRegisterQuery(JsonObject commonObject, String account, String password, String qqOpenId, String wxUnionId, int type) {
        JsonObject result = new JsonObject();
        switch (type) {
            case 1:
                result.addProperty("email", account);
                result.addProperty("password", password);
                commonObject.add("emailRegisterQuery", result);
                break;
            case 2:
                result.addProperty("wxUnionId", wxUnionId);
                commonObject.add("wxRegisterQuery", result);
                break;
            case 3:
                // Only the QQ query carries versionType, always 1.
                result.addProperty("versionType", 1);
                result.addProperty("qqOpenId", qqOpenId);
                commonObject.add("qqRegisterQuery", result);
                break;
            case 4:
                result.addProperty("phone", account);
                result.addProperty("password", password);
                commonObject.add("phoneRegisterQuery", result);
                break;
        }
    }

    /**
     * True only when both values are non-empty; the phone format is not checked.
     */
    public boolean isCredentialsFilled(String phone, String password) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        return !TextUtils.isEmpty(password);
    }

    /**
     * Checks in order: phone non-empty, phone accepted by Validator, code non-empty, password
     * non-empty. The first failing check returns false.
     */
    public boolean isPhoneFormValid(String phoneNumber, String password, String verificationCode) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }

        if (!Validator.isPhoneNumber(phoneNumber)) {
            return false;
        }

        if (TextUtils.isEmpty(verificationCode)) {
            return false;
        }
        return !TextUtils.isEmpty(password);
    }

    /**
     * Asks the backend first and has SMSSDK send an SMS only when the reply has status 12. The
     * body holds only the common params; the phone travels in the signature. Whether the SMS went
     * out is reported later by the SMS handler as EVENT_GET_VERIFICATION_CODE.
     */
    public void sendVerificationCode(final String phoneNumber) {
        JsonObject jsonObject = ApiClient.buildCommonParams();
        final String content = CryptoUtils.encrypt(jsonObject.toString());
        ApiClient.requestVerifyCode(content, RequestSigner.signWithString(phoneNumber, phoneNumber), new Callback<ResultBean<String>>() {
            @Override
            public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
                ResultBean<String> result = response.body();
                if (result == null) {
                    view.onSendCodeFailed(R.string.hint_system_error);
                } else if (result.getStatus() == 12) {
                    // The outcome of this call arrives asynchronously through eventHandler, not
                    // here.
                    SMSSDK.getVerificationCode("+86", phoneNumber);
                } else {
                    // Every other status is shown as account-not-exist.
                    view.onSendCodeFailed(R.string.hint_account_not_exist);
                }
            }

            @Override
            public void onFailure(Call<ResultBean<String>> call, Throwable t) {
                view.onSendCodeFailed(R.string.hint_system_error);
            }
        });
    }

    /**
     * Rejects strings that are neither email nor phone. Email accounts pass the check but start no
     * request, so only phone numbers get a code.
     */
    public void requestCode(String account) {
        if (!isValidAccount(account)) {
            view.showPhoneError(R.string.hint_account_type_wrong);
            return;
        }
        if (Validator.isPhoneNumber(account)) {
            sendVerificationCode(account);
        }
    }

    /**
     * Checks that email and password are non-empty (no format check), shows progress, and posts a
     * type 1 registration. On a network failure this path shows the system-error hint.
     */
    public void registerByEmail(String emailAddress, String password) {
        if (TextUtils.isEmpty(emailAddress)) {
            view.onRegisterFailed(R.string.hint_email_address_empty);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            view.onRegisterFailed(R.string.hint_password_empty);
            return;
        }
        view.showProgress();
        ApiClient.postRegister(AesCrypto.encrypt(buildRegisterParams("小墨", emailAddress, CryptoUtils.encrypt(password), null, null, 1)),
                RequestSigner.signWithInt(emailAddress, 1), ApiClient.versionHeader, new Callback<ResultBean<String>>() {
                    @Override
                    public void onFailure(Call<ResultBean<String>> call, Throwable t) {
                        view.hideProgress();
                        view.onRegisterFailed(R.string.hint_system_error);
                    }

                    @Override
                    public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
                        ResultBean<String> result = response.body();
                        if (result != null) {
                            if (result.isSuccess()) {
                                User user = JsonUtils.fromJsonClass(CryptoUtils.decrypt(result.getResult()), User.class);
                                view.onRegisterSuccess(R.string.hint_register_success, user);
                            } else {
                                view.onRegisterError(result.getMessage());
                            }
                        } else {
                            view.onRegisterFailed(R.string.hint_register_failure);
                        }
                        view.hideProgress();
                    }
                });
    }

    /**
     * Registers with the WeChat union id as type 2, using the union id as both the signed account
     * and the tag. Status 1 with a decodable user stores the still-encrypted result string in
     * AppPrefs and reports login success rather than register success.
     */
    public void registerByWeChat(WXUserInfo wxInfo) {
        view.showProgress();
        ApiClient.postRegisterWithHeader(AesCrypto.encrypt(buildRegisterParams(wxInfo.getNickname(), null, null, null, wxInfo.getUnionId(), 2)),
                RequestSigner.signWithIntTag(wxInfo.getUnionId(), 2, wxInfo.getUnionId()), ApiClient.versionHeader, new Callback<ResultBean<String>>() {
                    @Override
                    public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
                        // Any exception while reading the response, including from a null body, is
                        // turned into the WeChat failure hint.
                        try {
                            if (response.body().getStatus() == 1) {
                                User user = JsonUtils.fromJsonClass(CryptoUtils.decrypt(response.body().getResult()), User.class);
                                if (user != null) {
                                    AppPrefs.getInstance().setUserJson(response.body().getResult());
                                    view.onLoginSuccess(R.string.hint_login_success, user);
                                } else {
                                    view.onRegisterError(response.body().getMessage());
                                }
                            } else {
                                view.onRegisterError(response.body().getMessage());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            view.onRegisterFailed(R.string.hint_wx_login_failure);
                        }
                        // Placed after the try/catch so the progress indicator closes even when
                        // parsing throws.
                        view.hideProgress();
                    }

                    @Override
                    public void onFailure(Call<ResultBean<String>> call, Throwable t) {
                        view.onRegisterFailed(R.string.hint_system_error);
                        view.hideProgress();
                    }
                });
    }

    /**
     * Follows the same flow as registerByWeChat with type 3 and the QQ open id. The nickname comes
     * from loginData, which must be an org.json JSONObject or the cast throws before any request
     * is sent. optString gives an empty string for a missing nickname, so the default nickname is
     * used.
     */
    public void registerByQq(String openId, Object loginData) {
        ApiClient.postRegisterWithHeader(AesCrypto.encrypt(buildRegisterParams(((JSONObject) loginData).optString("nickname"), null, null, openId, null, 3)),
                RequestSigner.signWithIntTag(openId, 3, openId), ApiClient.versionHeader, new Callback<ResultBean<String>>() {
                    @Override
                    public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
                        try {
                            if (response.body().getStatus() == 1) {
                                User user = JsonUtils.fromJsonClass(CryptoUtils.decrypt(response.body().getResult()), User.class);
                                if (user != null) {
                                    AppPrefs.getInstance().setUserJson(response.body().getResult());
                                    view.onLoginSuccess(R.string.hint_qq_login_success, user);
                                } else {
                                    view.onRegisterError(response.body().getMessage());
                                }
                            } else {
                                view.onRegisterError(response.body().getMessage());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            view.onRegisterFailed(R.string.hint_qq_login_failure);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultBean<String>> call, Throwable t) {
                        view.onRegisterFailed(R.string.hint_system_error);
                    }
                });
    }

    /**
     * Validates the input, saves it in fields and submits the code to SMSSDK. Registration
     * continues in the SMS handler on EVENT_SUBMIT_VERIFICATION_CODE. The first check reads the
     * phone field, not the argument, and the third requires the argument to equal that field.
     */
    public void verifyPhoneCode(String phoneNumber, String password, String verificationCode) {
        if (TextUtils.isEmpty(phone)) {
            view.onRegisterFailed(R.string.hint_verify_code_unknown_error);
            return;
        }
        if (!Validator.isPhoneNumber(phoneNumber)) {
            view.onVerifyCodeFailed(R.string.hint_phone_number_format_error);
            return;
        }
        if (!phoneNumber.equals(phone)) {
            view.onRegisterFailed(R.string.hint_verify_code_phone_error);
            return;
        }
        if (TextUtils.isEmpty(verificationCode)) {
            view.onRegisterFailed(R.string.hint_verify_code_empty);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            view.onRegisterFailed(R.string.hint_password_empty);
            return;
        }
        // Set before submitting so that an SMS error for this submission is reported with the
        // not-exist hint.
        verifying = true;
        this.phone = phoneNumber;
        this.password = password;
        this.code = verificationCode;
        view.showProgress();
        SMSSDK.submitVerificationCode("86", phoneNumber, verificationCode);
    }

    /**
     * True for any string that Validator accepts as an email or a phone number.
     */
    private boolean isValidAccount(String account) {
        return Validator.isEmail(account)
                || Validator.isPhoneNumber(account);
    }

    @Override
    public void start() {
        eventHandler = new EventHandler() {
            @Override
            public void afterEvent(final int event, final int result, final Object data) {
                ApiClient.runOnMain(() -> handleEvent(data, result, event));
            }

            private void handleEvent(Object data, int result, int event) {
                // SMSSDK passes a Throwable as data on error. While verifying, every error maps to
                // the not-exist hint. Otherwise the message is searched for 462 and then 477 to
                // pick a hint, and a null message falls through to the unknown hint.
                if (data instanceof Throwable) {
                    Throwable throwable = (Throwable) data;
                    String message = throwable.getMessage();
                    if (verifying) {
                        view.onVerifyCodeFailed(R.string.hint_phone_verify_not_exist);
                    } else if (message != null && message.contains("462")) {
                        view.onVerifyCodeFailed(R.string.hint_phone_verify_error_too_many);
                    } else if (message != null && message.contains("477")) {
                        view.onVerifyCodeFailed(R.string.hint_phone_verify_error);
                    } else {
                        view.onVerifyCodeFailed(R.string.hint_phone_verify_error_unknown);
                    }
                    view.hideProgress();
                    // Cleared so that the next error is classified by its message again.
                    verifying = false;
                } else {
                    // Only completed results act; any other result value is ignored without
                    // feedback.
                    if (result == SMSSDK.RESULT_COMPLETE) {
                        if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                            // Reads the fields stored by verifyPhoneCode, so they must be set
                            // before the code is submitted.
                            registerByPhone(phone, password, code);
                        } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                            view.onCodeSent(R.string.hint_verify_code_sent_success);
                        }
                    }
                }
            }
        };
    }
}
