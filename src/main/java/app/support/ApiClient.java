/*
 * Builds and caches one Retrofit instance for the current server address and maps each app action
 * to an endpoint call. Methods that take a Callback enqueue the request and get their replies on
 * the main thread through runOnMain. Methods that return a Response execute on the caller's thread
 * and block it. Endpoints come from ServerApi and from interfaces in other packages. Several
 * public methods are aliases that send the same request. Callers build the keyValue and the cookie
 * themselves.
 */
package app.support;

import android.os.Handler;
import android.os.Looper;

import com.drasatro.moji.model.MessageCount;
import com.drasatro.moji.model.ResultBean;
import com.drasatro.moji.model.WXOauth;
import com.drasatro.moji.model.WXUserInfo;
import com.google.gson.JsonObject;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import java.io.IOException;

import app.data.SysSettingApi;
import app.diary.DiaryApi;
import app.notice.NoticeApi;
import app.sentence.SentenceApi;
import app.settings.OpinionApi;
import app.ui.ApiService;
import comment.CommentApi;
import mvp.settings.UserApi;
import mvp.wxlogin.WxLoginApi;
import okhttp3.HttpUrl;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The one HTTP client of the app. Every call is a form POST of a single keyValue field (mostly
 * CryptoUtils ciphertext), with a RequestSigner value in the Cookie header. The server address
 * is the system property moji.server.
 */
public final class ApiClient {
    /**应用版本*/
    public static final String version = "3.0.3";
    /**渠道，上报为 appStore*/
    public static final String versionTag = "mi_android";
    /**登录、注册请求的 apptoken 头*/
    public static final String versionHeader = "android-" + version;

    /**
     * Sent as the versionGuid field of every object that buildCommonParams returns.
     */
    private static final String VERSION_GUID = "35B5012B7D5C910CD840A518CC4DA4CC";
    /**
     * Passed as the appid query parameter by fetchWxOauthToken, with WX_APP_SECRET as the secret
     * parameter.
     */
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";

    /**
     * Created at class load on the main looper, so runnables posted from any thread run on the UI
     * thread, in the order they were posted.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read and written only inside the synchronized retrofit(); everything else reaches it through
     * api().
     */
    private static Retrofit retrofit;

    /**
     * Endpoints that have no interface elsewhere in the project.
     */
    interface ServerApi {
        @FormUrlEncoded
        @POST("User/PostRegister")
        Call<ResultBean<String>> postRegister(@Field("keyValue") String keyValue, @Header("Cookie") String cookie, @Header("apptoken") String apptoken);

        @FormUrlEncoded
        @POST("User/PostVerifyCode")
        Call<ResultBean<String>> postVerifyCode(@Field("keyValue") String keyValue, @Header("Cookie") String cookie);

        @FormUrlEncoded
        @POST("User/PostCheckPhone")
        Call<ResultBean<String>> postCheckPhone(@Field("keyValue") String keyValue, @Header("Cookie") String cookie);

        @FormUrlEncoded
        @POST("User/PostSendEmailCode")
        Call<ResultBean<String>> postSendEmailCode(@Field("keyValue") String keyValue, @Header("Cookie") String cookie);

        @FormUrlEncoded
        @POST("User/PostVerifyEmailCode")
        Call<ResultBean<String>> postVerifyEmailCode(@Field("keyValue") String keyValue, @Header("Cookie") String cookie);

        @FormUrlEncoded
        @POST("User/PostResetPassword")
        Call<ResultBean<String>> postResetPassword(@Field("keyValue") String keyValue, @Header("Cookie") String cookie);

        @FormUrlEncoded
        @POST("User/PostModifyPassword")
        Call<ResultBean<String>> postModifyPassword(@Field("keyValue") String keyValue, @Header("Cookie") String cookie);

        @FormUrlEncoded
        @POST("User/PostPrivacyPwd")
        Call<ResultBean<String>> postPrivacyPwd(@Field("keyValue") String keyValue, @Header("Cookie") String cookie);

        @FormUrlEncoded
        @POST("User/PostClearPrivacyPwd")
        Call<ResultBean<String>> postClearPrivacyPwd(@Field("keyValue") String keyValue, @Header("Cookie") String cookie);

        @FormUrlEncoded
        @POST("User/PostCancelAccount")
        Call<ResultBean<String>> postCancelAccount(@Field("keyValue") String keyValue, @Header("Cookie") String cookie);

