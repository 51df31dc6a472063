/*
 * Runs the sentence comment screen: fetches the sentence, then its first comment page, pages
 * further with a last-id cursor, and sends, deletes, praises and reports comments. Each request
 * body is JSON encrypted with CryptoUtils and signed with RequestSigner using the user read once
 * at construction, so every call needs a logged-in user. Responses are decrypted, parsed with
 * JsonUtils and passed to the view. `onRefresh` loads the sentence until one has arrived, and
 * comments after that. The first page combines hot and latest comments, fetched together on an
 * RxJava IO thread.
 */
package com.drasatro.moji.view.sentence;

import com.drasatro.moji.R;
import com.drasatro.moji.model.Comment;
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

import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import contract.ICommentPresenter;
import contract.ICommentView;
import contract.SentenceActivityView;

class CommentPresenter implements ICommentPresenter {

    private final ICommentView view;
    private final SentenceActivityView repository;
    /**
     * Taken once from UserCache; its GUID signs every request.
     */
    private final User user;
    /**
     * Id of the last comment in the latest-comments list, sent as lastId by onLoadMore;
     * loadComments resets the page with lastId 0 and sets it again.
     */
    private int lastCommentId;
    /**
     * Written on the IO thread in fetchCommentBundle and read in onNext on the main thread.
     */
    private int commentCount;
    Sentence sentence;
    /**
     * sentenceReady switches onRefresh from loading the sentence to loading comments; both flags
     * are set only by a successful loadSentence.
     */
    boolean sentenceFetched, sentenceReady;

    CommentPresenter(ICommentView view, SentenceActivityView repository, Sentence sentence) {
        this.view = view;
        this.repository = repository;
        this.sentence = sentence;
        this.user = UserCache.getUser();
        view.attachPresenter(this);
    }

    @Override
    public void start() {
    }

    @Override
    public void onRefresh() {
        // The first refresh fetches the sentence, which then calls loadComments; later refreshes
        // reload only comments.
        if (sentenceReady) {
            loadComments();
        } else {
            loadSentence();
        }
    }

