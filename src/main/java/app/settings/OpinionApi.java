/*
 * Retrofit declaration for posting feedback: one form-encoded keyValue field plus the guid sent as
 * the Cookie header.
 */
package app.settings;

import com.drasatro.moji.model.ResultBean;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface OpinionApi {


    //意见反馈
    @FormUrlEncoded
    @POST("SysSetting/PostOpinion")
    Call<ResultBean<String>> postOpinion(@Field("keyValue") String keyValue, @Header("Cookie") String guid);
}
