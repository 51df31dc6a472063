/*
 * Two-way sync of diary categories between the local database and the server. syncCategories first
 * pulls the full remote list and merges it into local rows. Then, only if rows with status above 0
 * remain, it pushes status 1 rows as new, status 2 rows as edits, and sends the ids of status 4
 * rows for remote deletion, ending with CategoryRepository.refreshCategories. Each request sends
 * an encrypted JSON body and a signature built from the user guid, and each reply is decrypted
 * before parsing. All steps share DiaryEditPresenter.syncFailed: a failed request sets it, and
 * each later push step returns at once when it is set.
 */
package app.diary;

import android.database.DatabaseUtils;

import com.drasatro.moji.fresh.FreshQueryBuilder;
import com.drasatro.moji.model.Category;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.model.ResultBean;
import com.drasatro.moji.model.User;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import repository.CategoryRepository;
import database.DatabaseManager;
import app.category.CategoryLoader;
import app.support.ApiClient;
import app.support.JsonUtils;
import app.support.RequestSigner;
import app.util.CryptoUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Response;

final class CategorySync {
    // 新增分类
    private static void pushNewCategory(User user, Category category) throws IOException {
        // Common request parameters plus the category fields; type is 1 here, where
        // pushEditedCategory sends 2.
        JsonObject jsonObject = ApiClient.buildCommonParams();
        jsonObject.addProperty("localId", category.getId());
        jsonObject.addProperty("type", 1);
        jsonObject.addProperty("name", category.getName());
        jsonObject.addProperty("colorHex", category.getColorHex());
        jsonObject.addProperty("updateDate", category.getUpdateDate());
        jsonObject.addProperty("createDate", category.getCreateDate());
        jsonObject.addProperty("sort", category.getSort());

        Response<ResultBean<String>> response = ApiClient.requestCollectSync(
                CryptoUtils.encrypt(jsonObject.toString()), RequestSigner.signWithString(user.getGuid(), user.getGuid()));
        ResultBean<String> result = response == null ? null : response.body();

        // A null response, a null body or a body not flagged as success each set the shared
        // failure flag, which stops the later push steps of this sync.
        if (result == null || !result.isSuccess()) {
            DiaryEditPresenter.syncFailed = true;
            return;
        }

        // The result is an encrypted string holding the server's JSON copy of the category.
        String resultString = result.getResult();
        resultString = CryptoUtils.decrypt(resultString);
        Category categoryRemote = JsonUtils.fromJsonClass(resultString, Category.class);
        if (categoryRemote == null) {
            DiaryEditPresenter.syncFailed = true;
            return;
        }
        // Storing the server copy with status 0 and isLocal 0 takes the row out of the status 1
        // query, so it is not pushed again on the next sync.
        categoryRemote.setStatus(0);
        categoryRemote.setIsLocal(0);
        // Matches the local row by its own id, which the server copy may replace.
        DatabaseManager.getInstance().update(categoryRemote, "userGuid=? and id=?", user.getGuid(), category.getId());
    }

    // 推送新增的分类
    private static void pushNewCategories(User user) throws IOException {
        // Returns at once if an earlier step of this sync failed.
        if (DiaryEditPresenter.syncFailed) {
            return;
        }

        FreshQueryBuilder<Category> builder = new CategoryLoader();
        // Selects this user's rows with status 1; the guid is quoted by sqlEscapeString before it
        // goes into the condition.
        builder.setCondition(String.format("userGuid=%s and status='%s'", DatabaseUtils.sqlEscapeString(user.getGuid()), 1));
        List<Category> list = DatabaseManager.getInstance().queryList(builder);

        if (list == null || list.isEmpty()) {
            return;
        }

        // Pushed one request at a time; a failed push sets the flag, but the loop still goes on to
        // the remaining rows.
        for (Category category : list) {
            pushNewCategory(user, category);
        }
    }

