/*
 * Retrofit interface whose two calls each POST one form-encoded keyValue field to a path relative
 * to the client's base URL and return a ResultBean of String.
 */
package app.data;

import com.drasatro.moji.model.ResultBean;

import retrofit2.Call;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SysSettingApi {

    /**
     * 写入系统选项
     * */
    @FormUrlEncoded
    @POST("SysSetting/PostWriteConfig")
    Call<ResultBean<String>> postWriteConfig(@Field("keyValue") String keyValue);

    /**
     * "开启"系统选项
     * */
    @FormUrlEncoded
    @POST("SysSetting/PostOpenConfig")
    Call<ResultBean<String>> postOpenConfig(@Field("keyValue") String keyValue);
}
