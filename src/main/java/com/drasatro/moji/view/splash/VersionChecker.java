/*
 * Runs a version check in the background with two blocking calls. The first call sends the app
 * version and store tag, encrypted with CryptoUtils, through ApiClient. Only a response body with
 * status 1 leads to the second call. That call sends the same fields plus a fixed versionGuid and
 * five values that Verify computes from the application instance. Every step runs on the io
 * scheduler, and the observer ignores every event.
 */
package com.drasatro.moji.view.splash;

import com.drasatro.moji.app.MoJiApplication;
import com.drasatro.moji.model.ResultBean;
import com.google.gson.JsonObject;
import com.haibin.verify.Verify;

import app.support.ApiClient;

import io.reactivex.disposables.Disposable;

import java.io.IOException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;

import retrofit2.Response;

import schedulers.RxSchedulers;
import app.util.CryptoUtils;

final class VersionChecker {

    private static boolean isUpdateRequired() throws IOException {
        JsonObject versionCheckerJson = new JsonObject();
        versionCheckerJson.addProperty("versionNum", ApiClient.version);
        versionCheckerJson.addProperty("appStore", ApiClient.versionTag);
        Response<ResultBean<String>> response = ApiClient.requestFeedbackSync(CryptoUtils.encrypt(versionCheckerJson.toString()));
        // A missing response or a missing body both count as no update.
        if (response == null) {
            return false;
        }
        ResultBean<String> responseJson = response.body();
        if (responseJson == null) {
            return false;
        }
        int status = responseJson.getStatus();
        // Only status exactly 1 means an update; for example, 0 or 2 return false.
        return status == 1;
    }

    /**
     * The emitter is never called, so the observer gets no onNext or onComplete. An IOException
     * thrown here goes to onError.
     */
    private static void checkAndReport(ObservableEmitter<String> emitter) throws IOException {
        boolean needUpdate = isUpdateRequired();
        if (needUpdate) {
            reportVerify();
        }
    }

    static void checkVersion() {
        // subscribeOn and observeOn both use io, so nothing here touches the main thread. Results
        // and errors are both dropped, since every callback is empty.
        Observable.create(VersionChecker::checkAndReport).subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.io()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String s) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    private static void reportVerify() throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("versionNum", ApiClient.version);
        json.addProperty("appStore", ApiClient.versionTag);
        // A fixed string sent along with each report.
        json.addProperty("versionGuid", "35B5012B7D5C910CD840A518CC4DA4CC");

        json.addProperty("at", Verify.e(MoJiApplication.getInstance()));
        json.addProperty("hash", Verify.d(MoJiApplication.getInstance()));
        json.addProperty("md5", Verify.a(MoJiApplication.getInstance()));
        json.addProperty("sha1", Verify.b(MoJiApplication.getInstance()));
        json.addProperty("sign", Verify.c(MoJiApplication.getInstance()));

        // The result of this call is not read.
        ApiClient.sendFeedbackSync(CryptoUtils.encrypt(json.toString()));
    }
}