        @FormUrlEncoded
        @POST("Vip/PostAmount")
        Call<ResultBean<String>> postAmount(@Field("keyValue") String keyValue, @Header("Cookie") String cookie);

        @FormUrlEncoded
        @POST("Vip/PostPayOrder")
        Call<ResultBean<String>> postPayOrder(@Field("keyValue") String keyValue, @Header("Cookie") String cookie);

        /**
         * The _Encrypt list and detail endpoints take the same single keyValue field as the rest;
         * their payload comes back as a String inside ResultBean.
         */
        @FormUrlEncoded
        @POST("Diary/PostPagerList_Encrypt")
        Call<ResultBean<String>> postPagerList(@Field("keyValue") String keyValue, @Header("Cookie") String cookie);

        @FormUrlEncoded
        @POST("Diary/PostArticleDetail_Encrypt")
        Call<ResultBean<String>> postArticleDetail(@Field("keyValue") String keyValue, @Header("Cookie") String cookie);

        @FormUrlEncoded
        @POST("Diary/PostSubmitArticle")
        Call<ResultBean<String>> postSubmitArticle(@Field("keyValue") String keyValue, @Header("Cookie") String cookie);

        @FormUrlEncoded
        @POST("Diary/PostHotCommentList_Encrypt")
        Call<ResultBean<String>> postHotCommentList(@Field("keyValue") String keyValue, @Header("Cookie") String cookie);

        @FormUrlEncoded
        @POST("Diary/PostCommentList_Encrypt")
        Call<ResultBean<String>> postCommentList(@Field("keyValue") String keyValue, @Header("Cookie") String cookie);

        @FormUrlEncoded
        @POST("Diary/PostAddComment")
        Call<ResultBean<String>> postAddComment(@Field("keyValue") String keyValue, @Header("Cookie") String cookie);

        @FormUrlEncoded
        @POST("Diary/PostDeleteComment")
        Call<ResultBean<String>> postDeleteComment(@Field("keyValue") String keyValue, @Header("Cookie") String cookie);

        @FormUrlEncoded
        @POST("Diary/PostPraiseComment")
        Call<ResultBean<String>> postPraiseComment(@Field("keyValue") String keyValue, @Header("Cookie") String cookie);

        @FormUrlEncoded
        @POST("Diary/PostReportComment")
        Call<ResultBean<String>> postReportComment(@Field("keyValue") String keyValue, @Header("Cookie") String cookie);

        // 微信授权，由服务器地址代答
        @GET("sns/oauth2/access_token")
        Call<WXOauth> getWxAccessToken(@Query("appid") String appId, @Query("secret") String secret,
                                       @Query("code") String code, @Query("grant_type") String grantType);

        /**
         * Plain GETs with query parameters, not form posts; Gson maps the reply straight into
         * WXUserInfo, with no ResultBean wrapper.
         */
        @GET("sns/userinfo")
        Call<WXUserInfo> getWxUserInfo(@Query("access_token") String accessToken, @Query("openid") String openid);
    }

    /**
     * Synchronized so that two threads can't build competing instances, and so that the base-URL
     * check and the swap happen together. The property is read on every call, so changing it
     * redirects all later requests.
     */
    private static synchronized Retrofit retrofit() {
        // Retrofit's builder rejects a base URL without a trailing slash; the default has one.
        String server = System.getProperty("moji.server", "http://127.0.0.1:8080/");
        // Rebuilt when the address changes (tests start servers on free ports).
        if (retrofit == null || !retrofit.baseUrl().toString().equals(server)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(server)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    // Replies are handed to the callbacks on the main thread.
                    .callbackExecutor(ApiClient::runOnMain)
                    .build();
        }
        return retrofit;
    }

    /**
     * Retrofit makes a new proxy for the interface each time, from whatever instance retrofit()
     * returns at that moment, so an address change takes effect on the next request.
     */
    private static <T> T api(Class<T> service) {
        return retrofit().create(service);
    }

    /**
     * versionNum and versionGuid, the fields every request carries.
     */
    public static JsonObject buildCommonParams() {
        // A fresh object on every call, so a caller can add its own fields without touching other
        // requests.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("versionNum", version);
        jsonObject.addProperty("versionGuid", VERSION_GUID);
        return jsonObject;
    }

