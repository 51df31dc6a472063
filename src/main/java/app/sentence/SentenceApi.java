package app.sentence;

import com.drasatro.moji.model.ResultBean;

import retrofit2.Call;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Field;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * 长句
 */
public interface SentenceApi {

	// 获取长句列表api
	@FormUrlEncoded
	@POST("Diary/PostArticleList_Encrypt")
	Call<ResultBean<String>> fetchArticleList(
		@Field("keyValue") String keyValue,
		@Header("Cookie") String sign
	);
}
