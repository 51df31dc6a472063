/*
 * Calls the comment endpoints for a CommentView. Each request builds a JSON object with the client
 * version and VERSION_GUID and encrypts it with CryptoUtils. It signs the current user's guid
 * together with an integer and hands both to ApiClient with a Retrofit callback that reports back
 * to the view. The user is read from UserCache once, in the constructor, which also attaches this
 * presenter to the view. onRefresh loads the first page, markAsRead reports unread comments as
 * read, updateCommentStatus removes a row by position, and sendReply posts a reply.
 */
package com.drasatro.moji.view.message.comment;

import android.text.TextUtils;

import com.drasatro.moji.R;
import com.drasatro.moji.model.Comment;
import com.drasatro.moji.model.MessageCount;
import com.drasatro.moji.model.ResultBean;
import com.drasatro.moji.model.User;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import contract.CommentPresenter;
import contract.CommentView;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.support.ApiClient;
import app.support.JsonUtils;
import app.support.RequestSigner;
import app.support.UserCache;

import app.util.CryptoUtils;

class CommentPresenterImpl implements CommentPresenter {
	private static final String VERSION_GUID = "YOUR_VERSION_GUID";

	private final CommentView view;
	private final User user;

	CommentPresenterImpl(CommentView view) {
		this.view = view;
		this.user = UserCache.getUser();
		view.attachPresenter(this);
		start();
	}

	@Override
	public void start() {
	}

