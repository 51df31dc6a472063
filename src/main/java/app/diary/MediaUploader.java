/*
 * Uploads pending LocalMedia image files for a user through an UploadManager. uploadPendingMedia
 * counts rows with uploadType 0 and, if there are any, uploadMedia requests one upload token and
 * tries each such row with it. A file is skipped while its diary is missing, not at status 0, or
 * flagged deleted. After a successful upload, or a "file exists" reply, the row is marked
 * uploadType 1 with isCheckUrl 1. Failed token requests and failed uploads set
 * DiaryEditPresenter.syncFailed, the flag shared with the other sync steps.
 */
package app.diary;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.drasatro.moji.app.MoJiApplication;
import com.drasatro.moji.fresh.FreshQueryBuilder;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.model.LocalMedia;
import com.drasatro.moji.model.ResultBean;
import com.drasatro.moji.model.Token;
import com.drasatro.moji.model.User;
import com.google.gson.JsonObject;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import database.DatabaseManager;
import app.category.DiaryListQuery;
import app.support.ApiClient;
import app.support.JsonUtils;
import app.support.RequestSigner;
import app.util.CryptoUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

final class MediaUploader {

    // 申请上传媒体文件的Token
    private static Token requestUploadToken() throws IOException {
        JsonObject jsonObject = ApiClient.buildCommonParams();
        jsonObject.addProperty("tokenType", "upload");
        // The encrypted request asks for an upload token and, unlike the category calls, carries
        // no user signature.
        Response<ResultBean<String>> response = ApiClient.requestRecordById(
                CryptoUtils.encrypt(jsonObject.toString()));
        if (response == null) {
            DiaryEditPresenter.syncFailed = true;
            return null;
        }

        ResultBean<String> result = response.body();
        if (result == null || !result.isSuccess()) {
            DiaryEditPresenter.syncFailed = true;
            return null;
        }

        String resultString = result.getResult();
        resultString = CryptoUtils.decrypt(resultString);
        // A null parse result reaches uploadMedia, which then uploads nothing; in this method the
        // flag is set only for a null response or an unsuccessful body.
        return JsonUtils.fromJsonClass(resultString, Token.class);
    }

    private static UploadOptions buildUploadOptions(LocalMedia localMedia) {
        // The local id is the file name up to its first dot, so "abc.jpg" gives "abc"; a name with
        // no dot is used whole.
        String localId = localMedia.getName().split("\\.")[0];
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("x:uid", localMedia.getUserGuid());
        paramsMap.put("x:localId", localId);
        paramsMap.put("x:fileType", String.valueOf(1));
        // The x: parameters travel with the upload; x:mtoken is a hash of the local id with file
        // type 1, the same type sent as x:fileType.
        paramsMap.put("x:mtoken", RequestSigner.hashPair(localId, String.valueOf(1)));
        // Only the parameter map is set; the other options are null or false.
        return new UploadOptions(paramsMap, null, false, null, null, null);
    }

    // 上传所有待上传的图片
    static void uploadPendingMedia(User user) throws IOException {

        // Counting first avoids requesting a token when nothing is waiting.
        long count = DatabaseManager.getInstance().count(LocalMedia.class,
                "userGuid=? and uploadType=?", user.getGuid(), String.valueOf(0));
        if (count == 0) {
            return;
        }
        uploadMedia(user);
    }

    // 上传所有待上传的图片（已获取Token）
    private static void uploadMedia(User user) throws IOException {
        // One token serves every file in this run.
        Token token = requestUploadToken();
        if (token == null) {
            return;
        }
        UploadManager uploadManager = ApiClient.createUploadManager();

        List<LocalMedia> mediaList = DatabaseManager.getInstance().queryList(
                LocalMedia.class, String.format(
                        "userGuid=%s and uploadType='%s'", DatabaseUtils.sqlEscapeString(user.getGuid()), 0));

        // Files upload one after another with syncPut, so this call blocks until every file has
        // been tried; a failed file sets the flag but does not stop the loop.
        for (LocalMedia localMedia : mediaList) {
            uploadFile(uploadManager, localMedia, token);
        }
    }

    private static void uploadFile(UploadManager uploadManager, LocalMedia localMedia, Token token) {
        String path = MoJiApplication.getInstance().getFilesDir().getPath();
        String picturePath = path + "/image_cache/";
        String filePath = String.format("%s%s", picturePath, localMedia.getName());
        File file = new File(filePath);
        // A file missing from disk is marked uploaded with isCheckUrl 1, so it leaves the pending
        // set instead of being retried on each sync.
        if (!file.exists()) {
            DatabaseManager.getInstance().updateFields(LocalMedia.class,
                    "isCheckUrl", "1", "uploadType", String.valueOf(1),
                    String.format("name=%s", DatabaseUtils.sqlEscapeString(localMedia.getName())));
            return;
        }
        // The same builder serves both lookups; the second setCondition gives it the server-id
        // condition.
        FreshQueryBuilder<Diary> builder = new DiaryListQuery(true);
        Diary localDiary = null;

        if (!TextUtils.isEmpty(localMedia.getLocalDiaryId())) {
            builder.setCondition(String.format("localDiaryId=%s", DatabaseUtils.sqlEscapeString(localMedia.getLocalDiaryId())));
            localDiary = DatabaseManager.getInstance().queryOne(builder);
        }
        // The server diary id is the fallback when the local id finds nothing; an empty id or "0"
        // counts as having no server diary.
        if (localDiary == null && (!TextUtils.isEmpty(localMedia.getDiaryId()) && !"0".equalsIgnoreCase(localMedia.getDiaryId()))) {
            builder.setCondition(String.format("diaryId=%s", DatabaseUtils.sqlEscapeString(localMedia.getDiaryId())));
            localDiary = DatabaseManager.getInstance().queryOne(builder);
        }
        // Media with neither id belongs to no diary and is uploaded without any diary check.
        boolean isNoDiary = (TextUtils.isEmpty(localMedia.getDiaryId()) || "0".equalsIgnoreCase(localMedia.getDiaryId()))
                && TextUtils.isEmpty(localMedia.getLocalDiaryId());
        if (isNoDiary) {
            //没有日记
        } else {
            //有传日记Id则确认是否有日记
            if (localDiary == null)
                return;
            //日记状态不为0则跳过
            if (localDiary.getStatus() != 0)
                return;
            //日记已被标记删除则跳过
            if (localDiary.getIsDelete() == 2 || localDiary.getIsDelete() == 4 || localDiary.getIsDelete() == 3)
                return;
        }
        ResponseInfo responseInfo = uploadManager.syncPut(file,
                localMedia.getName(), token.getMediaUpToken(), buildUploadOptions(localMedia));
        // A null response returns without marking the row or setting the flag, so the row stays
        // pending for the next run.
        if (responseInfo == null) {
            return;
        }

        // An upload rejected with the "file exists" error is marked uploaded just like a
        // successful one. Any other error leaves the row at uploadType 0 and sets the shared
        // failure flag.
        if (!responseInfo.isOK() && !"file exists".equals(responseInfo.error)) {
            // 上传失败
            DiaryEditPresenter.syncFailed = true;
        } else {
            // 变更为已上传状态
            DatabaseManager.getInstance().updateFields(LocalMedia.class,
                    "isCheckUrl", "1",
                    "uploadType", String.valueOf(1),
                    String.format("name=%s", DatabaseUtils.sqlEscapeString(localMedia.getName())));
        }
    }
}
