/*
 * Keeps a user's diary rows in the local database and the server in step. sync clears the shared
 * DiaryEditPresenter.syncFailed flag and pulls server changes page by page. If any row still has
 * status above 0 or isDelete above 1, it then runs six push steps in a fixed order. Each push step
 * returns at once when the flag is set, so after the first failed request the remaining steps are
 * skipped. Every request is built on ApiClient.buildCommonParams, encrypted with CryptoUtils and
 * signed with a user guid, and each decrypted EditDiary reply is folded back through
 * applyUpdateList and applyDeleteList. rebuildSearchIndex separately refills preImg and
 * contentQuery once, guarded by a preference flag.
 */
package app.diary;

import android.text.TextUtils;

import com.drasatro.moji.app.MoJiApplication;
import com.drasatro.moji.fresh.FreshQueryBuilder;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.model.EditDiary;
import com.drasatro.moji.model.ImageSection;
import com.drasatro.moji.model.LocalMedia;
import com.drasatro.moji.model.MediaType;
import com.drasatro.moji.model.ResultBean;
import com.drasatro.moji.model.Section;
import com.drasatro.moji.model.TextSection;
import com.drasatro.moji.model.User;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import app.category.DiaryListQuery;
import database.DatabaseManager;
import app.support.ApiClient;
import app.support.JsonUtils;
import app.support.RequestSigner;
import app.util.AppPrefs;
import app.util.CryptoUtils;
import app.util.DateUtils;
import app.util.DeviceUtils;
import app.util.DiaryUtils;
import app.util.FileUtil;
import app.util.FileUtils;
import app.util.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Response;

/**
 * Synchronizes local diary rows with the remote server.
 */
final class DiarySync {

    /**
     * Captures the double-quoted src value of an img tag. For example, in <img class="a"
     * src="x.jpg" alt=""> group 1 is x.jpg. An src in single quotes does not match.
     */
    private static final Pattern imgTagPattern = Pattern.compile("<img[^>]+src=\"([^\"]+)\"[^>]*>");