	@Override
	public void onRefresh() {
		JsonObject params = new JsonObject();
		// 客户端版本号
		params.addProperty("versionNum", ApiClient.version);
		params.addProperty("versionGuid", VERSION_GUID); // 应用GUID
		// lastId 0 with a page size of 20 asks for the first page.
		params.addProperty("lastId", 0);
		params.addProperty("placeType", 0);
		params.addProperty("pageSize", 20); // 每页数量
		String encrypted = CryptoUtils.encrypt(params.toString());
		// The list request is signed with 0; the other requests sign with the id they act on.
		String signed = RequestSigner.signWithInt(user.getGuid(), 0);
		ApiClient.getCommentList(encrypted, signed, new Callback<ResultBean<String>>() {
			@Override
			public void onFailure(Call<ResultBean<String>> call, Throwable t) {
				// A network failure shows the empty state and still ends the refresh.
				view.showEmpty();
				view.onComplete();
			}

			@Override
			public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
				ResultBean<String> resultBean = response.body();
				// Retrofit gives a null body for a non-2xx reply, which only hides the loading
				// indicator.
				if (resultBean == null) {
					view.hideLoading();
				} else {
					String encryptedResult = resultBean.getResult();
					String json = CryptoUtils.decrypt(encryptedResult);
					// The result field holds an encrypted JSON array; the TypeToken keeps the
					// element type that a plain List class would lose.
					List<Comment> comments = (List<Comment>) JsonUtils.fromJsonType(json, new TypeToken<List<Comment>>() {}.getType());
					// A failed flag or an unparsable body calls hideLoading without showItems.
					if (!resultBean.isSuccess() || comments == null) {
						view.hideLoading();
					} else {
						view.showItems(comments);
						// 是否有更多数据
						if (comments.size() <= 20) {
							view.hideLoading();
						}
					}
				}
				// Reached on every response path, null body included, so the refresh is ended.
				view.onComplete();
			}
		});
	}

	@Override
	public void markAsRead(List<Comment> comments) {
		// markCommentsRead runs on a new thread; each string it emits is delivered on the main
		// thread, where notifyMessageCount posts an event.
		Observable.<String>create(emitter -> markCommentsRead(comments, emitter))
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(CommentPresenterImpl::notifyMessageCount);
	}

	/**
	 * The emitted string is ignored; a fresh MessageCount is posted for each emission.
	 */
	private static void notifyMessageCount(String string) {
		// 通知刷新消息数
		EventBus.getDefault().post(new MessageCount());
	}

	private void markCommentsRead(List comments, ObservableEmitter emitter) {
		try {
			//noinspection unchecked
			for (Comment comment : (List<Comment>) comments) {
				// Only comments with isReaded 0 are sent: for three comments with one unread, one
				// request goes out and at most one event follows.
				if (comment.getIsReaded() == 0) {
					JsonObject params = new JsonObject();
					// 客户端版本号
					params.addProperty("versionNum", ApiClient.version);
					params.addProperty("versionGuid", VERSION_GUID); // 应用GUID
					params.addProperty("commentId", comment.getId());
					String encrypted = CryptoUtils.encrypt(params.toString());
					String signed = RequestSigner.signWithInt(user.getGuid(), comment.getId());
					// These requests are asynchronous, so the count refresh follows each reply.
					ApiClient.markCommentRead(encrypted, signed, new Callback<ResultBean<String>>() {
						@Override
						public void onFailure(Call<ResultBean<String>> call, Throwable t) {
							view.onMarkReadError(R.string.err_mark_reply_status);
						}

						@Override
						public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
							ResultBean<String> resultBean = response.body();
							if (resultBean != null) {
								if (resultBean.isSuccess()) {
									view.onMarkReadSuccess(0, R.string.label_mark_as_read_success);
									// Each success emits once, so every acknowledged comment
									// yields its own MessageCount event.
									emitter.onNext("");
								} else {
									view.onMarkReadFailed(resultBean.getMessage());
								}
							} else {
								view.onMarkReadError(R.string.err_mark_reply_status);
							}
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception in the loop is printed and completes the stream; callbacks arriving
			// later still update the view, but their emissions no longer reach the subscriber.
			emitter.onComplete();
		}
	}

	@Override
	public void updateCommentStatus(Comment comment, int position) {
		JsonObject params = new JsonObject();
		// 客户端版本号
		params.addProperty("versionNum", ApiClient.version);
		params.addProperty("versionGuid", VERSION_GUID); // 应用GUID
		params.addProperty("recordId", comment.getRecordId());
		// The comment's read flag is sent as the status type, and the request is signed with its
		// record id.
		params.addProperty("type", comment.getIsReaded());
		String encrypted = CryptoUtils.encrypt(params.toString());
		String signed = RequestSigner.signWithInt(user.getGuid(), comment.getRecordId());
		ApiClient.updateCommentStatus(encrypted, signed, new Callback<ResultBean<String>>() {
			@Override
			public void onFailure(Call<ResultBean<String>> call, Throwable t) {
				view.onUpdateStatusError(R.string.err_update_comment_status);
			}

			@Override
			public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
				ResultBean<String> resultBean = response.body();
				if (resultBean != null) {
					if (resultBean.isSuccess()) {
						// The position is the one captured when the request was made; the view
						// removes that row.
						view.onCommentRemoved(position);
					} else {
						view.onUpdateStatusFailed(resultBean.getMessage());
					}
				} else {
					view.onUpdateStatusError(R.string.err_update_comment_status);
				}
			}
		});
	}

	@Override
	public void sendReply(String content, Comment replyTo) {
		JsonObject params = new JsonObject();
		// With a userGuid on replyTo, parentId and exUserGuid make this a reply to that comment;
		// without one, only the article fields are sent, and the request is signed with the
		// article id.
		if (!TextUtils.isEmpty(replyTo.getUserGuid())) {
			params.addProperty("parentId", replyTo.getId()); // 父记录ID
			params.addProperty("exUserGuid", replyTo.getUserGuid()); // 回复评论时被回复方的userGuid
		}
		params.addProperty("articleId", replyTo.getArticleId());
		params.addProperty("versionNum", ApiClient.version);
		params.addProperty("versionGuid", VERSION_GUID); // 应用GUID
		params.addProperty("articleDate", replyTo.getShowDate()); // 句子发布时间
		params.addProperty("content", content); // 评论内容
		String encrypted = CryptoUtils.encrypt(params.toString());
		String signed = RequestSigner.signWithInt(user.getGuid(), replyTo.getArticleId());
		ApiClient.addComment(encrypted, signed, new Callback<ResultBean<String>>() {
			@Override
			public void onFailure(Call<ResultBean<String>> call, Throwable t) {
				view.onReplyError(R.string.err_add_comment);
			}

			@Override
			public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
				ResultBean<String> resultBean = response.body();
				if (resultBean != null) {
					// The result is decrypted before isSuccess is checked; a failed flag or a null
					// parse both go to onReplyFailed with the server's message.
					Comment comment = JsonUtils.fromJsonClass(CryptoUtils.decrypt((String) resultBean.getResult()), Comment.class);
					if (!resultBean.isSuccess() || comment == null) {
						view.onReplyFailed(resultBean.getMessage());
					} else {
						view.onReplySuccess(comment, R.string.reply_post_success);
					}
				} else {
					// A null body, such as from a non-2xx reply, reports the generic add-comment
					// error.
					view.onReplyError(R.string.err_add_comment);
				}
			}
		});
	}

	@Override
	public void onLoadMore() {
	}
}
