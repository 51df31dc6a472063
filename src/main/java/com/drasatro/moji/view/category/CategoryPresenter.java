/*
 * Backs the diary-by-category screen: it loads the current user's categories and diaries from the
 * local database and changes diary rows to move them, uncategorize them or mark them deleted. The
 * `categories` list is shared state: it is filled by `queryCategories` or `showCategoryNames`, and
 * every position-based method reads it with a fixed offset of two, which `getPosition` reverses.
 * Most database work runs inside `Observable.create` on an io or computation scheduler, with
 * results delivered on the Android main thread. There, the view is updated or
 * `CategoryTracker.track()` is called. `softDeleteCategoryDiaries` and `showCategoryNames` instead
 * run on the calling thread. Categories must be loaded before any call that uses a position of 2
 * or more.
 */
package com.drasatro.moji.view.category;

import com.drasatro.moji.fresh.FreshQueryBuilder;
import com.drasatro.moji.model.Category;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.model.User;
import com.drasatro.moji.model.ZipDiary;

import app.category.CategoryLoader;
import app.category.DiaryListQuery;
import app.diary.CategoryTracker;
import app.support.UserCache;
import app.util.DateUtils;
import app.util.DiaryUtils;

import io.reactivex.disposables.Disposable;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;

import database.DatabaseManager;

import schedulers.RxSchedulers;

import repository.CategoryRepository;
import mvp.base.BasePresenter2;
import contract.CategoryView;

/**
 * Implements `BasePresenter2` for a `CategoryView`, whose callbacks `onCategoriesLoaded` and
 * `showDiaries` receive the results.
 */
class CategoryPresenter implements BasePresenter2 {
    private final CategoryView view;
    final User user;
    /**
     * Replaced as a whole by each category query, so index i always matches list position i + 2
     * for the latest load; it is null until a load runs.
     */
    private List<Category> categories;
    /**
     * Holds the subscription of the most recent `loadDiaries` call, so that the next call can
     * dispose it first.
     */
    private Disposable disposable;

    /**
     * Reads the user once from `UserCache`; every query and update in this class filters on this
     * user's guid, so the user must be set before construction.
     */
    CategoryPresenter(CategoryView view) {
        this.view = view;
        this.user = UserCache.getUser();
        view.setPresenter(this);
    }

    /**
     * Loads the user's categories whose status is not 4, highest numeric sort first. Casting sort
     * to integer orders "10" above "9", where text order would not. It emits only when at least
     * one category exists and never completes.
     */
    private void queryCategories(ObservableEmitter<String> emitter) {
        FreshQueryBuilder<Category> builder = new CategoryLoader();
        // The ORDER BY clause travels inside the condition string, so it must stay at the end of
        // the condition.
        builder.setCondition(String.format(
                "userGuid='%s' and status!='%s' ORDER BY cast(sort as integer) DESC",
                user.getGuid(),
                4));
        categories = DatabaseManager.getInstance().query(builder);
        if (categories != null && categories.size() != 0) {
            emitter.onNext("");
        }
    }

    /**
     * Looks up the stored row by server `diaryId`, or by `localDiaryId` for local diaries. It
     * copies the stored id and sync timestamp onto the passed object, clears its category and
     * writes categoryId, status and updateDate back to the row.
     */
    private void clearDiaryCategory(Diary diary, ObservableEmitter<String> emitter) {
        String w = !diary.isLocalDiary() ? String.format("userGuid='%s' and diaryId='%s'",
                user.getGuid(), diary.getDiaryId()) : String.format("userGuid='%s' and localDiaryId='%s'",
                user.getGuid(), diary.getLocalDiaryId());
        Diary d = DatabaseManager.getInstance().queryOneWhere(Diary.class, w);
        diary.setDiaryId(d.getDiaryId());
        diary.setSyncTimestamp(d.getSyncTimestamp());
        diary.setCategoryId("");
        diary.setCategoryColorHex("");
        // Keeps a nonzero stored status; otherwise it picks 1 for a local diary and 4 for a server
        // one, e.g. stored 0 on a server diary gives 4.
        diary.setStatus(d.getStatus() != 0 ? d.getStatus() : diary.isLocalDiary() ?
                1 : 4);
        diary.setUpdateDate(DateUtils.getCurrentDateTime());
        // Only these three columns are written; `categoryColorHex` and `syncTimestamp` change only
        // on the in-memory object.
        String[] fields = new String[]{"categoryId", "status", "updateDate"};
        String[] values = new String[]{diary.getCategoryId(),
                String.valueOf(diary.getStatus()),
                diary.getUpdateDate()};
        // The update's where clause keys on a single id column and does not include userGuid.
        if (diary.isLocalDiary()) {
            DatabaseManager.getInstance()
                    .update("diary", fields, values, String.format("localDiaryId='%s'", diary.getLocalDiaryId()));
        } else {
            DatabaseManager.getInstance()
                    .update("diary", fields, values, String.format("diaryId='%s'", diary.getDiaryId()));
        }
        emitter.onNext("");
    }