    // 删除远端分类
    private static void deleteCategoriesRemote(User user) throws IOException {
        // Skipped once an earlier step has failed.
        if (DiaryEditPresenter.syncFailed) {
            return;
        }

        // This user's rows with status 4 are the ones whose ids are sent for remote deletion.
        List<Category> list = DatabaseManager.getInstance().queryList(Category.class,
                String.format("userGuid=%s and status='%s'", DatabaseUtils.sqlEscapeString(user.getGuid()), 4));
        if (list == null || list.isEmpty()) {
            return;
        }

        // Joins the ids with commas and drops the trailing one, so ids a and b become "a,b," and
        // then "a,b". The list is non-empty here, so the buffer always holds at least one id and
        // one comma.
        StringBuilder stringBuilder = new StringBuilder();
        for (Category category : list) {
            stringBuilder.append(category.getId());
            stringBuilder.append(",");
        }
        JsonObject jsonObject = ApiClient.buildCommonParams();
        jsonObject.addProperty("categoryIds", stringBuilder.substring(0, stringBuilder.length() - 1));
        Response<ResultBean<String>> response = ApiClient.requestGoodsSync(CryptoUtils.encrypt(jsonObject.toString()), RequestSigner.signWithString(user.getGuid(), user.getGuid()));
        ResultBean result = response == null ? null : response.body();

        // Local rows are removed only after the server reports success; on failure they keep
        // status 4 for the next sync.
        if (result == null || !result.isSuccess()) {
            DiaryEditPresenter.syncFailed = true;
            return;
        }

        // For each deleted category, the local row goes, and every diary with that categoryId gets
        // an empty categoryId.
        for (Category category : list) {
            DatabaseManager.getInstance().delete(Category.class, "userGuid=? and id=?", user.getGuid(), category.getId());
            DatabaseManager.getInstance().updateColumn(Diary.class, "categoryId", "",
                    String.format("categoryId=%s", DatabaseUtils.sqlEscapeString(category.getId())));
        }

    }

    // 合并新老分类，覆盖本地
    private static void mergeCategories(User user, List<Category> remoteCategories) {
        // Each remote category either overwrites its local row or is inserted when this user has
        // no row with its id.
        for (Category category : remoteCategories) {
            Category categoryLocal = DatabaseManager.getInstance().queryOne(Category.class,
                    String.format("userGuid=%s and id=%s", DatabaseUtils.sqlEscapeString(user.getGuid()),
                            DatabaseUtils.sqlEscapeString(category.getId())));
            if (categoryLocal != null) {
                // The remote copy takes the local diaryCount, so an overwrite keeps the count held
                // locally.
                category.setDiaryCount(categoryLocal.getDiaryCount());
                // A row with status 0 is always overwritten. A row with any other status is
                // overwritten only when the remote updateDate sorts after the local one by string
                // comparison. An equal or earlier-sorting remote copy leaves the local row as it
                // is.
                if (categoryLocal.getStatus() == 0) {
                    DatabaseManager.getInstance().update(category,
                            "userGuid=? and id=?", user.getGuid(), category.getId());
                } else if (category.getUpdateDate().compareTo(categoryLocal.getUpdateDate()) > 0) {
                    DatabaseManager.getInstance().update(category,
                            "userGuid=? and id=?", user.getGuid(), category.getId());
                }
            } else {
                DatabaseManager.getInstance().insert(category);
            }
        }

        // Ids of all remote categories, used below to find local rows the server did not return.
        Set<String> ids = new HashSet<>();
        for (Category category : remoteCategories) {
            ids.add(category.getId());
        }

        FreshQueryBuilder<Category> builder = new CategoryLoader();
        // Rows with status 1 are excluded, so categories created locally and not yet pushed
        // survive even though the server does not list them. Any other row whose id is missing
        // from the remote list is deleted.
        builder.setCondition(String.format("userGuid=%s and status!='%s'", DatabaseUtils.sqlEscapeString(user.getGuid()), 1));
        List<Category> list = DatabaseManager.getInstance().queryList(builder);

        if (list == null || list.isEmpty()) {
            return;
        }

        for (Category category : list) {
            if (!ids.contains(category.getId())) {
                DatabaseManager.getInstance().delete(category.getClass(),
                        "userGuid=? and id=?", user.getGuid(), category.getId());
            }
        }

    }