    @Override
    public void onLoadMore() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("articleId", sentence.getId());
        jsonObject.addProperty("versionNum", ApiClient.version);
        jsonObject.addProperty("versionGuid", "YOUR_VERSION_GUID");
        jsonObject.addProperty("showDate", sentence.getShowDate());
        // Cursor from the previous page; pages hold at most 20 comments.
        jsonObject.addProperty("lastId", lastCommentId);
        jsonObject.addProperty("pageSize", 20);
        String signature = RequestSigner.signArticle(user.getGuid(), sentence.getId());
        ApiClient.loadMoreComments(CryptoUtils.encrypt(jsonObject.toString()), signature, new Callback<ResultBean<String>>() {
            @Override
            public void onFailure(Call<ResultBean<String>> call, Throwable t) {
                view.showEmpty();
                view.onComplete();
            }

            @Override
            public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
                ResultBean<String> resultBean = response.body();
                if (resultBean == null || !resultBean.isSuccess()) {
                    view.showEmpty();
                    view.onComplete();
                    return;
                }
                List<Comment> comments = JsonUtils.fromJsonType(CryptoUtils.decrypt(resultBean.getResult()), new TypeToken<List<Comment>>() {
                }.getType());
                if (comments != null) {
                    if (comments.size() != 0) {
                        // The cursor moves only on a non-empty page, so an empty page leaves it
                        // where it was.
                        lastCommentId = comments.get(comments.size() - 1).getId();
                    }
                    view.showMoreItems(comments);
                    // A short page means the end: 13 comments, for instance, hides the load-more
                    // footer.
                    if (comments.size() < 20) {
                        view.hideLoading();
                    }
                } else {
                    view.hideLoading();
                }
                view.onComplete();
            }
        });
    }

    @Override
    public void deleteComment(Comment comment, int pos) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("articleId", sentence.getId());
        jsonObject.addProperty("versionNum", ApiClient.version);
        jsonObject.addProperty("versionGuid", "YOUR_VERSION_GUID");
        jsonObject.addProperty("commentId", comment.getId());
        jsonObject.addProperty("showDate", sentence.getShowDate());
        ApiClient.deleteComment(CryptoUtils.encrypt(jsonObject.toString()), RequestSigner.signComment(user.getGuid(), comment.getId()), new Callback<ResultBean<String>>() {
            @Override
            public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
                ResultBean<String> resultBean = response.body();
                if (resultBean == null || !resultBean.isSuccess()) {
                    view.showDeleteFailed(R.string.comment_delete_failed);
                    return;
                }
                // pos is passed through unchanged so the view can remove that row.
                view.onCommentDeleted(R.string.comment_deleted, pos);
            }

            @Override
            public void onFailure(Call<ResultBean<String>> call, Throwable t) {
                view.showDeleteFailed(R.string.comment_delete_failed);
            }
        });
    }

    @Override
    public void praiseComment(int commentId, int praise, int pos) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("articleId", sentence.getId());
        jsonObject.addProperty("versionNum", ApiClient.version);
        jsonObject.addProperty("versionGuid", "YOUR_VERSION_GUID");
        jsonObject.addProperty("commentId", commentId);
        jsonObject.addProperty("articleDate", sentence.getShowDate());
        // praise goes out as the request type, and on success the view is told the comment is
        // praised only when praise == 1.
        jsonObject.addProperty("type", praise);
        String signature = RequestSigner.signComment(user.getGuid(), commentId);
        ApiClient.praiseComment(CryptoUtils.encrypt(jsonObject.toString()), signature, new Callback<ResultBean<String>>() {
            @Override
            public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
                ResultBean<String> resultBean = response.body();
                if (resultBean != null && resultBean.isSuccess()) {
                    view.onPraiseChanged(pos, praise == 1);
                }
            }

            // Failures are ignored; the row keeps its current praise state.
            @Override
            public void onFailure(Call<ResultBean<String>> call, Throwable t) {

            }
        });
    }

    @Override
    public void reportComment(Comment comment, int pos) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("articleId", sentence.getId());
        jsonObject.addProperty("versionNum", ApiClient.version);
        jsonObject.addProperty("versionGuid", "YOUR_VERSION_GUID");
        jsonObject.addProperty("commentId", comment.getId());
        jsonObject.addProperty("reportedUserGuid", comment.getUserGuid());
        jsonObject.addProperty("articleDate", sentence.getShowDate());
        // The pos argument is sent as the report type.
        jsonObject.addProperty("type", pos);
        ApiClient.reportComment(CryptoUtils.encrypt(jsonObject.toString()), RequestSigner.signComment(user.getGuid(), comment.getId()), new Callback<ResultBean<String>>() {
            @Override
            public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
                ResultBean<String> resultBean = response.body();
                if (resultBean == null || !resultBean.isSuccess()) {
                    view.onReportFailed(R.string.comment_report_failed);
                    return;
                }
                view.onReportSuccess(R.string.comment_report_success);
            }

            @Override
            public void onFailure(Call<ResultBean<String>> call, Throwable t) {
                view.onReportFailed(R.string.comment_report_failed);
            }
        });
    }

    public void loadSentence() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("versionNum", ApiClient.version);
        jsonObject.addProperty("versionGuid", "YOUR_VERSION_GUID");
        String signature = RequestSigner.signSentence(sentence.getId(), sentence.getId());
        ApiClient.getSentence(CryptoUtils.encrypt(jsonObject.toString()), signature, new Callback<ResultBean<String>>() {
            @Override
            public void onFailure(Call<ResultBean<String>> call, Throwable t) {
                view.showEmpty();
                view.onComplete();
            }

            @Override
            public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
                ResultBean<String> resultBean = response.body();
                if (resultBean == null || !resultBean.isSuccess()) {
                    view.showEmpty();
                    view.onComplete();
                    return;
                }
                // A body that does not parse into a Sentence is treated like a failed request.
                Sentence parsed = JsonUtils.fromJsonClass(CryptoUtils.decrypt(resultBean.getResult()), Sentence.class);
                if (parsed == null) {
                    view.showEmpty();
                    view.onComplete();
                    return;
                }
                // The server copy replaces the passed-in sentence, so loadComments uses its id,
                // show date and comment count.
                sentence = parsed;
                sentenceReady = true;
                view.showSentence(sentence);
                repository.bindShareView(sentence);
                loadComments();
                sentenceFetched = true;
            }
        });
    }

    private void loadComments() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("articleId", sentence.getId());
        jsonObject.addProperty("versionNum", ApiClient.version);
        jsonObject.addProperty("versionGuid", "YOUR_VERSION_GUID");
        jsonObject.addProperty("showDate", sentence.getShowDate());
        jsonObject.addProperty("lastId", 0);
        jsonObject.addProperty("pageSize", 20);
        String signature = RequestSigner.signArticle(user.getGuid(), sentence.getId());
        // fetchCommentBundle runs two blocking calls on Schedulers.io(), and results arrive on the
        // main thread; an exception it throws reaches onError, which shows the empty state.
        Observable.<ZipComment>create(emitter -> fetchCommentBundle(jsonObject, signature, emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ZipComment>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ZipComment zipComment) {
                try {
                    // The latest-comments group is always the last title: with a hot group present
                    // it is index 1, otherwise index 0.
                    String title = zipComment.getTitles().size() > 1 ? zipComment.getTitles().get(1) : zipComment.getTitles().get(0);
                    view.showComments(zipComment, commentCount);
                    List<Comment> comments = zipComment.getComments().get(title);
                    if (comments != null) {
                        if (comments.size() >= 1) {
                            lastCommentId = comments.get(comments.size() - 1).getId();
                        }
                        // As in onLoadMore, fewer than 20 latest comments means there is no more
                        // to page.
                        if (comments.size() < 20) {
                            view.hideLoading();
                        }
                    } else {
                        view.hideLoading();
                    }
                    view.onComplete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    view.hideLoading();
                    view.onComplete();
                }
            }

            @Override
            public void onError(Throwable e) {
                view.showEmpty();
                view.onComplete();
            }

            @Override
            public void onComplete() {
                view.onComplete();
            }
        });
    }

    // Loads hot comments and the latest comments synchronously and emits them as one grouped result.
    private void fetchCommentBundle(JsonObject jsonObject, String signature, ObservableEmitter emitter) throws IOException {
        ZipComment zipComment = new ZipComment();
        Response<ResultBean<String>> hot = ApiClient.getHotComments(CryptoUtils.encrypt(jsonObject.toString()), signature);
        Response<ResultBean<String>> time = ApiClient.getComments(CryptoUtils.encrypt(jsonObject.toString()), signature);
        if (hot != null && hot.body() != null) {
            List<Comment> hComments = JsonUtils.fromJsonType(CryptoUtils.decrypt(hot.body().getResult()), new TypeToken<List<Comment>>() {
            }.getType());
            if (hComments != null && hComments.size() != 0) {
                // The hot title embeds the number of hot comments returned, e.g. 3.
                String key = String.format("热门评论（%s）", hComments.size());
                zipComment.getTitles().add(key);
                zipComment.getComments().put(key, hComments);
            }
        }
        // Snapshot of the total later passed to view.showComments.
        commentCount = sentence.getCommentCount();
        String key = String.format("评论总数（%s）", sentence.getCommentCount());
        zipComment.getTitles().add(key);
        List<Comment> sComments = JsonUtils.fromJsonType(CryptoUtils.decrypt(time.body().getResult()), new TypeToken<List<Comment>>() {
        }.getType());
        zipComment.getComments().put(key, sComments);
        emitter.onNext(zipComment);
    }

    @Override
    public void sendComment(String message, Comment replyComment) {
        JsonObject requestObj = new JsonObject();
        requestObj.addProperty("articleId", sentence.getId());
        requestObj.addProperty("versionNum", ApiClient.version);
        requestObj.addProperty("versionGuid", "YOUR_VERSION_GUID");
        // A top-level comment sends parentId 0 and an empty exUserGuid; a reply sends the replied
        // comment's id and author.
        requestObj.addProperty("parentId", replyComment == null ? 0 : replyComment.getId());
        requestObj.addProperty("exUserGuid", replyComment == null ? "" : replyComment.getUserGuid());
        requestObj.addProperty("articleDate", sentence.getShowDate());
        requestObj.addProperty("content", message);
        ApiClient.addComment(CryptoUtils.encrypt(requestObj.toString()), RequestSigner.signArticle(user.getGuid(), sentence.getId()), new Callback<ResultBean<String>>() {
            @Override
            public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
                ResultBean<String> resultBean = response.body();
                if (resultBean != null) {
                    Comment comment = JsonUtils.fromJsonClass(CryptoUtils.decrypt(resultBean.getResult()), Comment.class);
                    // Success needs both the server flag and a parsed comment; otherwise the
                    // server's message is shown. After success the whole list is reloaded.
                    if (resultBean.isSuccess() && comment != null) {
                        view.onCommentSent(comment, resultBean.getMessage());
                        loadComments();
                    } else {
                        view.showSendMessage(resultBean.getMessage());
                    }
                } else {
                    view.showSendFailed(R.string.send_failed);
                }
            }

            @Override
            public void onFailure(Call<ResultBean<String>> call, Throwable t) {
                view.showSendFailed(R.string.send_failed);
            }
        });
    }

    public void showLoading() {
        view.showCommentInput();
    }

    public void hideLoading() {
        view.showRefreshing();
    }

    public boolean isLoggedIn() {
        // Result comes from VipUtil.isVipActive on the user captured at construction.
        return VipUtil.isVipActive(user);
    }
}
