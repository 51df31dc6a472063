/*
 * Retrofit declarations of the form-encoded POST endpoints used for diary and category sync and
 * for a storage operation call. Each takes its payload as a single keyValue form field and returns
 * a call that yields a ResultBean whose result is a string.
 */
package app.diary;

import com.drasatro.moji.model.ResultBean;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Every method except the storage operation call also sends its guid argument as the Cookie
 * header. The interface only describes requests: the caller gets a Call that it has to execute or
 * enqueue.
 */
public interface DiaryApi {

    //获取日记分类
    @FormUrlEncoded
    @POST("Diary/v2PostCategoryList")
    Call<ResultBean<String>> postCategoryList(@Field("keyValue") String keyValue,@Header("Cookie") String guid);
    //七牛存储操作
    @FormUrlEncoded
    @POST("QiniuManage/v2PostQiniuOperation")
    Call<ResultBean<String>> postQiniuOperation(@Field("keyValue") String keyValue);

    //移动日记分类
    @FormUrlEncoded
    @POST("Diary/v2PostMoveDiaryCategory")
    Call<ResultBean<String>> postMoveDiaryCategory(@Field("keyValue") String keyValue,@Header("Cookie") String guid);

    //编辑分类
    @FormUrlEncoded
    @POST("Diary/v2PostEditCategory")
    Call<ResultBean<String>> postEditCategory(@Field("keyValue") String keyValue,@Header("Cookie") String guid);

    //获取日记变更
    @FormUrlEncoded
    @POST("Diary/v2PostFetchDiaryChanges")
    Call<ResultBean<String>> postFetchDiaryChanges(@Field("keyValue") String keyValue,@Header("Cookie") String guid);

    //删除日记
    @FormUrlEncoded
    @POST("Diary/v2PostDeleteDiary")
    Call<ResultBean<String>> postDeleteDiary(@Field("keyValue") String keyValue,@Header("Cookie") String guid);


    //删除分类同步
    @FormUrlEncoded
    @POST("Diary/v2PostDeleteCategory")
    Call<ResultBean<String>> postDeleteCategory(@Field("keyValue") String keyValue,@Header("Cookie") String guid);

    //编辑日记
    @FormUrlEncoded
    @POST("Diary/v2PostEditDiary")
    Call<ResultBean<String>> postEditDiary(@Field("keyValue") String keyValue,@Header("Cookie") String guid);
    //软删除日记
    @FormUrlEncoded
    @POST("Diary/v2PostFalseDeleteDiary")
    Call<ResultBean<String>> postFalseDeleteDiary(@Field("keyValue") String keyValue,@Header("Cookie") String guid);
}
