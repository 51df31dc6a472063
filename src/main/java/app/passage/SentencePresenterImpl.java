/*
 * Loads pages of sentence history for a SentenceView. onLoadMore and onRefresh build the same
 * encrypted request from the shared lastShowDate cursor, signed with the user's guid. On success
 * each decrypts the result into a list, moves the cursor to the last item's show date and appends
 * the page with showMoreItems. The two differ only in how they report a failure or an empty page,
 * and every callback branch ends with view.onComplete().
 */
package app.passage;

import com.drasatro.moji.model.ResultBean;
import com.drasatro.moji.model.Sentence;
import com.drasatro.moji.model.User;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import app.support.ApiClient;
import app.support.JsonUtils;
import app.support.RequestSigner;
import app.support.UserCache;
import app.support.VipUtil;

import app.util.CryptoUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class SentencePresenterImpl implements SentencePresenter {
    /**
     * Read once from UserCache at construction. Every request calls user.getGuid(), so a null user
     * makes both requests throw NullPointerException.
     */
    private final User user;
    private final SentenceView view;
    // Show date of the last loaded item, used as the paging cursor.
    private String lastShowDate;

    SentencePresenterImpl(SentenceView view) {
        this.view = view;
        user = UserCache.getUser();
        // Registers itself with the view, so the caller need not keep a reference.
        this.view.attachPresenter(this);
    }

    /**
     * Does nothing. Loading starts only from onLoadMore or onRefresh.
     */
    @Override
    public void start() {
    }

    @Override
    public void onLoadMore() {

        // The first request goes out with a null cursor, since lastShowDate stays unset until a
        // page arrives.
        JsonObject jsonObject = new JsonObject();
        // This request sends and signs lastShowDate as the cursor, as onRefresh does.
        jsonObject.addProperty("lastShowDate", lastShowDate);
        jsonObject.addProperty("pageSize", 20);
        jsonObject.addProperty("versionNum", ApiClient.version);
        jsonObject.addProperty("versionGuid", "35B5012B7D5C910CD840A518CC4DA4CC");
        String encrypt = CryptoUtils.encrypt(jsonObject.toString());
        // The signature covers the guid and the same cursor that is sent in the encrypted body.
        ApiClient.fetchSentenceHistory(encrypt, RequestSigner.signWithString(user.getGuid(), lastShowDate), new Callback<ResultBean<String>>() {
            @Override
            public void onFailure(Call<ResultBean<String>> call, Throwable t) {
                view.showEmpty();
                view.onComplete();
            }

            @Override
            public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
                ResultBean<String> body = response.body();
                // A missing body or an unsuccessful result is shown as empty, the same as an empty
                // page.
                if (body == null || !body.isSuccess()) {
                    view.showEmpty();
                    view.onComplete();

                    return;
                }

                // The result field is an encrypted string that is decrypted and then parsed. The
                // anonymous TypeToken subclass keeps the List<Sentence> element type for Gson.
                List<Sentence> result = JsonUtils.fromJsonType(CryptoUtils.decrypt(body.getResult()), new TypeToken<List<Sentence>>() {
                }.getType());
                if (result == null || result.size() == 0) {
                    view.showEmpty();
                    view.onComplete();
                    return;
                }


                // The cursor moves before the view is updated, so the next request from either
                // method sends this item's show date.
                lastShowDate = result.get(result.size() - 1).getShowDate();
                // This path calls showMoreItems, as onRefresh does with the same kind of page.
                view.showMoreItems(result);
                view.onComplete();
            }
        });
    }

    @Override
    public void onRefresh() {
        // lastShowDate is not reset here, so after paging, a refresh sends the current cursor
        // rather than a null one.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("lastShowDate", lastShowDate);
        jsonObject.addProperty("pageSize", 20);
        jsonObject.addProperty("versionNum", ApiClient.version);
        jsonObject.addProperty("versionGuid", "35B5012B7D5C910CD840A518CC4DA4CC");
        String encrypt = CryptoUtils.encrypt(jsonObject.toString());
        ApiClient.fetchSentenceHistory(encrypt, RequestSigner.signWithString(user.getGuid(), lastShowDate), new Callback<ResultBean<String>>() {
            @Override
            public void onFailure(Call<ResultBean<String>> call, Throwable t) {
                // On network failure, refresh shows the loading state instead of the empty state
                // that onLoadMore uses.
                view.showLoading();
                view.onComplete();
            }

            @Override
            public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
                ResultBean<String> body = response.body();
                if (body == null || !body.isSuccess()) {
                    view.showEmpty();
                    view.onComplete();

                    return;
                }

                List<Sentence> result = JsonUtils.fromJsonType(CryptoUtils.decrypt(body.getResult()), new TypeToken<List<Sentence>>() {
                }.getType());
                if (result == null || result.size() == 0) {
                    // An empty refresh page only hides loading, where onLoadMore calls showEmpty.
                    view.hideLoading();
                    view.onComplete();
                    return;
                }

                lastShowDate = result.get(result.size() - 1).getShowDate();
                view.showMoreItems(result);
                view.onComplete();
            }
        });
    }

    /**
     * Reports whether the cached user's VIP status is active. CommentListFragment uses it to label
     * tap events.
     */
    @Override
    public boolean isLoggedIn() {
        return VipUtil.isVipActive(user);
    }
}