    /**
     * Does nothing while the shared failure flag is set, so the flag has to be reset before this
     * can run again.
     */
    static void syncCategories(User user) throws IOException {
        if (DiaryEditPresenter.syncFailed) {
            return;
        }

        DiaryEditPresenter.beforeSync(user);
        // The pull comes before any push, so the merge keeps local status 1 rows and decides for
        // the others by status and updateDate.
        pullCategories(user);

        // Counts rows with a status above 0 left after the merge; with none, the push steps are
        // skipped and only the refresh runs.
        long categoryCount = DatabaseManager.getInstance().count(Category.class,
                "userGuid=? and status>?", user.getGuid(), String.valueOf(0));
        if (categoryCount == 0) {
            CategoryRepository.refreshCategories(user);
            return;
        }
        // Each of these steps returns at once if an earlier one set the failure flag; the refresh
        // below runs either way.
        pushNewCategories(user);
        pushEditedCategories(user);
        deleteCategoriesRemote(user);
        CategoryRepository.refreshCategories(user);
    }

    // 拉取全量分类
    private static void pullCategories(User user) throws IOException {
        // Only the common parameters are sent; the reply is decrypted and parsed as a list of
        // categories.
        JsonObject jsonObject = ApiClient.buildCommonParams();
        Response<ResultBean<String>> response = ApiClient.requestPlainSync(
                CryptoUtils.encrypt(jsonObject.toString()), RequestSigner.signWithString(user.getGuid(), user.getGuid()));
        ResultBean result = response == null ? null : response.body();

        if (result == null || !result.isSuccess()) {
            DiaryEditPresenter.syncFailed = true;
            return;
        }

        String resultString = (String) result.getResult();
        resultString = CryptoUtils.decrypt(resultString);
        List<Category> list = JsonUtils.fromJsonType(resultString, new TypeToken<List<Category>>() {
        }.getType());
        // A body that parses to null returns without merging and without setting the failure flag.
        if (list == null) {
            return;
        }

        mergeCategories(user, list);
    }

    // 推送编辑过的分类
    private static void pushEditedCategories(User user) throws IOException {
        if (DiaryEditPresenter.syncFailed) {
            return;
        }

        FreshQueryBuilder<Category> builder = new CategoryLoader();
        // Rows with status 2 are pushed as edits, one request each; a failing row sets the flag
        // while the loop continues.
        builder.setCondition(String.format("userGuid=%s and status='%s'", DatabaseUtils.sqlEscapeString(user.getGuid()), 2));
        List<Category> list = DatabaseManager.getInstance().queryList(builder);

        if (list == null || list.isEmpty()) {
            return;
        }

        for (Category category : list) {
            pushEditedCategory(user, category);
        }
    }

    // 推送编辑过的一个分类
    private static void pushEditedCategory(User user, Category category) throws IOException {
        // Same request as pushNewCategory except that type is 2, and a null response is checked on
        // its own before the body is read.
        JsonObject jsonObject = ApiClient.buildCommonParams();
        jsonObject.addProperty("localId", category.getId());
        jsonObject.addProperty("type", 2);
        jsonObject.addProperty("name", category.getName());
        jsonObject.addProperty("colorHex", category.getColorHex());
        jsonObject.addProperty("updateDate", category.getUpdateDate());
        jsonObject.addProperty("createDate", category.getCreateDate());
        jsonObject.addProperty("sort", category.getSort());

        Response<ResultBean<String>> response = ApiClient.requestCollectSync(
                CryptoUtils.encrypt(jsonObject.toString()), RequestSigner.signWithString(user.getGuid(), user.getGuid()));
        if (response == null) {
            DiaryEditPresenter.syncFailed = true;
            return;
        }

        ResultBean<String> result = response.body();
        if (result == null || !result.isSuccess()) {
            DiaryEditPresenter.syncFailed = true;
            return;
        }

        String resultString = result.getResult();
        resultString = CryptoUtils.decrypt(resultString);
        Category categoryRemote = JsonUtils.fromJsonClass(resultString, Category.class);
        if (categoryRemote == null) {
            DiaryEditPresenter.syncFailed = true;
            return;
        }
        // As with a new category, the server copy replaces the local row matched by the old id,
        // with status and isLocal reset to 0.
        categoryRemote.setStatus(0);
        categoryRemote.setIsLocal(0);
        DatabaseManager.getInstance().update(categoryRemote, "userGuid=? and id=?", user.getGuid(), category.getId());
    }
}