    public static void runOnMain(Runnable runnable) {
        // Always posts, even from the main thread, so the runnable runs later rather than inline.
        mainHandler.post(runnable);
    }

    /**
     * Qiniu's uploads go to the server's replacement (moji.server), which stands in for the upload host.
     */
    public static UploadManager createUploadManager() {
        HttpUrl server = retrofit().baseUrl();
        return new UploadManager(new Configuration.Builder().useHttps(server.isHttps())
                .zone(new FixedZone(new String[]{server.host() + ":" + server.port()})).build());
    }

    /**
     * The reply, or null when the server can't be reached: the sync steps take null as a failed step.
     */
    private static <T> Response<T> executeOrNull(Call<T> call) {
        // An HTTP error status still yields a Response; null means only that the call failed in
        // transport. Exceptions other than IOException are not caught here.
        try {
            return call.execute();
        } catch (IOException e) {
            return null;
        }
    }

    // ---------------- 用户 ----------------

    public static void fetchUserInfo(String keyValue, String cookie, Callback<ResultBean<String>> callback) {
        // The request runs on OkHttp's threads, and through callbackExecutor onResponse or
        // onFailure then runs on the main thread.
        api(ApiService.class).postUserInfo(keyValue, cookie).enqueue(callback);
    }

    /**
     * Returns at once; the outcome arrives in the callback. It sends the same request, with the
     * same arguments, as postRegisterWithHeader.
     */
    public static void postSigned(String keyValue, String cookie, String apptoken, Callback<ResultBean<String>> callback) {
        api(WxLoginApi.class).postUserLogin(keyValue, cookie, apptoken).enqueue(callback);
    }

    /**
     * WeChat and QQ sign-up: the login endpoint creates the account on first use.
     */
    public static void postRegisterWithHeader(String keyValue, String cookie, String apptoken, Callback<ResultBean<String>> callback) {
        api(WxLoginApi.class).postUserLogin(keyValue, cookie, apptoken).enqueue(callback);
    }

    /**
     * Unlike the two login methods around it, this goes to User/PostRegister on ServerApi.
     */
    public static void postRegister(String keyValue, String cookie, String apptoken, Callback<ResultBean<String>> callback) {
        api(ServerApi.class).postRegister(keyValue, cookie, apptoken).enqueue(callback);
    }

    public static void requestVerifyCode(String keyValue, String cookie, Callback<ResultBean<String>> callback) {
        api(ServerApi.class).postVerifyCode(keyValue, cookie).enqueue(callback);
    }

    /**
     * checkPhoneAccount and preparePhoneCode send the same User/PostCheckPhone request; only the
     * keyValue they are given differs.
     */
    public static void checkPhoneAccount(String keyValue, String cookie, Callback<ResultBean<String>> callback) {
        api(ServerApi.class).postCheckPhone(keyValue, cookie).enqueue(callback);
    }

    public static void preparePhoneCode(String keyValue, String cookie, Callback<ResultBean<String>> callback) {
        api(ServerApi.class).postCheckPhone(keyValue, cookie).enqueue(callback);
    }

    /**
     * sendEmailCode and requestSendEmailCode send the same request.
     */
    public static void sendEmailCode(String keyValue, String cookie, Callback<ResultBean<String>> callback) {
        api(ServerApi.class).postSendEmailCode(keyValue, cookie).enqueue(callback);
    }

    public static void requestSendEmailCode(String keyValue, String cookie, Callback<ResultBean<String>> callback) {
        api(ServerApi.class).postSendEmailCode(keyValue, cookie).enqueue(callback);
    }

    public static void verifyEmailCode(String keyValue, String cookie, Callback<ResultBean<String>> callback) {
        api(ServerApi.class).postVerifyEmailCode(keyValue, cookie).enqueue(callback);
    }

    public static void postResetPassword(String keyValue, String cookie, Callback<ResultBean<String>> callback) {
        api(ServerApi.class).postResetPassword(keyValue, cookie).enqueue(callback);
    }

    /**
     * Goes to User/PostModifyPassword, separate from the reset endpoint above.
     */
    public static void modifyPassword(String keyValue, String cookie, Callback<ResultBean<String>> callback) {
        api(ServerApi.class).postModifyPassword(keyValue, cookie).enqueue(callback);
    }