    /**
     * Makes any value fit inside a single-quoted SQL literal by doubling each quote, so O'Neil
     * becomes O''Neil. String.valueOf turns null into the text "null", so a null id becomes the
     * literal 'null'.
     */
    private static String sqlString(Object value) {
        return String.valueOf(value).replace("'", "''");
    }
    /**
     * Sends one diary with requestLikeSync. When isUpdate is false it goes as type 1, with no
     * diaryId or fromType. When isUpdate is true it goes as type 2 and carries fromType, and
     * diaryId is "0" for fromType 1 rows. This method does not check syncFailed itself; its
     * callers loop over many rows and call it for each one.
     */
    private static void uploadDiary(User user, Diary diary, boolean isUpdate) throws IOException {
        // Both compare timestamps are read before the request, so they describe the local state
        // before the reply is merged.
        String compareTimestamp = getLocalSyncTimestamp(user);
        String newCompareTimestamp = getOnlineSyncTimestamp(user);
        JsonObject param = ApiClient.buildCommonParams();
        if (isUpdate) {
            if (diary.getFromType() == 1) {
                param.addProperty("diaryId", "0");
            } else {
                param.addProperty("diaryId", diary.getDiaryId());
            }

            param.addProperty("fromType", diary.getFromType());
        }

        param.addProperty("localDiaryId", diary.getLocalDiaryId());
        param.addProperty("userGuid", diary.getUserGuid());
        param.addProperty("summary", diary.getSummary());
        param.addProperty("content", diary.getContent());
        param.addProperty("weekday", diary.getWeekday());
        param.addProperty("fontFamily", diary.getFontFamily());
        param.addProperty("categoryId", TextUtils.isEmpty(diary.getCategoryId()) ? "" : diary.getCategoryId());
        param.addProperty("backgroundId", diary.getBackgroundId());
        param.addProperty("isDelete", diary.getIsDelete());
        param.addProperty("updateDate", diary.getUpdateDate());
        param.addProperty("createDate", diary.getCreateDate());
        param.addProperty("writeDate", diary.getWriteDate());
        param.addProperty("type", isUpdate ? 2 : 1);
        param.addProperty("compareTimestamp", compareTimestamp);
        param.addProperty("newCompareTimestamp", newCompareTimestamp);
        param.addProperty("delTimestamp", AppPrefs.getInstance().getDelTime(user));
        param.addProperty("mediaCount", diary.getMediaCount());
        param.addProperty("mediaDiskSpace", diary.getMediaDiskSpace());
        // The media list is serialised to a JSON string and stored as a string property, not as a
        // nested array.
        String mediaJson = new Gson().toJson(collectMediaList(user, diary));
        param.addProperty("mediaList", mediaJson);
        // The signature uses the diary's own userGuid for both arguments, not the User passed in.
        Response<ResultBean<String>> call = ApiClient.requestLikeSync(CryptoUtils.encrypt(param.toString()), RequestSigner.signWithString(diary.getUserGuid(), diary.getUserGuid()));
        // A missing response or a missing body only raises syncFailed. Nothing local changes, so
        // the row keeps its status and is sent again on a later sync.
        if (call == null) {
            DiaryEditPresenter.syncFailed = true;
            return;
        }
        ResultBean<String> resp = call.body();
        if (resp == null) {
            DiaryEditPresenter.syncFailed = true;
            return;
        }
        // Status 8 counts only for updates. The local row is then dropped by localDiaryId and by a
        // numeric diaryId, and no merge happens.
        if (resp.getStatus() == 8 && isUpdate) {
            deleteLocalDiary(user, diary);
            return;
        }
        // The result is decrypted and parsed before success is checked, so diaryData may be null
        // even when the status reports success. That case goes to the failure branch.
        EditDiary diaryData = JsonUtils.fromJsonClass(CryptoUtils.decrypt(resp.getResult()), EditDiary.class);
        if (resp.isSuccess() && diaryData != null) {
            // The uploaded diary is merged first. The server's update list and then its delete
            // list follow, so rows the server also reports are settled last.
            mergeDiary(user, diary, diaryData.getEditModel(), isUpdate);
            applyUpdateList(user, diaryData.getUpdateList());
            applyDeleteList(user, diaryData.getDeleteList());
        } else {
            DiaryEditPresenter.syncFailed = true;
            // Only status 7 shows the server's message, posted through DeviceUtils.post. Other
            // failures set the flag silently.
            if (resp.getStatus() == 7) {
                DeviceUtils.post(() -> showServerMessage(resp));
            }
        }

    }
    /**
     * Handles rows with isDelete 4. Rows with fromType 1 are reported by localDiaryId, all other
     * rows by diaryId. After a successful reply each row is removed from the local table.
     */
    private static void pushPurgedDiaries(User user) throws IOException {
        if (DiaryEditPresenter.syncFailed) {
            return;
        }
        FreshQueryBuilder<Diary> builder = new DiaryListQuery(false);
        // The integer is formatted into the quotes, so the condition reads isDelete='4'.
        builder.setCondition(String.format("userGuid='%s' and isDelete='%s'", sqlString(user.getGuid()), 4));
        List<Diary> diaries = DatabaseManager.getHelper().queryList(builder);
        if (diaries == null || diaries.size() == 0) {
            return;
        }
        StringBuilder diaryIds = new StringBuilder();
        StringBuilder localDiaryIds = new StringBuilder();
        for (Diary diary : diaries) {
            // A missing localDiaryId is filled with a 32-character UUID without dashes. It is
            // written back to the database only when diaryId is non-empty and not "0". Otherwise
            // it lives only on this object and in the request.
            if (TextUtils.isEmpty(diary.getLocalDiaryId())) {
                String localDiaryId = UUID.randomUUID().toString().replaceAll("-", "");
                diary.setLocalDiaryId(localDiaryId);
                if (!TextUtils.isEmpty(diary.getDiaryId()) && !"0".equals(diary.getDiaryId())) {
                    DatabaseManager.getHelper().updateField(Diary.class, "localDiaryId", diary.getLocalDiaryId(), String.format("diaryId='%s'", sqlString(diary.getDiaryId())));
                }
            }
            if (diary.getFromType() == 1) {
                localDiaryIds.append(diary.getLocalDiaryId());
                localDiaryIds.append(",");
            } else {
                diaryIds.append(diary.getDiaryId());
                diaryIds.append(",");
            }
        }
        JsonObject param = ApiClient.buildCommonParams();
        // Each id list is added only when it has entries, so a batch of only fromType 1 rows sends
        // no diaryIds key. The substring drops the trailing comma, so "12,15," becomes "12,15".
        if (diaryIds.length() > 0) {
            param.addProperty("diaryIds", diaryIds.substring(0, diaryIds.length() - 1));
        }
        if (localDiaryIds.length() > 0) {
            param.addProperty("localDiaryIds", localDiaryIds.substring(0, localDiaryIds.length() - 1));
        }
        Response<ResultBean<String>> call = ApiClient.requestFollowSync(CryptoUtils.encrypt(param.toString()), RequestSigner.signWithString(user.getGuid(), user.getGuid()));
        if (call == null) {
            DiaryEditPresenter.syncFailed = true;
            return;
        }
        ResultBean<String> resp = call.body();
        if (resp != null && resp.isSuccess()) {
            for (Diary diary : diaries) {
                // Rows are deleted by diaryId. For a fromType 1 row this matches whatever diaryId
                // value the row currently stores.
                DatabaseManager.getHelper().delete(diary.getClass(), "diaryId=?", diary.getDiaryId());
            }
        } else {
            DiaryEditPresenter.syncFailed = true;
        }

    }
    /**
     * Handles rows with status 1. Local diaries are uploaded as new. Any other row is moved to
     * status 2, and because sync runs pushUpdatedDiaries right after this step, that row is
     * uploaded as an update in the same pass.
     */
    private static void pushPendingDiaries(User user) throws IOException {
        if (DiaryEditPresenter.syncFailed) {
            return;
        }
        FreshQueryBuilder<Diary> builder = new DiaryListQuery(false);
        builder.setCondition(String.format("userGuid='%s' and status='%s'", sqlString(user.getGuid()), 1));
        List<Diary> diaries = DatabaseManager.getHelper().queryList(builder);
        // The loop does not recheck syncFailed, so each row is still attempted after an earlier
        // upload in the same loop has failed.
        if (diaries != null && !diaries.isEmpty()) {
            for (Diary diary : diaries) {
                if (diary.isLocalDiary()) {
                    uploadDiary(user, diary, false);
                } else {
                    DatabaseManager.getHelper().updateTableField("diary", "status", String.valueOf(2), String.format("diaryId='%s'", sqlString(diary.getDiaryId())));
                }
            }
        }
    }
    /**
     * Handles rows with isDelete 2. All of them go to the server in one requestBlockSync call,
     * with each targetList entry marked isDelete 1. After success the local rows are set to
     * isDelete 1, which takes them out of the pending count in sync.
     */
    private static void pushDeletedDiaries(User user) throws IOException {
        if (DiaryEditPresenter.syncFailed) {
            return;
        }
        FreshQueryBuilder<Diary> builder = new DiaryListQuery(false);
        builder.setCondition(String.format("userGuid='%s' and isDelete='%s'", sqlString(user.getGuid()), 2));
        List<Diary> diaries = DatabaseManager.getHelper().queryList(builder);
        if (diaries == null || diaries.size() == 0) {
            return;
        }
        // The three timestamps are read once, before the batch, and shared by every entry.
        String delTimestamp = AppPrefs.getInstance().getDelTime(user);
        String compareTimestamp = getLocalSyncTimestamp(user);
        String newCompareTimestamp = getOnlineSyncTimestamp(user);
        StringBuilder diaryIds = new StringBuilder();
        StringBuilder updateDates = new StringBuilder();
        JsonArray jsonArray = new JsonArray();
        for (Diary diary : diaries) {
            // diaryIds and updateDates are joined in the same order, so the n-th date belongs to
            // the n-th id. A fromType 1 row still appends its stored diaryId here, while its
            // targetList entry sends 0 plus the localDiaryId.
            diaryIds.append(diary.getDiaryId());
            diaryIds.append(",");
            updateDates.append(diary.getUpdateDate());
            updateDates.append(",");
            JsonObject object = new JsonObject();
            if (diary.getFromType() == 1) {
                object.addProperty("localDiaryId", diary.getLocalDiaryId());
                object.addProperty("diaryId", 0);
            } else {
                object.addProperty("diaryId", diary.getDiaryId());
            }
            object.addProperty("updateDate", diary.getUpdateDate());
            object.addProperty("isDelete", 1);
            jsonArray.add(object);
        }
        JsonObject param = ApiClient.buildCommonParams();
        param.addProperty("compareTimestamp", compareTimestamp);
        param.addProperty("newCompareTimestamp", newCompareTimestamp);
        param.addProperty("delTimestamp", delTimestamp);
        param.addProperty("targetList", jsonArray.toString());
        // The early return guarantees at least one entry, so removing the last character always
        // strips a trailing comma.
        param.addProperty("diaryIds", diaryIds.substring(0, diaryIds.length() - 1));
        param.addProperty("updateDates", updateDates.substring(0, updateDates.length() - 1));
        Response<ResultBean<String>> call = ApiClient.requestBlockSync(CryptoUtils.encrypt(param.toString()), RequestSigner.signWithString(user.getGuid(), user.getGuid()));
        if (call == null) {
            DiaryEditPresenter.syncFailed = true;
            return;
        }
        ResultBean<String> resp = call.body();
        if (resp == null) {
            DiaryEditPresenter.syncFailed = true;
            return;
        }
        EditDiary editDiary = JsonUtils.fromJsonClass(CryptoUtils.decrypt(resp.getResult()), EditDiary.class);
        if (resp.isSuccess() && editDiary != null) {
            for (Diary diary : diaries) {
                // The row is matched by userGuid and diaryId, so a fromType 1 row is found only
                // through the diaryId it currently stores.
                DatabaseManager.getHelper().updateTableField("diary", "isDelete", 1, String.format("userGuid='%s' and diaryId='%s'", sqlString(user.getGuid()), sqlString(diary.getDiaryId())));

            }
            applyUpdateList(user, editDiary.getUpdateList());
            applyDeleteList(user, editDiary.getDeleteList());
        } else {
            DiaryEditPresenter.syncFailed = true;
            if (resp.getStatus() == 7) {
                DeviceUtils.post(() -> showServerMessageForDelete(resp));
            }
        }

    }
    /**
     * Removes a diary by localDiaryId when one is set, and also by diaryId when that id parses to
     * a positive int. "42" is deleted this way. A non-numeric id such as a copied localDiaryId
     * makes parseInt throw, which is logged, so only the localDiaryId delete applies.
     */
    private static void deleteLocalDiary(User user, Diary diary) {
        if (!TextUtils.isEmpty(diary.getLocalDiaryId())) {
            DatabaseManager.getHelper().delete(Diary.class, "localDiaryId=?", diary.getLocalDiaryId());
        }

        try {
            if (Integer.parseInt(diary.getDiaryId()) > 0) {
                DatabaseManager.getHelper().delete(Diary.class, "diaryId=?", diary.getDiaryId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Fills preImg (the first image) and contentQuery (plain text for searching) from the content,
     * then writes both columns. If the content is empty it returns without changing anything.
     * Content that DiaryUtils identifies as section JSON is read section by section; anything else
     * is treated as HTML.
     */
    private static void updateSearchFields(Diary diary) {
        if (TextUtils.isEmpty(diary.getContent())) {
            return;
        }
        if (DiaryUtils.isSectionJson(diary.getContent())) {
            List<Section> sections = JsonUtils.sectionAdapter.fromJson(diary.getContent(), new TypeToken<List<Section>>() {
            }.getType());
            StringBuilder content = new StringBuilder();
            // Text sections are decrypted and each one is followed by a newline. Every other
            // section is cast to ImageSection, and the first file name fills preImg only if preImg
            // is still empty. For example, Text "hi", Image "a.jpg", Text "yo" gives "hi\nyo\n"
            // with preImg "a.jpg".
            for (Section section : sections) {
                if (section instanceof TextSection) {
                    String text = ((TextSection) section).getText();
                    String content2 = CryptoUtils.decrypt(text);
                    content.append(content2);
                    content.append("\n");
                } else {
                    if (TextUtils.isEmpty(diary.getPreImg())) {
                        ImageSection imgSection = (ImageSection) section;
                        diary.setPreImg(imgSection.getFileName());
                    }
                }
            }
            // In this branch single quotes are doubled, so it's becomes it''s in the stored search
            // text.
            diary.setContentQuery(content.toString().replaceAll("'", "''"));
            if (TextUtils.isEmpty(diary.getPreImg())) {
                diary.setPreImg("");
            }
            if (TextUtils.isEmpty(diary.getContentQuery())) {
                diary.setContentQuery("");
            }
            sections.clear();
        } else {
            Matcher imgTagMatcher = imgTagPattern.matcher(diary.getContent());
            // The HTML path always resets preImg first, so only the first img tag's resolved name
            // survives, or "" when there is none. The tag strip turns <p>Hi <b>you</b></p> into
            // "Hi you".
            diary.setPreImg("");
            if (imgTagMatcher.find()) {
                String imgSrc = imgTagMatcher.group(1);
                diary.setPreImg(FileUtils.resolveLocalName(imgSrc));
            }
            // 去掉 HTML 标签，用作搜索内容
            diary.setContentQuery(diary.getContent().replaceAll("</?[^>]+>", ""));
        }
        // Rows that isLocalDiary reports true for are keyed by localDiaryId, all others by
        // diaryId. rebuildSearchIndex and applyUpdateList both depend on this write.
        if (diary.isLocalDiary()) {
            DatabaseManager.getHelper().updateTableFields("diary", "preImg", diary.getPreImg(), "contentQuery", diary.getContentQuery(), String.format("localDiaryId='%s'", sqlString(diary.getLocalDiaryId())));
        } else {
            DatabaseManager.getHelper().updateTableFields("diary", "preImg", diary.getPreImg(), "contentQuery", diary.getContentQuery(), String.format("diaryId='%s'", sqlString(diary.getDiaryId())));
        }
    }
    /**
     * Lists the images a diary refers to, for the upload's mediaList. HTML diaries yield one entry
     * per img tag. Section diaries yield one entry per ImageSection, and the image is downloaded
     * first when its file is missing.
     */
    private static List<MediaType> collectMediaList(User user, Diary diary) {
        List<MediaType> list = new ArrayList<>();
        if (!DiaryUtils.isSectionDiary(diary)) {
            Matcher imgTagMatcher = imgTagPattern.matcher(diary.getContent());
            // Each match becomes an entry. Its size is counted only for files that FileUtils
            // reports as local; any other image gets size 0.
            while (imgTagMatcher.find()) {
                String imgSrc = imgTagMatcher.group(1);
                imgSrc = FileUtils.resolveLocalName(imgSrc);
                String imgPath = FileUtils.getFilePath(imgSrc);
                MediaType mediaType = new MediaType();
                // The cast applies before the division, so the byte count becomes an int and is
                // then divided as an integer: 2,500 bytes gives 2.
                mediaType.setSize(FileUtils.isLocalFile(imgSrc) ? ((int) FileUtil.getFileSize(imgPath) / 1000) : 0);
                mediaType.setFilename(imgSrc);
                if (!TextUtils.isEmpty(mediaType.getFilename())) {
                    // localId is the file name up to its first dot, so abc.photo.jpg gives abc.
                    mediaType.setLocalId(mediaType.getFilename().split("\\.")[0]);
                }
                mediaType.setType(1);
                list.add(mediaType);
            }
            return list;
        }

        // Any parse or download exception is logged, and the entries collected so far are still
        // returned.
        try {
            List<Section> sections = JsonUtils.sectionAdapter.fromJson(diary.getContent(), new TypeToken<List<Section>>() {
            }.getType());
            if (sections == null || sections.isEmpty()) {
                return list;
            }
            for (Section section : sections) {
                if (!(section instanceof ImageSection)) {
                    continue;
                }
                ImageSection imgSection = (ImageSection) section;
                String filePath = FileUtils.getSectionPath(user, imgSection);
                File file = new File(filePath);
                if (!file.exists()) {
                    // 如果本地图片不存在，下载下来
                    FileUtils.downloadSection(user, diary, imgSection);
                }
                MediaType mediaType = new MediaType();
                // file.exists is checked again after the download attempt. An image that is still
                // missing gets size 0 but is listed anyway.
                mediaType.setSize(file.exists() ? ((int) FileUtil.getFileSize(filePath) / 1000) : 0);
                mediaType.setFilename(imgSection.getFileName());
                if (!TextUtils.isEmpty(mediaType.getFilename())) {
                    mediaType.setLocalId(mediaType.getFilename().split("\\.")[0]);
                }
                mediaType.setType(1);
                list.add(mediaType);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return list;
    }
    /**
     * Returns the syncTimestamp of the first fromType 1 row for this user when ordered by
     * syncTimestamp descending, or "0" when there is none. It is sent as newCompareTimestamp.
     */
    private static String getOnlineSyncTimestamp(User user) {
        String newCompareTimestamp = DatabaseManager.getHelper().queryStringValue(Diary.class, "syncTimestamp", String.format("userGuid='%s' and fromType='1'", sqlString(user.getGuid())), "syncTimestamp", "DESC");
        if (TextUtils.isEmpty(newCompareTimestamp)) {
            newCompareTimestamp = "0";
        }
        return newCompareTimestamp;
    }
    /**
     * Same lookup as above, but for fromType 0 rows. Its value is sent as compareTimestamp, or as
     * syncTimestamp when pulling.
     */
    private static String getLocalSyncTimestamp(User user) {
        String compareTimestamp = DatabaseManager.getHelper().queryStringValue(Diary.class, "syncTimestamp", String.format("userGuid='%s' and fromType='0'", sqlString(user.getGuid())), "syncTimestamp", "DESC");
        if (TextUtils.isEmpty(compareTimestamp)) {
            compareTimestamp = "0";
        }
        return compareTimestamp;
    }
    /**
     * Deletes each listed diary locally and moves the stored delete time forward. The comparison
     * is between strings: with a stored "100", values "150" and then "120" leave "150". Because it
     * is a string comparison, "99" counts as later than "100". An empty stored time is never
     * advanced and is saved back empty.
     */
    private static void applyDeleteList(User user, List<Diary> list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        String delTime = AppPrefs.getInstance().getDelTime(user);
        for (Diary diary : list) {
            // 设置新的删除时间
            if (!TextUtils.isEmpty(delTime) && delTime.compareTo(diary.getSyncTimestamp()) <= 0) {
                delTime = diary.getSyncTimestamp();
            }
            // 删除本地数据
            if (!TextUtils.isEmpty(diary.getLocalDiaryId())) {
                DatabaseManager.getHelper().delete(Diary.class, "localDiaryId=?", diary.getLocalDiaryId());
            }

            try {
                if (Integer.parseInt(diary.getDiaryId()) > 0) {
                    DatabaseManager.getHelper().delete(Diary.class, "diaryId=?", diary.getDiaryId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 保存删除时间
        AppPrefs.getInstance().setDelTime(user, delTime);
    }
    /**
     * Matches the server's copy of a just-uploaded diary to the local row and records the server's
     * identity on it. For fromType 1 copies without a real diaryId, the localDiaryId becomes the
     * diaryId, first in the table and then on newDiary. current is assumed to be found; the code
     * does not check it for null.
     */
    private static void mergeDiary(User user, Diary diary, Diary newDiary, boolean hasUpdated) {
        Diary current = null;
        FreshQueryBuilder<Diary> builder = new DiaryListQuery(false);
        // Updates first look up fromType 1 rows by the uploaded localDiaryId and fall back to the
        // server diaryId. New uploads always look up by localDiaryId.
        if (hasUpdated) {
            if (newDiary.getFromType() == 1) {
                if ("0".equals(newDiary.getDiaryId()) || TextUtils.isEmpty(newDiary.getDiaryId())) {
                    newDiary.setDiaryId(newDiary.getLocalDiaryId());
                    DatabaseManager.getHelper().updateTwoFields(Diary.class, "diaryId", newDiary.getLocalDiaryId(), "fromType", 1, String.format("userGuid='%s' and localDiaryId='%s'", sqlString(user.getGuid()), sqlString(diary.getLocalDiaryId())));
                } else {
                    DatabaseManager.getHelper().updateField(Diary.class, "fromType", 1, String.format("userGuid='%s' and localDiaryId='%s'", sqlString(user.getGuid()), sqlString(diary.getLocalDiaryId())));
                }
                builder.setCondition(String.format("userGuid='%s' and localDiaryId='%s'", sqlString(user.getGuid()), sqlString(diary.getLocalDiaryId())));
                current = DatabaseManager.getHelper().queryOne(builder);
            }
            if (current == null) {
                builder.setCondition(String.format("userGuid='%s' and diaryId='%s'", sqlString(user.getGuid()), sqlString(newDiary.getDiaryId())));
                current = DatabaseManager.getHelper().queryOne(builder);
            }
        } else {
            if (newDiary.getFromType() == 1) {
                if ("0".equals(newDiary.getDiaryId()) || TextUtils.isEmpty(newDiary.getDiaryId())) {
                    newDiary.setDiaryId(newDiary.getLocalDiaryId());
                    DatabaseManager.getHelper().updateTwoFields(Diary.class, "diaryId", newDiary.getLocalDiaryId(), "fromType", 1, String.format("userGuid='%s' and localDiaryId='%s'", sqlString(user.getGuid()), sqlString(diary.getLocalDiaryId())));
                } else {
                    DatabaseManager.getHelper().updateField(Diary.class, "fromType", 1, String.format("userGuid='%s' and localDiaryId='%s'", sqlString(user.getGuid()), sqlString(diary.getLocalDiaryId())));
                }
            }
            builder.setCondition(String.format("userGuid='%s' and localDiaryId='%s'", sqlString(user.getGuid()), sqlString(diary.getLocalDiaryId())));
            current = DatabaseManager.getHelper().queryOne(builder);
        }
        // 覆盖更新本地日记的一些数据
        current.setFromType(newDiary.getFromType());
        current.setDiaryId(newDiary.getDiaryId());
        current.setSyncTimestamp(newDiary.getSyncTimestamp());
        // The localDiaryId comes from the uploaded diary, not from the server, so the later
        // updateRecord keyed by localDiaryId still finds the row.
        current.setLocalDiaryId(diary.getLocalDiaryId());
        // 新上传的日记：先删除已带有该 diaryId 的记录
        if (!hasUpdated) {
            try {
                int diaryId = Integer.parseInt(current.getDiaryId());
                if (diaryId > 0) {
                    DatabaseManager.getHelper().delete(current.getClass(), "diaryId=?", String.valueOf(diaryId));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The two updateDate strings are compared. If the local copy is not newer than the
        // server's, status becomes 0 (settled). If it is newer, for example after an edit made
        // during the upload, status becomes 2 and pushUpdatedDiaries uploads it again on a later
        // sync.
        if (current.getUpdateDate().compareTo(newDiary.getUpdateDate()) <= 0) {
            current.setStatus(0);
        } else {
            current.setStatus(2);
        }
        // Updates are written by the server's diaryId, new uploads by the uploaded localDiaryId,
        // which match the keys used to find current.
        if (hasUpdated) {
            DatabaseManager.getHelper().updateRecord(current, "diaryId=?", newDiary.getDiaryId());
        } else {
            DatabaseManager.getHelper().updateRecord(current, "localDiaryId=?", diary.getLocalDiaryId());
        }
        if (!TextUtils.isEmpty(current.getLocalDiaryId())) {
            // LocalMedia rows created before the diary had a diaryId, meaning they have this
            // localDiaryId and an empty diaryId, now receive the new diaryId.
            DatabaseManager.getHelper().updateField(LocalMedia.class, "diaryId", current.getDiaryId(), String.format("localDiaryId='%s' and diaryId=''", sqlString(current.getLocalDiaryId())));
        }
    }
    /**
     * This merges server-sent diaries in one transaction. Any exception is only logged, and
     * endTransaction still runs and commits what was written.
     */
    private static void applyUpdateList(User user, List<Diary> list) {
        // An empty or null list returns before a transaction is opened.
        if (list == null || list.isEmpty()) {
            return;
        }
        DatabaseManager.getHelper().beginTransaction();
        try {
            Diary diary;
            FreshQueryBuilder<Diary> builder;
            for (Diary newDiary : list) {
                // 本地新建的日记：同步本地的 localDiaryId 和 fromType
                if (newDiary.getFromType() == 1) {
                    // This matches case-insensitively, whereas mergeDiary uses equals. The stored
                    // row gets diaryId equal to localDiaryId, so the lookup by diaryId below finds
                    // it. Otherwise, the row with the server diaryId gets this localDiaryId and
                    // fromType 1.
                    if ("0".equalsIgnoreCase(newDiary.getDiaryId()) || TextUtils.isEmpty(newDiary.getDiaryId())) {
                        newDiary.setDiaryId(newDiary.getLocalDiaryId());
                        DatabaseManager.getHelper().updateThreeFields(Diary.class, "localDiaryId", newDiary.getLocalDiaryId(), "diaryId", newDiary.getLocalDiaryId(), "fromType", 1, String.format("userGuid='%s' and localDiaryId='%s'", sqlString(user.getGuid()), sqlString(newDiary.getLocalDiaryId())));
                    } else {
                        DatabaseManager.getHelper().updateTwoFields(Diary.class, "localDiaryId", newDiary.getLocalDiaryId(), "fromType", 1, String.format("userGuid='%s' and diaryId='%s'", sqlString(user.getGuid()), sqlString(newDiary.getDiaryId())));
                    }

                }
                builder = new DiaryListQuery(true);
                builder.setCondition(String.format("userGuid='%s' and diaryId='%s'", sqlString(user.getGuid()), sqlString(newDiary.getDiaryId())));
                diary = DatabaseManager.getHelper().queryOne(builder);
                if (diary != null) {
                    // The local localDiaryId is kept on the server copy, so updateRecord does not
                    // replace it with the server's value.
                    newDiary.setLocalDiaryId(diary.getLocalDiaryId());
                    // Status 0 means there are no unsent local edits. The server copy then
                    // overwrites the row, except for rows in isDelete 2, 3 or 4. For those, the
                    // server copy wins only if its updateDate is not older, and the local isDelete
                    // is restored onto it. If it is older, only syncTimestamp advances.
                    if (diary.getStatus() == 0) {
                        if (diary.getIsDelete() == 2 || diary.getIsDelete() == 3 || diary.getIsDelete() == 4) {
                            if (newDiary.getUpdateDate().compareTo(diary.getUpdateDate()) >= 0) {
                                // 如果云端数据比本地新，则更新本地数据
                                updateSearchFields(newDiary);
                                newDiary.setIsDelete(diary.getIsDelete());
                                DatabaseManager.getHelper().updateRecord(newDiary, "userGuid=? and diaryId=?", user.getGuid(), newDiary.getDiaryId());
                            } else {
                                // Only syncTimestamp moves forward, so the newer local content
                                // stays and is pushed later, while the next pull does not return
                                // this diary again.
                                DatabaseManager.getHelper().updateTableField("diary", "syncTimestamp", newDiary.getSyncTimestamp(), String.format("userGuid='%s' and diaryId='%s'", sqlString(user.getGuid()), sqlString(newDiary.getDiaryId())));

                            }
                        } else {
                            updateSearchFields(newDiary);
                            DatabaseManager.getHelper().updateRecord(newDiary, "userGuid=? and diaryId=?", user.getGuid(), newDiary.getDiaryId());
                        }
                    } else {
                        // 本地也有未同步的改动
                        if (newDiary.getUpdateDate().compareTo(diary.getUpdateDate()) >= 0) {
                            // 如果本地是已删除，则更新数据但保留本地的删除状态
                            if (diary.getIsDelete() == 2 || diary.getIsDelete() == 3 || diary.getIsDelete() == 4) {
                                updateSearchFields(newDiary);
                                newDiary.setIsDelete(diary.getIsDelete());
                                DatabaseManager.getHelper().updateRecord(newDiary, "userGuid=? and diaryId=?", user.getGuid(), newDiary.getDiaryId());
                            } else {
                                // When the local row has unsent edits and is not deleted, a server
                                // copy whose updateDate string is at or past the device's current
                                // date-time is skipped entirely. Its syncTimestamp is not stored
                                // either.
                                String today = DateUtils.getCurrentDateTime();
                                if (newDiary.getUpdateDate().compareTo(today) >= 0) {
                                    // 如果云端的更新时间比当前时间还新，则不更新
                                    continue;
                                }
                                updateSearchFields(newDiary);
                                DatabaseManager.getHelper().updateRecord(newDiary, "userGuid=? and diaryId=?", user.getGuid(), newDiary.getDiaryId());
                            }
                        } else {
                            // The local copy is newer, so only syncTimestamp is taken from the
                            // server. The local row keeps its status and is pushed later.
                            DatabaseManager.getHelper().updateTableField("diary", "syncTimestamp", newDiary.getSyncTimestamp(), String.format("userGuid='%s' and diaryId='%s'", sqlString(user.getGuid()), sqlString(newDiary.getDiaryId())));

                        }
                    }
                } else {
                    // 本地没有该日记，直接添加
                    updateSearchFields(newDiary);
                    if (newDiary.getFromType() == 1) {
                        if ("0".equalsIgnoreCase(newDiary.getDiaryId()) || TextUtils.isEmpty(newDiary.getDiaryId())) {
                            newDiary.setDiaryId(newDiary.getLocalDiaryId());
                        }
                    }
                    DatabaseManager.getHelper().insert(newDiary);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getHelper().endTransaction();
        }
    }
    /**
     * Handles rows with status 4, after filling any missing localDiaryId as in pushPurgedDiaries.
     * Local diaries move to status 1. Because pushPendingDiaries has already run in this pass,
     * they are uploaded on the next sync. Every other row goes through pushDiary one by one,
     * without rechecking syncFailed between rows.
     */
    private static void pushNewDiaries(User user) throws IOException {
        if (DiaryEditPresenter.syncFailed) {
            return;
        }
        FreshQueryBuilder<Diary> builder = new DiaryListQuery(false);
        builder.setCondition(String.format("userGuid='%s' and status='%s'", sqlString(user.getGuid()), 4));
        List<Diary> diaries = DatabaseManager.getHelper().queryList(builder);
        if (diaries == null || diaries.size() == 0) {
            return;
        }
        for (Diary diary : diaries) {
            if (TextUtils.isEmpty(diary.getLocalDiaryId())) {
                String localDiaryId = UUID.randomUUID().toString().replaceAll("-", "");
                diary.setLocalDiaryId(localDiaryId);
                if (!TextUtils.isEmpty(diary.getDiaryId()) && !"0".equals(diary.getDiaryId())) {
                    DatabaseManager.getHelper().updateField(Diary.class, "localDiaryId", diary.getLocalDiaryId(), String.format("diaryId='%s'", sqlString(diary.getDiaryId())));
                }
            }
            if (diary.isLocalDiary()) {
                DatabaseManager.getHelper().updateTableField("diary", "status", String.valueOf(1), String.format("localDiaryId='%s'", sqlString(diary.getLocalDiaryId())));
            } else {
                pushDiary(user, diary);
            }
        }
    }
    /**
     * Sends only the identity, categoryId, updateDate and the three timestamps, through
     * requestCoverUpdate, not the full diary. For fromType 1 rows the diaryId is sent as 0.
     */
    private static void pushDiary(User user, Diary diary) throws IOException {
        JsonObject param = ApiClient.buildCommonParams();
        if (diary.getFromType() == 1) {
            param.addProperty("diaryId", 0);
        } else {
            param.addProperty("diaryId", diary.getDiaryId());
        }
        param.addProperty("localDiaryId", diary.getLocalDiaryId());
        param.addProperty("compareTimestamp", getLocalSyncTimestamp(user));
        param.addProperty("newCompareTimestamp", getOnlineSyncTimestamp(user));
        param.addProperty("delTimestamp", AppPrefs.getInstance().getDelTime(user));
        param.addProperty("categoryId", diary.getCategoryId());
        param.addProperty("updateDate", diary.getUpdateDate());
        Response<ResultBean<String>> call = ApiClient.requestCoverUpdate(CryptoUtils.encrypt(param.toString()), RequestSigner.signWithString(user.getGuid(), user.getGuid()));
        if (call == null) {
            DiaryEditPresenter.syncFailed = true;
            return;
        }
        ResultBean<String> response = call.body();
        // A missing body or an unsuccessful reply sets syncFailed. No message is shown and the row
        // keeps status 4.
        if (response != null && response.isSuccess()) {
            EditDiary editDiary = JsonUtils.fromJsonClass(CryptoUtils.decrypt(response.getResult()), EditDiary.class);
            if (editDiary != null) {
                applyUpdateList(user, editDiary.getUpdateList());
                applyDeleteList(user, editDiary.getDeleteList());
            }

            // Status is cleared after the server's lists are applied. The row matched by userGuid
            // and diaryId therefore ends at status 0, whatever applyUpdateList wrote to it.
            DatabaseManager.getHelper().updateTableField("diary", "status", 0, String.format("userGuid='%s' and diaryId='%s'", sqlString(user.getGuid()), sqlString(diary.getDiaryId())));
        } else {
            DiaryEditPresenter.syncFailed = true;
        }

    }
    /**
     * Handles rows with isDelete 3. It mirrors pushDeletedDiaries, but each targetList entry sends
     * isDelete 0, and after success the local rows are set to isDelete 0. Missing localDiaryIds
     * are filled first so that fromType 1 entries carry one.
     */
    private static void pushRestoredDiaries(User user) throws IOException {
        if (DiaryEditPresenter.syncFailed) {
            return;
        }
        FreshQueryBuilder<Diary> builder = new DiaryListQuery(false);
        builder.setCondition(String.format("userGuid='%s' and isDelete='%s'", sqlString(user.getGuid()), 3));
        List<Diary> diaries = DatabaseManager.getHelper().queryList(builder);
        if (diaries == null || diaries.size() == 0) {
            return;
        }
        String delTimestamp = AppPrefs.getInstance().getDelTime(user);
        String compareTimestamp = getLocalSyncTimestamp(user);
        String newCompareTimestamp = getOnlineSyncTimestamp(user);
        StringBuilder diaryIds = new StringBuilder();
        StringBuilder updateDates = new StringBuilder();
        JsonArray jsonArray = new JsonArray();
        for (Diary diary : diaries) {
            if (TextUtils.isEmpty(diary.getLocalDiaryId())) {
                String localDiaryId = UUID.randomUUID().toString().replaceAll("-", "");
                diary.setLocalDiaryId(localDiaryId);
                if (!TextUtils.isEmpty(diary.getDiaryId()) && !"0".equals(diary.getDiaryId())) {
                    DatabaseManager.getHelper().updateField(Diary.class, "localDiaryId", diary.getLocalDiaryId(), String.format("diaryId='%s'", sqlString(diary.getDiaryId())));
                }
            }
            diaryIds.append(diary.getDiaryId());
            diaryIds.append(",");
            updateDates.append(diary.getUpdateDate());
            updateDates.append(",");
            JsonObject object = new JsonObject();
            if (diary.getFromType() == 1) {
                object.addProperty("diaryId", 0);
                object.addProperty("localDiaryId", diary.getLocalDiaryId());
            } else {
                object.addProperty("diaryId", diary.getDiaryId());
            }
            object.addProperty("updateDate", diary.getUpdateDate());
            object.addProperty("isDelete", 0);
            jsonArray.add(object);
        }
        JsonObject param = ApiClient.buildCommonParams();
        // As in pushDeletedDiaries, the early return guarantees at least one entry, and the ids
        // and dates stay in matching order.
        param.addProperty("diaryIds", diaryIds.substring(0, diaryIds.length() - 1));
        param.addProperty("updateDates", updateDates.substring(0, updateDates.length() - 1));
        param.addProperty("compareTimestamp", compareTimestamp);
        param.addProperty("newCompareTimestamp", newCompareTimestamp);
        param.addProperty("delTimestamp", delTimestamp);
        param.addProperty("targetList", jsonArray.toString());
        Response<ResultBean<String>> call = ApiClient.requestBlockSync(CryptoUtils.encrypt(param.toString()), RequestSigner.signWithString(user.getGuid(), user.getGuid()));
        if (call == null) {
            DiaryEditPresenter.syncFailed = true;
            return;
        }
        ResultBean<String> resp = call.body();
        if (resp == null) {
            DiaryEditPresenter.syncFailed = true;
            return;
        }
        EditDiary editDiary = JsonUtils.fromJsonClass(CryptoUtils.decrypt(resp.getResult()), EditDiary.class);
        if (resp.isSuccess() && editDiary != null) {
            for (Diary diary : diaries) {
                DatabaseManager.getHelper().updateTableField("diary", "isDelete", 0, String.format("userGuid='%s' and diaryId='%s'", sqlString(user.getGuid()), sqlString(diary.getDiaryId())));

            }
            applyUpdateList(user, editDiary.getUpdateList());
            applyDeleteList(user, editDiary.getDeleteList());
        } else {
            DiaryEditPresenter.syncFailed = true;
            if (resp.getStatus() == 7) {
                DeviceUtils.post(() -> showServerMessageForRestore(resp));
            }
        }

    }

    /**
     * 同步日记本地数据和远程服务器数据
     */
    static void sync(User user) throws IOException {
        // 每次开始同步时把同步失败的标识设置为false
        DiaryEditPresenter.syncFailed = false;
        // ①从服务器拉取新的数据到本地数据库
        pullChanges(user);
        // 本地没有待同步的日记时直接返回
        long count = DatabaseManager.getHelper().count(Diary.class, "userGuid=? and (status>? or isDelete>?)", user.getGuid(), String.valueOf(0), String.valueOf(1));
        // Only rows with status above 0 or isDelete above 1 still need pushing. A row with status
        // 0 and isDelete 1 is settled and not counted. The count runs after the pull, so rows the
        // pull just settled are not counted, and if no row is counted none of the push steps run.
        if (count == 0) {
            return;
        }
        // ②上传状态为1的本地日记
        pushPendingDiaries(user);
        // ③上传已修改的日记
        pushUpdatedDiaries(user);
        // ④同步已恢复的日记
        pushRestoredDiaries(user);
        // ⑤上传删除数据到服务器
        pushDeletedDiaries(user);
        // ⑥同步彻底删除的日记，成功后删除本地记录
        pushPurgedDiaries(user);
        // ⑦将状态为4的日记同步到服务器并更新相关状态
        pushNewDiaries(user);
    }
    /**
     * Fetches one page of server changes with requestAccountRecord and applies them. A missing
     * body, an unsuccessful reply or an unparsable result sets syncFailed and stops the paging.
     */
    private static void pullChanges(User user) throws IOException {
        if (DiaryEditPresenter.syncFailed) {
            return;
        }
        // 获取本地日记最近一次同步时间
        String compareTimestamp = getLocalSyncTimestamp(user);
        // 获取云端服务器日记最近一次同步时间
        String newCompareTimestamp = getOnlineSyncTimestamp(user);
        JsonObject param = ApiClient.buildCommonParams();
        // The pull sends the same values as the push steps, but under the keys syncTimestamp,
        // newSyncTimestamp and delSyncTimestamp.
        param.addProperty("syncTimestamp", compareTimestamp);
        param.addProperty("newSyncTimestamp", newCompareTimestamp);
        param.addProperty("delSyncTimestamp", AppPrefs.getInstance().getDelTime(user));
        Response<ResultBean<String>> call = ApiClient.requestAccountRecord(CryptoUtils.encrypt(param.toString()), RequestSigner.signWithString(user.getGuid(), user.getGuid()));
        if (call == null) {
            DiaryEditPresenter.syncFailed = true;
            return;
        }
        ResultBean<String> resp = call.body();
        if (resp == null || !resp.isSuccess()) {
            DiaryEditPresenter.syncFailed = true;
            return;
        }
        EditDiary originEditDiary = JsonUtils.fromJsonClass(CryptoUtils.decrypt(resp.getResult()), EditDiary.class);
        if (originEditDiary == null) {
            DiaryEditPresenter.syncFailed = true;
            return;
        }
        applyUpdateList(user, originEditDiary.getUpdateList());
        applyDeleteList(user, originEditDiary.getDeleteList());
        // Each further page is a recursive call, so the stack grows by one frame per page. Each
        // call rereads the timestamps from the table and preferences after the previous page was
        // applied, so the request moves forward.
        if (originEditDiary.getIsGetNext() == 1) {
            pullChanges(user);
        }
    }
    /**
     * Handles rows with status 2, after filling any missing localDiaryId. Rows that are not local
     * diaries are uploaded as updates. Local ones move to status 1, which pushPendingDiaries
     * uploads as new on the next sync because it runs earlier in the pass.
     */
    private static void pushUpdatedDiaries(User user) throws IOException {
        if (DiaryEditPresenter.syncFailed) {
            return;
        }
        FreshQueryBuilder<Diary> builder = new DiaryListQuery(false);
        builder.setCondition(String.format("userGuid='%s' and status='%s'", sqlString(user.getGuid()), 2));
        List<Diary> diaries = DatabaseManager.getHelper().queryList(builder);
        if (diaries == null || diaries.size() == 0) {
            return;
        }
        for (Diary diary : diaries) {
            if (TextUtils.isEmpty(diary.getLocalDiaryId())) {
                String localDiaryId = UUID.randomUUID().toString().replaceAll("-", "");
                diary.setLocalDiaryId(localDiaryId);
                if (!TextUtils.isEmpty(diary.getDiaryId()) && !"0".equals(diary.getDiaryId())) {
                    DatabaseManager.getHelper().updateField(Diary.class, "localDiaryId", diary.getLocalDiaryId(), String.format("diaryId='%s'", sqlString(diary.getDiaryId())));
                }
            }
            if (!diary.isLocalDiary()) {
                uploadDiary(user, diary, true);
            } else {
                DatabaseManager.getHelper().updateTableField("diary", "status", String.valueOf(1), String.format("localDiaryId='%s'", sqlString(diary.getLocalDiaryId())));
            }
        }
    }
    /**
     * Fills preImg and contentQuery for every diary row of every user, once. The query sets no
     * condition. The preference flag is set only after the loop finishes, so an empty table or an
     * exception leaves the flag false and the rebuild runs again on the next call.
     */
    static void rebuildSearchIndex() {
        if (AppPrefs.getInstance().isMjHusqlbV2()) {
            return;
        }
        DiaryListQuery builder = new DiaryListQuery(false);
        List<Diary> diaries = DatabaseManager.getHelper().queryList(builder);
        if (diaries == null || diaries.size() == 0) {
            return;
        }
        for (Diary diary : diaries) {
            updateSearchFields(diary);
        }
        AppPrefs.getInstance().setMjHusqlbV2(true);
    }
    /**
     * This and the next two helpers show the server's message as a toast with the application
     * context. They are posted through DeviceUtils.post, so the message is read when the posted
     * task runs.
     */
    private static void showServerMessage(ResultBean<String> resp) {
        ToastUtils.showToastTextFallback(MoJiApplication.getInstance(), resp.getMessage());
    }
    private static void showServerMessageForDelete(ResultBean<String> resp) {
        ToastUtils.showToastTextFallback(MoJiApplication.getInstance(), resp.getMessage());
    }
    private static void showServerMessageForRestore(ResultBean<String> resp) {
        ToastUtils.showToastTextFallback(MoJiApplication.getInstance(), resp.getMessage());
    }

}
