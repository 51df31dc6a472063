/*
 * Talks to the notification API for NotificationFragment. onRefresh fetches and decrypts the list,
 * showNotice deletes one notification, and showNotices marks unread ones as read. Each request
 * builds a JSON object with versionNum, versionGuid and call-specific fields, encrypts its text
 * with CryptoUtils, signs it with the cached user's guid and sends it through ApiClient with a
 * Retrofit callback. Results go back only through the view methods. The user is read once in the
 * constructor, so a cached user must exist before any request.
 */
package com.drasatro.moji.view.message.notification;

import com.drasatro.moji.R;
import com.drasatro.moji.model.MessageCount;
import com.drasatro.moji.model.Notification;
import com.drasatro.moji.model.ResultBean;
import com.drasatro.moji.model.User;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.reactivex.android.schedulers.AndroidSchedulers;
import app.notice.NoticePresenter;
import app.notice.NoticeView;
import schedulers.RxSchedulers;
import app.support.ApiClient;
import app.support.JsonUtils;
import app.support.RequestSigner;
import app.support.UserCache;
import app.util.CryptoUtils;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 消息通知 Presenter
 */
public class NotificationPresenter implements NoticeView {

    /**
     * The fragment, typed by the interface it implements; every result and error is reported
     * through it.
     */
    private final NoticePresenter view;
    private final User user;

    NotificationPresenter(NoticePresenter view) {
        this.view = view;
        // Read once, so later changes to the cache are not seen here; every request dereferences
        // it.
        this.user = UserCache.getUser();

        // The presenter hands itself to the view in the constructor, so creating it is enough to
        // connect both sides.
        this.view.attachPresenter(this);

        start();
    }

    @Override
    public void start() {
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
        JsonObject jsonHolder = new JsonObject();
        jsonHolder.addProperty("versionNum", ApiClient.version);
        jsonHolder.addProperty("versionGuid", "35B5012B7D5C910CD840A518CC4DA4CC");
        // The whole JSON text is encrypted and sent as one parameter, and the signature uses the
        // guid for both arguments.
        String base64Params = CryptoUtils.encrypt(jsonHolder.toString());
        ApiClient.getNotifications(
                base64Params,
                RequestSigner.signWithString(user.getGuid(), user.getGuid()),
                new Callback<ResultBean<String>>() {
                    @Override
                    public void onFailure(Call<ResultBean<String>> call, Throwable t) {
                        // A network failure is treated like an empty result: the empty state is
                        // shown and the refresh ends.
                        view.showEmpty();
                        view.onComplete();
                    }

                    @Override
                    public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
                        ResultBean<String> resultBean = response.body();
                        // A missing body or a non-success flag ends the same way as a network
                        // failure.
                        if (resultBean == null || !resultBean.isSuccess()) {
                            view.showEmpty();
                            view.onComplete();
                            return;
                        }
                        String base64Data = resultBean.getResult();
                        // The payload is encrypted text. It is decrypted, then Gson parses it into
                        // a list, with a TypeToken supplying the generic element type.
                        String jsonData = CryptoUtils.decrypt(base64Data);
                        List<Notification> list = JsonUtils.fromJsonType(
                                jsonData, new TypeToken<List<Notification>>() {
                                }.getType());

                        // An empty or unparsed list still goes to onDataLoaded, possibly as null,
                        // and updateEmptyView then shows the placeholder. A non-empty list skips
                        // updateEmptyView.
                        if (list == null || list.size() == 0) {
                            view.onDataLoaded(list);
                            view.updateEmptyView();
                            view.onComplete();
                            return;
                        }
                        view.onDataLoaded(list);
                        view.onComplete();
                    }

                });
    }

    @Override
    public void showNotice(Notification notification, int position) {
        JsonObject jsonHolder = new JsonObject();
        jsonHolder.addProperty("versionNum", ApiClient.version);
        jsonHolder.addProperty("versionGuid", "35B5012B7D5C910CD840A518CC4DA4CC");
        // notificationId names the row to delete. The callback keeps position and passes it back
        // unchanged.
        jsonHolder.addProperty("notificationId", notification.getId());
        String base64Params = CryptoUtils.encrypt(jsonHolder.toString());
        ApiClient.deleteNotification(
                base64Params,
                RequestSigner.signWithString(user.getGuid(), user.getGuid()),
                new Callback<ResultBean<String>>() {
                    @Override
                    public void onFailure(Call<ResultBean<String>> call, Throwable t) {
                        view.removeNotice(R.string.delete_failure);
                    }

                    @Override
                    public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
                        ResultBean<String> resultBean = response.body();
                        // There are three outcomes: no body gives the delete_failure toast,
                        // success removes the row through updateNotice, and a refusal shows the
                        // server's own message.
                        if (resultBean == null) {
                            view.removeNotice(R.string.delete_failure);
                            return;
                        }
                        if (resultBean.isSuccess()) {
                            view.updateNotice(notification, position);
                            return;
                        }
                        view.deleteNotice(resultBean.getMessage());
                    }

                });
    }

    /**
     * Each successful mark-read emits one item, and each item posts one MessageCount event on the
     * main thread. For example, three unread items all marked successfully post three events.
     */
    @Override
    public void showNotices(List<Notification> items) {
        // 在后台把列表中的未读消息逐条标记为已读
        Observable.<String>create(emitter -> markReadInBackground(items, emitter))
                .subscribeOn(RxSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> postMessageCountUpdate(s));
    }

    private static void postMessageCountUpdate(String s) {
        // The emitted string is ignored; the bare MessageCount event is the signal.
        EventBus.getDefault().post(new MessageCount());
    }

    private void markReadInBackground(List<Notification> items,
                                      ObservableEmitter<String> emitter) {
        try {
            for (Notification item : items) {
                // Only isReaded == 0 counts as unread here, and any other value is skipped.
                if (item.getIsReaded() != 0) {
                    continue;
                }
                JsonObject jsonHolder = new JsonObject();
                jsonHolder.addProperty("versionNum", ApiClient.version);
                jsonHolder.addProperty("versionGuid", "35B5012B7D5C910CD840A518CC4DA4CC");
                // readedId names the item and type is fixed at 1. Unlike the other calls, the
                // signature uses the item id instead of passing the guid twice.
                jsonHolder.addProperty("readedId", item.getId());
                jsonHolder.addProperty("type", 1);
                String base64Params = CryptoUtils.encrypt(jsonHolder.toString());
                ApiClient.markNoticeRead(
                        base64Params,
                        RequestSigner.signWithInt(user.getGuid(), item.getId()),
                        new Callback<ResultBean<String>>() {
                            @Override
                            public void onFailure(Call<ResultBean<String>> call, Throwable t) {
                                // A failure on one item only shows a toast; each other item's
                                // request has its own callback and is unaffected.
                                view.markRead(R.string.set_read_failure);
                            }

                            @Override
                            public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
                                ResultBean<String> resultBean = response.body();
                                if (resultBean == null || !resultBean.isSuccess()) {
                                    view.markRead(R.string.set_read_failure);
                                    return;
                                }
                                // On success the view gets loadNotices(0, set_read_success), then
                                // one item is emitted for the subscriber above.
                                view.loadNotices(0, R.string.set_read_success);
                                emitter.onNext("");
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
            emitter.onComplete();
        }
    }
}