    public static void uploadPrivacyPassword(String keyValue, String cookie, Callback<ResultBean<String>> callback) {
        api(ServerApi.class).postPrivacyPwd(keyValue, cookie).enqueue(callback);
    }

    /**
     * Clears the privacy password through its own endpoint; uploadPrivacyPassword above sets it.
     */
    public static void requestClearPrivacyPassword(String keyValue, String cookie, Callback<ResultBean<String>> callback) {
        api(ServerApi.class).postClearPrivacyPwd(keyValue, cookie).enqueue(callback);
    }

    public static void requestAccountCancel(String keyValue, String cookie, Callback<ResultBean<String>> callback) {
        api(ServerApi.class).postCancelAccount(keyValue, cookie).enqueue(callback);
    }

    /**
     * Only forwards to requestAccountCancel.
     */
    public static void cancelAccountRequest(String keyValue, String cookie, Callback<ResultBean<String>> callback) {
        requestAccountCancel(keyValue, cookie, callback);
    }

    /**
     * These four profile calls go to UserApi, each with the caller's cookie.
     */
    public static void requestUnbind(String keyValue, String cookie, Callback<ResultBean<String>> callback) {
        api(UserApi.class).postUnbind(keyValue, cookie).enqueue(callback);
    }

    public static void requestSexUpdate(String keyValue, String cookie, Callback<ResultBean<String>> callback) {
        api(UserApi.class).postUpdateSex(keyValue, cookie).enqueue(callback);
    }

    public static void requestNicknameUpdate(String keyValue, String cookie, Callback<ResultBean<String>> callback) {
        api(UserApi.class).postUpdateNickname(keyValue, cookie).enqueue(callback);
    }

    public static void requestAvatarUpdate(String keyValue, String cookie, Callback<ResultBean<String>> callback) {
        api(UserApi.class).postUpdateAvatarUrl(keyValue, cookie).enqueue(callback);
    }

    /** 绑定微信、QQ */
    public static void requestRegisterQuery(String keyValue, String cookie, Callback<ResultBean<String>> callback) {
        // requestRegisterQuery and requestRegister send the same postBind request; only the
        // keyValue they are given differs.
        api(UserApi.class).postBind(keyValue, cookie).enqueue(callback);
    }

    /** 绑定邮箱、手机 */
    public static void requestRegister(String keyValue, String cookie, Callback<ResultBean<String>> callback) {
        api(UserApi.class).postBind(keyValue, cookie).enqueue(callback);
    }

    /**
     * Sends no cookie, unlike the profile updates above.
     */
    public static void requestUploadTokenApi(String keyValue, Callback<ResultBean<String>> callback) {
        api(UserApi.class).postQiniuOperation(keyValue).enqueue(callback);
    }

    /**
     * Blocks the calling thread and throws IOException when the transport fails, unlike the
     * null-returning DiaryApi helpers. grant_type is always authorization_code.
     */
    public static Response<WXOauth> fetchWxOauthToken(String code) throws IOException {
        return api(ServerApi.class).getWxAccessToken(WX_APP_ID, WX_APP_SECRET, code, "authorization_code").execute();
    }

    /**
     * Blocking, like fetchWxOauthToken, and takes the access token and openid as plain query
     * parameters.
     */
    public static Response<WXUserInfo> fetchWxUserInfo(String accessToken, String openid) throws IOException {
        return api(ServerApi.class).getWxUserInfo(accessToken, openid).execute();
    }

    // ---------------- 会员 ----------------

    public static void requestAmount(String keyValue, String cookie, Callback<ResultBean<String>> callback) {
        // Both VIP calls are asynchronous form posts under the Vip/ path, with the caller's
        // cookie.
        api(ServerApi.class).postAmount(keyValue, cookie).enqueue(callback);
    }

    public static void requestPayOrder(String keyValue, String cookie, Callback<ResultBean<String>> callback) {
        api(ServerApi.class).postPayOrder(keyValue, cookie).enqueue(callback);
    }

    // ---------------- 系统 ----------------

    public static Response<ResultBean<String>> requestFeedbackSync(String keyValue) throws IOException {
        // The two feedback methods call SysSettingApi.postOpenConfig and postWriteConfig, send no
        // cookie and block the calling thread.
        return api(SysSettingApi.class).postOpenConfig(keyValue).execute();
    }

