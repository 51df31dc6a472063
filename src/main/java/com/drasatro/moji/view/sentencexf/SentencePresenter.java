/*
 * Fetches one sentence from the server and pushes it to both the fragment and the activity's share
 * view. The request body holds only version data and is encrypted; the sentence id reaches the
 * server only through the signature. On success the decrypted result replaces mSentence and sets
 * isLoaded and hasContent; on any failure the view shows a network error and stops its spinner.
 * The activity reads and writes hasContent, isLoaded and mSentence directly.
 */
package com.drasatro.moji.view.sentencexf;

import contract.SentenceActivityView;
import sentence.SentenceRequester;
import sentence.SentenceView;

import com.drasatro.moji.model.ResultBean;
import com.drasatro.moji.model.Sentence;
import com.drasatro.moji.model.User;
import com.google.gson.JsonObject;

import app.support.ApiClient;
import app.support.JsonUtils;
import app.support.RequestSigner;
import app.support.UserCache;
import app.support.VipUtil;
import app.util.CryptoUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class SentencePresenter implements SentenceRequester {
    // set once a sentence has been shown; gates sharing and comments
    boolean hasContent;
    // cleared when another sentence is picked so it gets fetched again
    boolean isLoaded;
    /**
     * The sentence to fetch; replaced by the parsed server copy on success, and overwritten by the
     * activity when another sentence is picked.
     */
    Sentence mSentence;
    private final SentenceActivityView mCallback;
    private final SentenceView mView;
    private final User mUser;

    /**
     * Registers itself with the view right away, so the fragment's first refresh has a presenter
     * to call.
     */
    SentencePresenter(SentenceView view, SentenceActivityView callback, Sentence sentence) {
        mView = view;
        mCallback = callback;
        mSentence = sentence;
        mUser = UserCache.getUser();
        view.setPresenter(this);
    }

    /**
     * Once isLoaded is set, repeated share or comment taps fetch nothing until the activity clears
     * the flag for a new sentence.
     */
    @Override public void loadIfNeeded() {
        if (isLoaded) return;
        fetchSentence();
    }

    /**
     * Unlike loadIfNeeded, this fetches every time it is called, whatever the flags say.
     */
    public void fetchSentence() {
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("versionNum", ApiClient.version);
        requestBody.addProperty("versionGuid", "VERSION_GUID_PLACEHOLDER");

        // The id is passed as both arguments of signLongs.
        String sign = RequestSigner.signLongs(mSentence.getId(), mSentence.getId());
        ApiClient.getSentence(
                CryptoUtils.encrypt(requestBody.toString()), sign,
                new Callback<ResultBean<String>>() {
                    @Override public void onResponse(Call<ResultBean<String>> call,
                            Response<ResultBean<String>> res) {
                        ResultBean<String> result = res.body();
                        // Needs both a body and a success flag; the result string is decrypted
                        // before being parsed into a Sentence.
                        if (result != null && result.isSuccess()) {
                            Sentence parsed = JsonUtils.fromJsonClass(
                                    CryptoUtils.decrypt(result.getResult()), Sentence.class);
                            // A result that parses to null counts as a network error and leaves
                            // isLoaded false, so the next request tries again.
                            if (parsed != null) {
                                mSentence = parsed;
                                isLoaded = true;
                                // The fragment is updated, the share view is bound, the spinner is
                                // stopped, and only then is hasContent set.
                                mView.showSentence(mSentence);
                                mCallback.bindShareView(mSentence);
                                mView.onComplete();
                                hasContent = true;
                            } else {
                                mView.showNetworkError();
                                mView.onComplete();
                            }
                        } else {
                            mView.showNetworkError();
                            mView.onComplete();
                        }
                    }

                    @Override public void onFailure(Call<ResultBean<String>> call, Throwable t) {
                        mView.showNetworkError();
                        mView.onComplete();
                    }
                });
    }

    /**
     * Membership comes from the cached user's VIP state; the activity uses it to label its logged
     * events.
     */
    public boolean isMember() {
        return VipUtil.isVipActive(mUser);
    }

    /**
     * Lets the activity switch on the spinner before it starts a reload.
     */
    public void showLoadingState() {
        mView.showLoading();
    }
}