    /**
     * Deletes softly by setting `isDelete` to 2 and refreshing updateDate instead of removing the
     * row. It then invalidates the repository entry for the category id held by the passed diary
     * object.
     */
    private void markDiaryDeleted(Diary diary, ObservableEmitter<String> emitter) {
        String w = !diary.isLocalDiary() ? String.format("userGuid='%s' and diaryId='%s'",
                user.getGuid(), diary.getDiaryId()) : String.format("userGuid='%s' and localDiaryId='%s'",
                user.getGuid(), diary.getLocalDiaryId());
        Diary d = DatabaseManager.getInstance().queryOneWhere(Diary.class, w);
        diary.setDiaryId(d.getDiaryId());
        diary.setIsDelete(2);
        diary.setUpdateDate(DateUtils.getCurrentDateTime());
        String[] fields = new String[]{"isDelete", "updateDate"};
        String[] values = new String[]{String.valueOf(diary.getIsDelete()),
                diary.getUpdateDate()};
        if (diary.isLocalDiary()) {
            DatabaseManager.getInstance()
                    .update("diary", fields, values, String.format("localDiaryId='%s'", diary.getLocalDiaryId()));
        } else {
            DatabaseManager.getInstance()
                    .update("diary", fields, values, String.format("diaryId='%s'", diary.getDiaryId()));
        }
        CategoryRepository.invalidate(diary.getCategoryId());
        emitter.onNext("");
    }

    /**
     * Selects rows whose isDelete is 0 or 3, newest createDate first, and emits one `ZipDiary`
     * built from them without completing. For example, position 3 filters on the id of
     * `categories.get(1)`.
     */
    private void queryDiaries(int categoryPosition, ObservableEmitter<ZipDiary> emitter) {
        // position 0: all diaries, 1: diaries without a category, 2 and up: the loaded categories
        String where = categoryPosition == 0 ? String.format(
                "userGuid='%s' and (isDelete='%s' or isDelete='%s')",
                user.getGuid(),
                0,
                3) :
                categoryPosition == 1 ? String.format(
                        "userGuid='%s' and (isDelete='%s' or isDelete='%s') and categoryId=''",
                        user.getGuid(),
                        0,
                        3) :
                        String.format(
                                "userGuid='%s' and (isDelete='%s' or isDelete='%s') and categoryId='%s'",
                                user.getGuid(),
                                0,
                                3,
                                categories.get(categoryPosition - 2).getId());
        FreshQueryBuilder<Diary> builder = new DiaryListQuery(true);
        builder.setCondition(where)
                .setSortColumn("createDate")
                .setSortOrder("DESC");
        List<Diary> diaries = DatabaseManager.getInstance().query(builder);
        emitter.onNext(DiaryUtils.buildZipDiary(user, diaries, false));
    }

    /**
     * Follows the same lookup and write steps as `clearDiaryCategory`, but sets the target
     * category's id instead of clearing it.
     */
    private void moveDiaryToCategory(Diary diary, Category category, ObservableEmitter<String> emitter) {
        String w = !diary.isLocalDiary() ? String.format("userGuid='%s' and diaryId='%s'",
                user.getGuid(), diary.getDiaryId()) : String.format("userGuid='%s' and localDiaryId='%s'",
                user.getGuid(), diary.getLocalDiaryId());
        Diary d = DatabaseManager.getInstance().queryOneWhere(Diary.class, w);
        diary.setDiaryId(d.getDiaryId());
        diary.setSyncTimestamp(d.getSyncTimestamp());
        diary.setCategoryId(category.getId());
        // Runs after the new category id is set; status and updateDate are assigned after it, so
        // whatever it leaves in those two fields is replaced.
        DiaryUtils.prepareDiary(diary);
        diary.setStatus(d.getStatus() != 0 ? d.getStatus() : diary.isLocalDiary() ?
                1 : 4);
        diary.setUpdateDate(DateUtils.getCurrentDateTime());
        String[] fields = new String[]{"categoryId", "status", "updateDate"};
        String[] values = new String[]{diary.getCategoryId(),
                String.valueOf(diary.getStatus()),
                diary.getUpdateDate()};
        if (diary.isLocalDiary()) {
            DatabaseManager.getInstance()
                    .update("diary", fields, values, String.format("localDiaryId='%s'", diary.getLocalDiaryId()));
        } else {
            DatabaseManager.getInstance()
                    .update("diary", fields, values, String.format("diaryId='%s'", diary.getDiaryId()));
        }
        emitter.onNext("");
    }