    public static Response<ResultBean<String>> sendFeedbackSync(String keyValue) throws IOException {
        return api(SysSettingApi.class).postWriteConfig(keyValue).execute();
    }

    public static void submitOpinion(String keyValue, String cookie, Callback<ResultBean<String>> callback) {
        // Asynchronous; goes to OpinionApi with the caller's cookie.
        api(OpinionApi.class).postOpinion(keyValue, cookie).enqueue(callback);
    }

    public static void requestAnnouncement(String keyValue, String cookie, Callback<ResultBean<String>> callback) {
        api(ApiService.class).getAnnouncement(keyValue, cookie).enqueue(callback);
    }

    public static void requestMessageCount(String keyValue, String cookie, Callback<ResultBean<MessageCount>> callback) {
        // Unlike the other keyValue calls, Gson maps this reply to ResultBean<MessageCount> rather
        // than a String payload.
        api(ApiService.class).getUnreadCount(keyValue, cookie).enqueue(callback);
    }

    public static void getNotifications(String keyValue, String cookie, Callback<ResultBean<String>> callback) {
        api(NoticeApi.class).getNotifications(keyValue, cookie).enqueue(callback);
    }

    public static void markNoticeRead(String keyValue, String cookie, Callback<ResultBean<String>> callback) {
        api(NoticeApi.class).setNoticeRead(keyValue, cookie).enqueue(callback);
    }

    public static void deleteNotification(String keyValue, String cookie, Callback<ResultBean<String>> callback) {
        api(NoticeApi.class).deleteNotice(keyValue, cookie).enqueue(callback);
    }

    /** 公告已读，type 2 */
    public static void postReadReport(String keyValue, String cookie, Callback<ResultBean<String>> callback) {
        // Sends the same request as markNoticeRead; requestReadReport forwards here.
        api(NoticeApi.class).setNoticeRead(keyValue, cookie).enqueue(callback);
    }

    public static void requestReadReport(String keyValue, String cookie, Callback<ResultBean<String>> callback) {
        postReadReport(keyValue, cookie, callback);
    }

    // ---------------- 日记、分类、七牛 ----------------

    public static Response<ResultBean<String>> requestSentence(String keyValue) throws IOException {
        // Blocking, and sent without a cookie.
        return api(ApiService.class).postSentence(keyValue).execute();
    }

    public static Response<ResultBean<String>> requestSensitiveWords(String keyValue, String cookie) throws IOException {
        return api(ApiService.class).checkSensitiveWords(keyValue, cookie).execute();
    }

    /**
     * requestPaymentSync forwards here, so both fetch the pager list.
     */
    public static Response<ResultBean<String>> requestPagers(String keyValue, String cookie) throws IOException {
        return api(ServerApi.class).postPagerList(keyValue, cookie).execute();
    }

    public static Response<ResultBean<String>> requestPaymentSync(String keyValue, String cookie) throws IOException {
        return requestPagers(keyValue, cookie);
    }

    /** 全量分类 */
    public static Response<ResultBean<String>> requestPlainSync(String keyValue, String cookie) throws IOException {
        // The DiaryApi calls from here to requestRecordById go through executeOrNull. A transport
        // failure returns null rather than throwing, while an error status still comes back as a
        // Response.
        return executeOrNull(api(DiaryApi.class).postCategoryList(keyValue, cookie));
    }

    /** 新建、编辑分类 */
    public static Response<ResultBean<String>> requestCollectSync(String keyValue, String cookie) throws IOException {
        return executeOrNull(api(DiaryApi.class).postEditCategory(keyValue, cookie));
    }

    /** 删除分类 */
    public static Response<ResultBean<String>> requestGoodsSync(String keyValue, String cookie) throws IOException {
        return executeOrNull(api(DiaryApi.class).postDeleteCategory(keyValue, cookie));
    }

    /** 新建、编辑日记 */
    public static Response<ResultBean<String>> requestLikeSync(String keyValue, String cookie) throws IOException {
        return executeOrNull(api(DiaryApi.class).postEditDiary(keyValue, cookie));
    }

    /** 彻底删除日记 */
    public static Response<ResultBean<String>> requestFollowSync(String keyValue, String cookie) throws IOException {
        return executeOrNull(api(DiaryApi.class).postDeleteDiary(keyValue, cookie));
    }

