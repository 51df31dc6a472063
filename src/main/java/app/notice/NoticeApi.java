/*
 * Declares Retrofit POST calls for three notification endpoints. Each sends the caller's data as
 * the form-encoded keyValue field and the given cookie string as the Cookie header, and returns a
 * Call wrapping a ResultBean of String.
 */
package app.notice;

import com.drasatro.moji.model.ResultBean;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface NoticeApi {
    @FormUrlEncoded
    @POST("SysSetting/PostNotification_Encrypt")
    Call<ResultBean<String>> getNotifications(
            @Field("keyValue") String requestData,
            @Header("Cookie") String cookies);

    @FormUrlEncoded
    @POST("SysSetting/PostSetReading")
    Call<ResultBean<String>> setNoticeRead(
            @Field("keyValue") String requestData,
            @Header("Cookie") String cookies);

    @FormUrlEncoded
    @POST("SysSetting/PostDeleteNotice")
    Call<ResultBean<String>> deleteNotice(
            @Field("keyValue") String requestData,
            @Header("Cookie") String cookies);

}
