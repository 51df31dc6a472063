package app.ui;

import com.drasatro.moji.model.MessageCount;
import com.drasatro.moji.model.ResultBean;

import http.FormField;
import http.FormEncoded;
import http.HeaderParam;
import http.PostPath;

import retrofit2.Call;

/**
 * All endpoints are form-encoded POSTs. The payload goes in the single "keyValue" field, which is
 * encrypted for most calls.
 */
public interface ApiService {
    @FormEncoded
    @PostPath("SysSetting/PostUnReadCount2")
    Call<ResultBean<MessageCount>> getUnreadCount(@FormField("keyValue") String keyValue, @HeaderParam("Cookie") String cookie);

    @FormEncoded
    @PostPath("User/PostLoginCodeResponse")
    Call<ResultBean<String>> getLoginCodeResponse(@FormField("keyValue") String loginInfoEncrypted, @HeaderParam("Cookie") String cookie);

    @FormEncoded
    @PostPath("Diary/PostArticleSentence_Encrypt")
    Call<ResultBean<String>> postSentence(@FormField("keyValue") String encrypted);

    @FormEncoded
    @PostPath("User/PostUpdateLogUserInfo")
    Call<ResultBean<String>> updateUserInfoLog(@FormField("keyValue") String encrypted,
                                               @HeaderParam("Cookie") String cookie);

    @FormEncoded
    @PostPath("Diary/PostSensitiveWords")
    Call<ResultBean<String>> checkSensitiveWords(@FormField("keyValue") String encrypted,
                                                @HeaderParam("Cookie") String cookie);

    @FormEncoded
    @PostPath("User/v2PostUserInfo")
    Call<ResultBean<String>> postUserInfo(@FormField("keyValue") String encrypted,
                                          @HeaderParam("Cookie") String cookie);

    @FormEncoded
    @PostPath("User/PostCreateTable")
    Call<ResultBean<String>> createTable(@FormField("keyValue") String encrypted,
                                         @HeaderParam("Cookie") String cookie);

    @FormEncoded
    @PostPath("SysSetting/PostAnnouncement_Encrypt")
    Call<ResultBean<String>> getAnnouncement(@FormField("keyValue") String encrypted,
                                             @HeaderParam("Cookie") String cookie);
}
