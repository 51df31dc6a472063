package comment;

import com.drasatro.moji.model.ResultBean;

import retrofit2.http.Header;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Field;
import retrofit2.http.POST;
import retrofit2.Call;

    public interface CommentApi {
        /**
         * 获取评论列表
         *
         * @param jParam   请求参数
         * @param cookieHd cookie头
         * @return 执行后返回的结果包装
         */
        @FormUrlEncoded
        @POST("Diary/PostUserCommentList_Encrypt")
        Call<ResultBean<String>> getUserCommentList(@Field("keyValue") String jParam, @Header("Cookie") String cookieHd);

        /**
         * 设置为已读评论
         *
         * @param jParam   请求参数
         * @param cookieHd cookie头
         * @return 执行后返回的结果包装
         */
        @FormUrlEncoded
        @POST("Diary/PostSetUserReadComment")
        Call<ResultBean<String>> setUserReadComment(@Field("keyValue") String jParam, @Header("Cookie") String cookieHd);

        /**
         * 删除已读记录
         *
         * @param jParam   请求参数
         * @param cookieHd cookie头
         * @return 执行后返回的结果包装
         */
        @FormUrlEncoded
        @POST("Diary/PostDelUserReadRecord")
        Call<ResultBean<String>> delUserReadRecord(@Field("keyValue") String jParam, @Header("Cookie") String cookieHd);

    }
