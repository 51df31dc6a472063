/*
 * Turns a login authorization code into user info. An Rx chain on the io scheduler requests an
 * OAuth token, then fetches the profile with the token's access token and openid. The openid and
 * unionid are copied into the profile, and the outcome goes to the AuthView on the main thread.
 * The constructor attaches the presenter to its view before calling start.
 */
package com.drasatro.moji.wxapi;

import android.text.TextUtils;

import com.drasatro.moji.R;
import com.drasatro.moji.model.WXOauth;
import com.drasatro.moji.model.WXUserInfo;

import app.support.ApiClient;

import java.io.IOException;

import io.reactivex.disposables.Disposable;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;

import retrofit2.Response;

import schedulers.RxSchedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import mvp.AuthView;
import mvp.settings.Presenter;

class WXAuthPresenter implements Presenter {

  private final AuthView view;

  WXAuthPresenter(AuthView view) {
    this.view = view;
    view.attachPresenter(this);
    start();
  }

  @Override public void start() {
  }


  /**
   * An empty or null code reports failure at once, with no network request.
   */
  public void handleAuthCode(final String code) {
    if (TextUtils.isEmpty(code)) {
      view.showErrorAndFinish(R.string.wx_login_failure);
      return;
    }
    // The token request and the profile fetch both run on the io scheduler, and only the callbacks
    // switch to the main thread.
    Observable.<WXOauth>create(emitter -> requestOauth(code, emitter))
      .subscribeOn(RxSchedulers.io())
      // 加载用户信息
      .map(WXAuthPresenter::fetchUserInfo)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<WXUserInfo>() {
        @Override public void onSubscribe(Disposable d) {
        }

        @Override public void onNext(WXUserInfo wxUserInfo) {
          if (null != wxUserInfo) {
            view.onUserInfoLoaded(R.string.wx_login_success, wxUserInfo);
          } else {
            view.showErrorAndFinish(R.string.wx_login_failure);
          }
        }

        // Any exception from either request, including the missing-response IOException, ends in
        // the same failure message.
        @Override public void onError(Throwable e) {
          view.showErrorAndFinish(R.string.wx_login_failure);
        }

        @Override public void onComplete() {
        }
      });
  }

  /**
   * When the response is null the stream fails with an IOException, so the error callback fires.
   */
  private static void requestOauth(String code,
                                   ObservableEmitter<WXOauth> emitter)
    throws IOException {
    final Response<WXOauth> response = ApiClient.fetchWxOauthToken(code);
    if (null != response) {
      emitter.onNext(response.body());
    } else {
      emitter.onError(new IOException("No token response"));
    }
  }

  /**
   * Returns null when the response or its body is missing; otherwise it returns the body with the
   * openid and unionid from the token response copied in.
   */
  private static WXUserInfo fetchUserInfo(WXOauth auth) throws IOException{
    final Response<WXUserInfo> response =
      ApiClient.fetchWxUserInfo(auth.getAccessToken(), auth.getOpenid());
    // Both checks are needed because a non-null response can still carry a null body.
    if (null != response && null != response.body()) {
      response.body().setOpenId(auth.getOpenid());
      response.body().setUnionId(auth.getUnionid());
      return response.body();
    }
    return null;
  }
}
