package mvp.settings;

import com.drasatro.moji.model.ResultBean;

import retrofit2.Call;

import wc.c_2;
import wc.e_2;
import wc.i_2;
import wc.o_2;

/**
 * Each call returns a ResultBean with a String payload. Every endpoint here takes a Cookie value,
 * except postQiniuOperation.
 */
public interface UserApi {

    @e_2
    @o_2("User/PostUnBund")
    Call<ResultBean<String>> postUnbind(@c_2("keyValue") String phone, @i_2("Cookie") String cookie);

    @e_2
    @o_2("User/PostUpdateSex")
    Call<ResultBean<String>> postUpdateSex(@c_2("keyValue") String phone, @i_2("Cookie") String cookie);

    @e_2
    @o_2("User/PostUpdateNickname")
    Call<ResultBean<String>> postUpdateNickname(@c_2("keyValue") String phone, @i_2("Cookie") String cookie);

    @e_2
    @o_2("User/PostUpdateAvatarUrl")
    Call<ResultBean<String>> postUpdateAvatarUrl(@c_2("keyValue") String phone, @i_2("Cookie") String cookie);

    @e_2
    @o_2("User/PostBind")
    Call<ResultBean<String>> postBind(@c_2("keyValue") String phone, @i_2("Cookie") String header);

    /**
     * Takes only fileKeys as keyValue and no Cookie value.
     */
    @e_2
    @o_2("QiniuManage/PostQiniuOperation")
    Call<ResultBean<String>> postQiniuOperation(@c_2("keyValue") String fileKeys);
}