    /**
     * The category is removed from the cached list by equality first, which shifts every later
     * category down one position. With a null diary, only the list changes; otherwise the diary's
     * category is cleared in the background.
     */
    public void removeFromCategory(Category category, Diary diary) {
        if (categories != null && categories.size() != 0) {
            categories.remove(category);
        }
        if (diary == null) {
            return;
        }
        Observable.<String>create(emitter -> clearDiaryCategory(diary, emitter))
                .subscribeOn(RxSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String value) {
                        CategoryTracker.track();
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Runs synchronously on the calling thread. It uses the same position-to-filter mapping as
     * `queryDiaries` and marks every matching row with isDelete 2 and a fresh updateDate. Position
     * 0 therefore marks all of the user's undeleted diaries. It returns whatever `updateFields`
     * reports.
     */
    public boolean softDeleteCategoryDiaries(int categoryPosition) {
        String where = categoryPosition == 0 ? String.format(
                "userGuid='%s' and (isDelete='%s' or isDelete='%s')",
                user.getGuid(),
                0,
                3) :
                categoryPosition == 1 ? String.format(
                        "userGuid='%s' and (isDelete='%s' or isDelete='%s') and categoryId=''",
                        user.getGuid(),
                        0,
                        3) :
                        String.format(
                                "userGuid='%s' and (isDelete='%s' or isDelete='%s') and categoryId='%s'",
                                user.getGuid(),
                                0,
                                3,
                                categories.get(categoryPosition - 2).getId());
        return DatabaseManager.getInstance()
                .updateFields("diary",
                        "isDelete",
                        2,
                        "updateDate",
                        DateUtils.getCurrentDateTime(),
                        where);
    }

    Category getCategory(int categoryPosition) {
        // Positions 0 and 1 return null here, since neither maps to a loaded category. Callers
        // must have loaded categories first, or categories.size() throws.
        if (categoryPosition > 1 && (categoryPosition - 2) < categories.size()) {
            return categories.get(categoryPosition - 2);
        }
        return null;
    }

    /**
     * Reloads categories synchronously, replacing the shared list, and passes their names to the
     * view in the same order. The view always receives a list, which is empty when no categories
     * exist.
     */
    public void showCategoryNames() {
        FreshQueryBuilder<Category> builder = new CategoryLoader();
        builder.setCondition(String.format(
                "userGuid='%s' and status!='%s' ORDER BY cast(sort as integer) DESC",
                user.getGuid(),
                4));
        categories = DatabaseManager.getInstance().query(builder);
        List<String> categoryNames = new ArrayList<>();
        if (categories != null && categories.size() != 0) {
            for (Category category : categories) {
                categoryNames.add(category.getName());
            }
        }
        view.onCategoriesLoaded(categoryNames);
    }

    public void loadDiaries(int categoryPosition) {
        // Disposing the previous load first keeps an older, slower query from delivering its
        // diaries after a newer one.
        if (disposable != null) {
            disposable.dispose();
        }
        Observable.<ZipDiary>create(emitter -> queryDiaries(categoryPosition, emitter))
                .subscribeOn(RxSchedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ZipDiary>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored as soon as the subscription starts, so a later call can cancel
                        // this load even before it emits.
                        disposable = d;
                    }

                    @Override
                    public void onNext(ZipDiary value) {
                        view.showDiaries(value.getDiaryMaps(), value.getTitles());
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * The passed diary object is mutated by `markDiaryDeleted` before `onNext` runs. The
     * `EventBus` subscribers therefore receive it with isDelete 2 and the new updateDate.
     */
    public void deleteDiary(Diary diary, int categoryPosition) {
        Observable.<String>create(emitter -> markDiaryDeleted(diary, emitter))
                .subscribeOn(RxSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String value) {
                        CategoryTracker.track();
                        EventBus.getDefault().post(diary);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Writes happen on the io scheduler; the tracker call runs on the main thread only after the
     * row is updated and `onNext` fires.
     */
    public void moveDiary(Category category, Diary diary, int fromCategoryPosition) {
        Observable.<String>create(emitter -> moveDiaryToCategory(diary, category, emitter))
                .subscribeOn(RxSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String value) {
                        CategoryTracker.track();
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void start() {
    }

    /**
     * `queryCategories` assigns the shared list from the io thread; the tracker is called only
     * when at least one category was found.
     */
    public void loadCategories(Category category) {
        Observable.<String>create(this::queryCategories)
                .subscribeOn(RxSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String value) {
                        CategoryTracker.track();
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Returns the shared list instance itself, so changes a caller makes to it shift the position
     * mapping.
     */
    public List<Category> getCategories() {
        return categories;
    }

    /**
     * Inverts the position mapping, e.g. index 0 gives position 2. Because `indexOf` returns -1
     * for a category not in the list, an absent category yields 1, the uncategorized position.
     */
    public int getPosition(Category category) {
        return categories.indexOf(category) + 2;
    }
}
