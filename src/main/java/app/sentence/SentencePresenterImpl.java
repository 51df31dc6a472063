/*
 * Loads sentence pages from the article-list endpoint and feeds them to the view. Each request
 * encrypts a JSON body holding the cursor, a page size of 20 and version fields. It signs the
 * request with the cached user's guid, then decrypts the reply and parses it into a sentence list.
 * onRefresh starts with an empty cursor, and both paths store the last item's show date so that
 * onLoadMore can continue from it. Every outcome ends with view.onComplete.
 */
package app.sentence;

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

/**
 * 案例P层
 */
class SentencePresenterImpl implements SentencePresenter {

	private final SentenceView view;
	/**
	 * User read once at construction; its guid signs every request and the VIP check reads it.
	 */
	private final User user;
	/**
	 * Paging cursor: the show date of the last item received, null until the first non-empty page
	 * arrives.
	 */
	private String lastShowDate;

	SentencePresenterImpl(SentenceView view) {
		this.view = view;
		this.user = UserCache.getUser();
		this.view.attachPresenter(this);
	}

	@Override
	public void start() {
	}

	@Override
	public void onRefresh() {
		JsonObject object = new JsonObject();
		object.addProperty("lastShowDate", "");
		object.addProperty("pageSize", 20);
		object.addProperty("versionNum", ApiClient.version);
		object.addProperty("versionGuid", "YOUR_VERSION_GUID");
		String keyValue = CryptoUtils.encrypt(object.toString());

		// Refresh passes the guid as both signing arguments, where onLoadMore passes the cursor as
		// the second.
		ApiClient.requestArticleList(keyValue, RequestSigner.signWithString(user.getGuid(), user.getGuid()), new Callback<ResultBean<String>>() {

			@Override
			public void onFailure(Call<ResultBean<String>> call, Throwable t) {
				view.showEmpty();
				view.onComplete();
			}

			@Override
			public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
				ResultBean<String> body = response.body();
				// A null body, a failed result or an empty list each lead to the empty state.
				if (body == null || !body.isSuccess()) {
					view.showEmpty();
					view.onComplete();
					return;
				}

				String result = CryptoUtils.decrypt(body.getResult());
				List<Sentence> list = JsonUtils.fromJsonType(result, new TypeToken<List<Sentence>>() {}.getType());
				if (list == null || list.size() == 0) {
					view.showEmpty();
					view.onComplete();
					return;
				}

				// With 20 items returned, the cursor becomes the 20th item's show date, which is
				// where onLoadMore continues from.
				lastShowDate = list.get(list.size() - 1).getShowDate();
				view.showItems(list);
				view.onComplete();
			}
		});
	}

	@Override
	public void onLoadMore() {
		JsonObject object = new JsonObject();
		object.addProperty("lastShowDate", lastShowDate);
		object.addProperty("pageSize", 20);
		object.addProperty("versionNum", ApiClient.version);
		object.addProperty("versionGuid", "YOUR_VERSION_GUID");
		String keyValue = CryptoUtils.encrypt(object.toString());

		// Signed with the same cursor that the encrypted body carries.
		ApiClient.requestArticleList(keyValue, RequestSigner.signWithString(user.getGuid(), lastShowDate), new Callback<ResultBean<String>>() {

			@Override
			public void onFailure(Call<ResultBean<String>> call, Throwable t) {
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

				String result = CryptoUtils.decrypt(body.getResult());
				List<Sentence> list = JsonUtils.fromJsonType(result, new TypeToken<List<Sentence>>() {}.getType());
				// An empty page here means there is nothing more to load, so loading is hidden
				// instead of showing the empty state.
				if (list == null || list.size() == 0) {
					view.hideLoading();
					view.onComplete();
					return;
				}

				lastShowDate = list.get(list.size() - 1).getShowDate();
				view.showMoreItems(list);
				view.onComplete();
			}
		});
	}

	@Override
	public boolean isUserLoggedIn() {
		// Returns the cached user's VIP status as judged by VipUtil, whatever the method name
		// says.
		return VipUtil.isVipActive(user);
	}
}