    /** 软删除、恢复日记 */
    public static Response<ResultBean<String>> requestBlockSync(String keyValue, String cookie) throws IOException {
        return executeOrNull(api(DiaryApi.class).postFalseDeleteDiary(keyValue, cookie));
    }

    /** 移动日记分类 */
    public static Response<ResultBean<String>> requestCoverUpdate(String keyValue, String cookie) throws IOException {
        // Same null-on-failure path; moves a diary to another category.
        return executeOrNull(api(DiaryApi.class).postMoveDiaryCategory(keyValue, cookie));
    }

    /** 拉取日记变更 */
    public static Response<ResultBean<String>> requestAccountRecord(String keyValue, String cookie) throws IOException {
        return executeOrNull(api(DiaryApi.class).postFetchDiaryChanges(keyValue, cookie));
    }

    /** 上传Token */
    public static Response<ResultBean<String>> requestRecordById(String keyValue) throws IOException {
        // Sent without a cookie, like requestUploadTokenApi, but to DiaryApi and blocking.
        return executeOrNull(api(DiaryApi.class).postQiniuOperation(keyValue));
    }

    // ---------------- 长句、评论、消息 ----------------

    public static void requestArticleList(String keyValue, String cookie, Callback<ResultBean<String>> callback) {
        // fetchSentenceHistory forwards here, so both fetch the same list.
        api(SentenceApi.class).fetchArticleList(keyValue, cookie).enqueue(callback);
    }

    public static void fetchSentenceHistory(String keyValue, String cookie, Callback<ResultBean<String>> callback) {
        requestArticleList(keyValue, cookie, callback);
    }

    public static void getSentence(String keyValue, String cookie, Callback<ResultBean<String>> callback) {
        // getSentence and submitSentence are asynchronous calls to ServerApi's Diary article
        // endpoints.
        api(ServerApi.class).postArticleDetail(keyValue, cookie).enqueue(callback);
    }

    public static void submitSentence(String keyValue, String cookie, Callback<ResultBean<String>> callback) {
        api(ServerApi.class).postSubmitArticle(keyValue, cookie).enqueue(callback);
    }

    public static Response<ResultBean<String>> getHotComments(String keyValue, String cookie) throws IOException {
        // Blocking. getComments and loadMoreComments share PostCommentList_Encrypt: the first
        // waits for the reply, and the second hands it to a callback.
        return api(ServerApi.class).postHotCommentList(keyValue, cookie).execute();
    }

    public static Response<ResultBean<String>> getComments(String keyValue, String cookie) throws IOException {
        return api(ServerApi.class).postCommentList(keyValue, cookie).execute();
    }

    public static void loadMoreComments(String keyValue, String cookie, Callback<ResultBean<String>> callback) {
        api(ServerApi.class).postCommentList(keyValue, cookie).enqueue(callback);
    }

    public static void addComment(String keyValue, String cookie, Callback<ResultBean<String>> callback) {
        // The add, delete, praise and report calls are asynchronous and carry the caller's cookie.
        api(ServerApi.class).postAddComment(keyValue, cookie).enqueue(callback);
    }

    public static void deleteComment(String keyValue, String cookie, Callback<ResultBean<String>> callback) {
        api(ServerApi.class).postDeleteComment(keyValue, cookie).enqueue(callback);
    }

    public static void praiseComment(String keyValue, String cookie, Callback<ResultBean<String>> callback) {
        api(ServerApi.class).postPraiseComment(keyValue, cookie).enqueue(callback);
    }

    public static void reportComment(String keyValue, String cookie, Callback<ResultBean<String>> callback) {
        api(ServerApi.class).postReportComment(keyValue, cookie).enqueue(callback);
    }

    public static void getCommentList(String keyValue, String cookie, Callback<ResultBean<String>> callback) {
        // These three go to CommentApi, not to ServerApi's Diary comment endpoints.
        api(CommentApi.class).getUserCommentList(keyValue, cookie).enqueue(callback);
    }

    public static void markCommentRead(String keyValue, String cookie, Callback<ResultBean<String>> callback) {
        api(CommentApi.class).setUserReadComment(keyValue, cookie).enqueue(callback);
    }

    /** 删除已读记录 */
    public static void updateCommentStatus(String keyValue, String cookie, Callback<ResultBean<String>> callback) {
        api(CommentApi.class).delUserReadRecord(keyValue, cookie).enqueue(callback);
    }
}
