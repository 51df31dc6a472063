/*
 * Validates and sends one sentence submission on behalf of a SubmissionView, then reports the
 * outcome back to it. submit checks that title and content are non-empty, builds a JSON body,
 * encrypts it as one string and posts it with a signature made from the cached user's guid and the
 * app version. A submitting flag, set only after validation passes and cleared in both Retrofit
 * callbacks, stops a second submit from starting while one is pending.
 */
package com.drasatro.moji.view.sentencexf.submission;

import android.text.TextUtils;

import mvp.base.BasePresenter2;
import submit.SubmissionView;

import com.drasatro.moji.R;
import com.drasatro.moji.model.ResultBean;
import com.drasatro.moji.model.User;
import com.google.gson.JsonObject;

import app.support.ApiClient;
import app.support.RequestSigner;
import app.support.UserCache;
import app.util.CryptoUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class SubmissionPresenter implements BasePresenter2 {

    private final SubmissionView view;
    private final User user;
    private boolean submitting;

    SubmissionPresenter(SubmissionView view) {
        this.view = view;
        // Read once here, so a change of user after construction is not seen by later submits.
        user = UserCache.getUser();
        view.setPresenter(this);
    }

    public void submit(String author, String title, String content, String type) {
        // Ignore further submits while a request is still running
        if (submitting) return;
        // Author is not checked, so an empty author is sent as an empty string.
        if (TextUtils.isEmpty(title)) {
            view.showErrorMessage(R.string.submission_title_empty_error);
            return;
        }
        if (TextUtils.isEmpty(content)) {
            view.showErrorMessage(R.string.submission_content_empty_error);
            return;
        }
        // Set after the checks so that a failed validation does not block the next attempt.
        submitting = true;
        JsonObject json = new JsonObject();
        json.addProperty("author", author);
        json.addProperty("versionNum", ApiClient.version);
        json.addProperty("versionGuid", "35B5012B7D5C910CD840A518CC4DA4CC");
        json.addProperty("content", content);
        json.addProperty("title", title);
        json.addProperty("type", type);
        // The whole JSON text is encrypted, so the server receives the fields only inside this
        // single string.
        String data = CryptoUtils.encrypt(json.toString());
        ApiClient.submitSentence(data, RequestSigner.sign(user.getGuid(), ApiClient.version),
                new Callback<ResultBean<String>>() {

                    @Override
                    public void onFailure(Call<ResultBean<String>> call, Throwable t) {
                        submitting = false;
                        view.showErrorMessage(R.string.submission_failure);
                    }

                    @Override
                    public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
                        submitting = false;
                        // Retrofit gives a null body for a non-2xx reply, and that is reported
                        // with the same generic failure message as a network error.
                        ResultBean<String> result = response.body();
                        if (result != null) {
                            if (result.isSuccess()) {
                                view.onSubmitSuccess(R.string.submission_success);
                            } else {
                                // A rejection from the server shows the server's own message text
                                // rather than a string resource.
                                view.showErrorText(result.getMessage());
                            }
                        } else {
                            view.showErrorMessage(R.string.submission_failure);
                        }
                    }
                });
    }

    /**
     * Nothing to prepare. The activity calls this right after constructing the presenter.
     */
    @Override
    public void start() {

    }
}
