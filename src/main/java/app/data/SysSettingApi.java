package app.data;

import com.drasatro.moji.model.ResultBean;

import retrofit2.Call;

import wc.c_2;
import wc.e_2;
import wc.o_2;

/**
 * Retrofit endpoints for system settings; each call posts a single keyValue field.
 */
public interface SysSettingApi {

    /**
     * 写入系统选项
     * */
    @e_2
    @o_2("SysSetting/PostWriteConfig")
    Call<ResultBean<String>> postWriteConfig(@c_2("keyValue") String keyValue);

    /**
     * "开启"系统选项
     * */
    @e_2
    @o_2("SysSetting/PostOpenConfig")
    Call<ResultBean<String>> postOpenConfig(@c_2("keyValue") String keyValue);
}
