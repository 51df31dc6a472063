/*
 * Retrofit declarations of form-url-encoded POST endpoints for user settings. Every call sends its
 * single string argument as the keyValue form field, whatever the parameter is named.
 */
package mvp.settings;

import com.drasatro.moji.model.ResultBean;

import retrofit2.Call;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface UserApi {

    /**
     * Each method returns a Retrofit Call that sends nothing until it is executed or enqueued. The
     * second argument becomes the Cookie header.
     */
    @FormUrlEncoded
    @POST("User/PostUnBund")
    Call<ResultBean<String>> postUnbind(@Field("keyValue") String phone, @Header("Cookie") String cookie);

    @FormUrlEncoded
    @POST("User/PostUpdateSex")
    Call<ResultBean<String>> postUpdateSex(@Field("keyValue") String phone, @Header("Cookie") String cookie);

    @FormUrlEncoded
    @POST("User/PostUpdateNickname")
    Call<ResultBean<String>> postUpdateNickname(@Field("keyValue") String phone, @Header("Cookie") String cookie);

    @FormUrlEncoded
    @POST("User/PostUpdateAvatarUrl")
    Call<ResultBean<String>> postUpdateAvatarUrl(@Field("keyValue") String phone, @Header("Cookie") String cookie);

    @FormUrlEncoded
    @POST("User/PostBind")
    Call<ResultBean<String>> postBind(@Field("keyValue") String phone, @Header("Cookie") String header);

    /**
     * The only endpoint here without a Cookie header; it sends the keyValue field alone.
     */
    @FormUrlEncoded
    @POST("QiniuManage/PostQiniuOperation")
    Call<ResultBean<String>> postQiniuOperation(@Field("keyValue") String fileKeys);
}
