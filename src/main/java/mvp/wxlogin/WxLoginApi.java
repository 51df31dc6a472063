/*
 * Retrofit declaration of one login endpoint. It posts a keyValue form field with Cookie and
 * apptoken headers.
 */
package mvp.wxlogin;

import com.drasatro.moji.model.ResultBean;

import retrofit2.Call;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface WxLoginApi {
    @FormUrlEncoded
    @POST("User/v2PostUserLogin")
    Call<ResultBean<String>> postUserLogin(@Field("keyValue") String encode, @Header("Cookie") String cookie,@Header("apptoken") String apptoken);
}
