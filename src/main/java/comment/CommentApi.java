package comment;

import com.drasatro.moji.model.ResultBean;

import http.Header;
import http.JsonBody;
import http.Param;
import http.RequestPath;
import retrofit2.Call;

    public interface CommentApi {
        /**
         * 获取评论列表
         *
         * @param jParam   请求参数
         * @param cookieHd cookie头
         * @return 执行后返回的结果包装
         */
        @JsonBody
        @RequestPath("Diary/PostUserCommentList_Encrypt")
        Call<ResultBean<String>> getUserCommentList(@Param("keyValue") String jParam, @Header("Cookie") String cookieHd);

        /**
         * 设置为已读评论
         *
         * @param jParam   请求参数
         * @param cookieHd cookie头
         * @return 执行后返回的结果包装
         */
        @JsonBody
        @RequestPath("Diary/PostSetUserReadComment")
        Call<ResultBean<String>> setUserReadComment(@Param("keyValue") String jParam, @Header("Cookie") String cookieHd);

        /**
         * 删除已读记录
         *
         * @param jParam   请求参数
         * @param cookieHd cookie头
         * @return 执行后返回的结果包装
         */
        @JsonBody
        @RequestPath("Diary/PostDelUserReadRecord")
        Call<ResultBean<String>> delUserReadRecord(@Param("keyValue") String jParam, @Header("Cookie") String cookieHd);

    }
