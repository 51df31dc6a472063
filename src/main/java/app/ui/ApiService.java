/*
 * Declares Retrofit endpoints for unread counts, login codes, sentences, user info, sensitive-word
 * checks, table creation and announcements. Every call posts a form-encoded body with one keyValue
 * field, which most parameter names describe as an encrypted payload. Every call except
 * postSentence also sends a Cookie header. Responses come wrapped in ResultBean: MessageCount for
 * the unread count and String for the rest. Each method returns an unexecuted Call for the caller
 * to run.
 */
package app.ui;

import com.drasatro.moji.model.MessageCount;
import com.drasatro.moji.model.ResultBean;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

import retrofit2.Call;

public interface ApiService {
    @FormUrlEncoded
    @POST("SysSetting/PostUnReadCount2")
    Call<ResultBean<MessageCount>> getUnreadCount(@Field("keyValue") String keyValue, @Header("Cookie") String cookie);

    @FormUrlEncoded
    @POST("User/PostLoginCodeResponse")
    Call<ResultBean<String>> getLoginCodeResponse(@Field("keyValue") String loginInfoEncrypted, @Header("Cookie") String cookie);

    /**
     * The only endpoint sent without a Cookie header.
     */
    @FormUrlEncoded
    @POST("Diary/PostArticleSentence_Encrypt")
    Call<ResultBean<String>> postSentence(@Field("keyValue") String encrypted);

    @FormUrlEncoded
    @POST("User/PostUpdateLogUserInfo")
    Call<ResultBean<String>> updateUserInfoLog(@Field("keyValue") String encrypted,
                                               @Header("Cookie") String cookie);

    @FormUrlEncoded
    @POST("Diary/PostSensitiveWords")
    Call<ResultBean<String>> checkSensitiveWords(@Field("keyValue") String encrypted,
                                                @Header("Cookie") String cookie);

    @FormUrlEncoded
    @POST("User/v2PostUserInfo")
    Call<ResultBean<String>> postUserInfo(@Field("keyValue") String encrypted,
                                          @Header("Cookie") String cookie);

    @FormUrlEncoded
    @POST("User/PostCreateTable")
    Call<ResultBean<String>> createTable(@Field("keyValue") String encrypted,
                                         @Header("Cookie") String cookie);

    @FormUrlEncoded
    @POST("SysSetting/PostAnnouncement_Encrypt")
    Call<ResultBean<String>> getAnnouncement(@Field("keyValue") String encrypted,
                                             @Header("Cookie") String cookie);
}
