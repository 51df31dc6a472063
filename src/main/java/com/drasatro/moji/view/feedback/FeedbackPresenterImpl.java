/*
 * Sends feedback on behalf of an OpinionView. The constructor caches the current user from
 * UserCache and registers itself with the view. submitFeedback builds the request from common
 * params plus form and device fields, encrypts the JSON, and signs it with the user's guid and
 * category code. The Retrofit callback routes the outcome three ways: showProgress on success,
 * showToast with the server message when the request is rejected, and showErrorCode for an empty
 * body or a network failure.
 */
package com.drasatro.moji.view.feedback;

import com.drasatro.moji.R;
import com.drasatro.moji.model.ResultBean;
import com.drasatro.moji.model.User;
import com.google.gson.JsonObject;

import app.settings.OpinionPresenter;
import app.settings.OpinionView;

import app.support.ApiClient;
import app.support.DeviceInfo;
import app.support.RequestSigner;
import app.support.UserCache;

import app.util.CryptoUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 用户意见反馈
 */
class FeedbackPresenterImpl implements OpinionPresenter {

    private final OpinionView view;
    /**
     * Read directly by FeedbackActivity for the email prefill and group number. It is captured
     * once here, so later changes in UserCache are not seen by this presenter.
     */
    final User user;

    FeedbackPresenterImpl(OpinionView view) {
        this.view = view;
        this.user = UserCache.getUser();
        view.attachPresenter(this);
        start();
    }


    /**
     * Maps the screen's tab index to the request code: 0 gives 1, 2 gives 2, and 1 or any other
     * value gives 3.
     */
    public void submitFeedback(String content, String email, int feedback) {
        int feed;
        if (feedback == 0) {
            feed = 1;
        } else if (feedback == 2) {
            feed = 2;
        } else {
            feed = 3;
        }

        JsonObject params = ApiClient.buildCommonParams();
        params.addProperty("dataFrom", DeviceInfo.getDeviceType());
        params.addProperty("contactEmail", email);
        params.addProperty("opinionType", feed);
        params.addProperty("mobileVersion", DeviceInfo.getDeviceModel());
        params.addProperty("mobileSysVersion", DeviceInfo.getOsVersion());
        params.addProperty("content", content);



        // The same mapped code goes into both the encrypted body and the signature, so the two
        // must stay in step.
        ApiClient.submitOpinion(CryptoUtils.encrypt(params.toString())
                , RequestSigner.signWithInt(user.getGuid(), feed), new Callback<ResultBean<String>>() {
                    @Override
                    public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
                        ResultBean<String> body = response.body();
                        // A null body also covers non-2xx responses, which Retrofit delivers to
                        // onResponse rather than onFailure.
                        if (body == null) {
                            view.showErrorCode(R.string.feedback_failure);
                            return;
                        }
                        if (body.isSuccess()) {
                            view.showProgress(R.string.feedback_success);
                        } else {
                            view.showToast(body.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultBean<String>> call, Throwable t) {
                        view.showErrorCode(R.string.state_network_error);
                    }
                });
    }

    @Override
    public void start() {

    }
}
