package mvp.wxlogin;

import com.drasatro.moji.model.ResultBean;

import retrofit2.Call;

import wc.c_2;
import wc.e_2;
import wc.i_2;
import wc.o_2;

/**
 * Posts to User/v2PostUserLogin; the encode argument becomes the keyValue parameter.
 */
public interface WxLoginApi {
    @e_2
    @o_2("User/v2PostUserLogin")
    Call<ResultBean<String>> postUserLogin(@c_2("keyValue") String encode, @i_2("Cookie") String cookie,@i_2("apptoken") String apptoken);
}
