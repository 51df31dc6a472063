package app.notice;

import com.drasatro.moji.model.ResultBean;

import retrofit2.Call;
import wc.c_2;
import wc.e_2;
import wc.i_2;
import wc.o_2;

public interface NoticeApi {
    /**
     * Each call sends the request as a form field named keyValue, with the session passed in the
     * Cookie header. The result comes back as a string in ResultBean.
     */
    @e_2
    @o_2("SysSetting/PostNotification_Encrypt")
    Call<ResultBean<String>> getNotifications(
            @c_2("keyValue") String requestData,
            @i_2("Cookie") String cookies);

    @e_2
    @o_2("SysSetting/PostSetReading")
    Call<ResultBean<String>> setNoticeRead(
            @c_2("keyValue") String requestData,
            @i_2("Cookie") String cookies);

    @e_2
    @o_2("SysSetting/PostDeleteNotice")
    Call<ResultBean<String>> deleteNotice(
            @c_2("keyValue") String requestData,
            @i_2("Cookie") String cookies);

}
