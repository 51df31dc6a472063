/*
 * Checks a submission and posts it to the server as an encrypted JSON body, with a signature built
 * from the cached user. The outcome goes back to the view either as a string resource or as the
 * server's own message. A submitting flag drops repeated sends while a request is pending, and
 * both callback paths clear it.
 */
package com.drasatro.moji.view.sentence.submission;

import android.text.TextUtils;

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

import mvp.base.BasePresenter2;
import submit.SubmissionView;

class SubmissionPresenterImpl implements BasePresenter2 {
    private final SubmissionView mView;
    private final User mUser;

    /**
     * The user is read from the cache once here, so the signature uses whoever was cached when the
     * screen opened.
     */
    SubmissionPresenterImpl(SubmissionView view) {
        mView = view;
        mUser = UserCache.getUser();
        // Registers with the view; SubmissionActivity's setPresenter ignores it.
        view.setPresenter(this);
    }

    @Override public void start() {

    }

    /**
     * True from the moment a request is sent until onResponse or onFailure runs.
     */
    private boolean submitting;

    public void submit(String author, String title, String content, String contentType) {
        // Taps while a request is pending are dropped without any message.
        if (submitting) return;

        // The title is checked before the content, so with both empty only the title error shows;
        // the author may be empty.
        if (TextUtils.isEmpty(title)) {
            mView.showErrorMessage(R.string.submission_title_empty_error);
            return;
        }
        if (TextUtils.isEmpty(content)) {
            mView.showErrorMessage(R.string.submission_content_empty_error);
            return;
        }

        // Set only after validation passes, so rejected input never leaves the flag stuck on.
        submitting = true;

        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("author", author);
        requestBody.addProperty("versionNum", ApiClient.version);
        requestBody.addProperty("versionGuid", "VERSION_GUID_PLACEHOLDER");
        requestBody.addProperty("content", content);
        requestBody.addProperty("title", title);
        requestBody.addProperty("type", contentType);

        // The whole body is encrypted as one string, while the signature is built from the user's
        // guid and the API version, not from the body.
        String s = CryptoUtils.encrypt(requestBody.toString());
        String sign = RequestSigner.signWithString(mUser.getGuid(), ApiClient.version);
        ApiClient.submitSentence(s, sign, new Callback<ResultBean<String>>() {
            @Override public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> res) {
                submitting = false;

                ResultBean<String> result = res.body();
                // A null body becomes the generic failure message; a body that reports failure
                // shows the server's own message text.
                if (result != null) {
                    if (result.isSuccess()) {
                        mView.onSubmitSuccess(R.string.submission_success);
                    } else {
                        mView.showErrorText(result.getMessage());
                    }
                } else {
                    mView.showErrorMessage(R.string.submission_failure);
                }
            }

            @Override public void onFailure(Call<ResultBean<String>> call, Throwable t) {
                submitting = false;
                mView.showErrorMessage(R.string.submission_failure);
            }
        });
    }
}
