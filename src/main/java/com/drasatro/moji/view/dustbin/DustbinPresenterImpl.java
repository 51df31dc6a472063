/*
 * Runs the recycle bin's database work off the main thread and reports results to a DustbinView.
 * Every selection is limited to the cached user's guid and to diaries whose isDelete is 1 or 2.
 * start loads and groups them, restoreAll and deleteAll walk the whole set, and restoreDiary and
 * permanentlyDelete handle one diary. Each operation is an Observable whose body runs on an
 * RxSchedulers scheduler and emits an empty string when done. It is observed on the Android main
 * thread, where the view, CategoryTracker or EventBus is notified. The user is read once in the
 * constructor and shared by all queries.
 */
package com.drasatro.moji.view.dustbin;

import com.drasatro.moji.fresh.FreshQueryBuilder;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.model.Event;
import com.drasatro.moji.model.User;
import com.drasatro.moji.model.ZipDiary;

import app.support.UserCache;
import app.support.VipUtil;
import repository.CategoryRepository;
import database.DatabaseManager;
import app.category.DiaryListQuery;
import app.diary.CategoryTracker;
import app.util.DateUtils;
import app.util.DiaryUtils;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import schedulers.RxSchedulers;

import io.reactivex.disposables.Disposable;

class DustbinPresenterImpl implements DustbinPresenter {

    private final DustbinView view;
    /**
     * A snapshot of UserCache taken at construction. Its guid filters every query, and isVip
     * checks it.
     */
    private final User user;

    DustbinPresenterImpl(DustbinView view) {
        this.view = view;
        user = UserCache.getUser();
        // Registering with the view is what sets DustbinFragment's presenter. That is why
        // DustbinActivity creates this object only after the fragment exists.
        view.attachPresenter(this);
    }

    /**
     * Refresh triggers no reload on the presenter side.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Applies the single-diary permanent deletion to each diary in turn, refreshing each one's
     * category. Local rows are removed with delete on the diary's class, not with deleteFromTable.
     */
    private void permanentlyDeleteList(List<Diary> diaries) {
        for (Diary diary : diaries) {
            // 根据localDiaryId查询服务器生成的diaryId，查询要分userGuid
            String table;
            // Synced diaries are matched by diaryId and local ones by localDiaryId, both within
            // this user. For example, guid u1 with localDiaryId L7 gives userGuid='u1' and
            // localDiaryId='L7'.
            if (!diary.isLocalDiary()) {
                table = String.format("userGuid='%s' and diaryId='%s'", user.getGuid(), diary.getDiaryId());
            } else {
                table = String.format("userGuid='%s' and localDiaryId='%s'", user.getGuid(), diary.getLocalDiaryId());
            }
            // Reading the stored row copies its current diaryId onto the object before that id is
            // used as the update key.
            String diaryId = DatabaseManager.getInstance().queryFirst(Diary.class, table).getDiaryId();
            diary.setDiaryId(diaryId);
            // 删除标志 0：未删除，1：删除，2：文件夹被删除，3：恢复，4：彻底删除
            diary.setIsDelete(4);
            // columns and values are paired by index: isDelete becomes "4" and updateDate the
            // fresh timestamp.
            diary.setUpdateDate(DateUtils.getCurrentDateTime());
            String[] columns = {"isDelete", "updateDate"};
            String[] values = {String.valueOf(diary.getIsDelete()), diary.getUpdateDate()};
            // Local diaries lose their row entirely. Synced ones keep it, with isDelete 4 and the
            // new updateDate.
            if (diary.isLocalDiary()) {
                DatabaseManager.getInstance().delete(diary.getClass(), "localDiaryId=?", diary.getLocalDiaryId());
            } else {
                table = String.format("diaryId='%s'", diary.getDiaryId());
                DatabaseManager.getInstance().update("diary", columns, values, table);
            }
            CategoryRepository.refreshCategory(diary.getCategoryId());
        }
    }

    /**
     * Runs on the background scheduler and emits exactly one empty string whether or not any diary
     * matched. The view's onDeleteAllDone therefore fires even for an empty bin.
     */
    private void permanentlyDeleteAll(ObservableEmitter<String> emitter) {
        FreshQueryBuilder<Diary> builder = new DiaryListQuery(true);
        // The status numbers are formatted in as quoted strings, giving for example userGuid='u1'
        // and (isDelete='1' or isDelete='2').
        builder.setCondition(String.format("userGuid='%s' and (isDelete='%s' or isDelete='%s')", user.getGuid(), 1, 2));
        // The sort only fixes the order of processing: newest createDate first.
        builder.setSortColumn("createDate").setSortOrder("DESC");
        List<Diary> diaries = DatabaseManager.getInstance().query(builder);
        if (diaries == null || diaries.size() == 0) {
            emitter.onNext("");
            return;
        }
        permanentlyDeleteList(diaries);
        emitter.onNext("");
    }

    /**
     * Same lookup and status change as the bulk path, then one emission so that
     * permanentlyDelete's observer can refresh.
     */
    private void permanentlyDeleteOne(Diary diary, ObservableEmitter<String> emitter) {
        String table;

        // 根据localDiaryId查询服务器生成的diaryId，查询要分userGuid
        if (!diary.isLocalDiary()) {
            table = String.format("userGuid='%s' and diaryId='%s'", user.getGuid(), diary.getDiaryId());
        } else {
            table = String.format("userGuid='%s' and localDiaryId='%s'", user.getGuid(), diary.getLocalDiaryId());
        }

        String diaryId = DatabaseManager.getInstance().queryFirst(Diary.class, table).getDiaryId();
        diary.setDiaryId(diaryId);
        // 删除标志 0：未删除，1：删除，2：文件夹被删除，3：恢复，4：彻底删除
        diary.setIsDelete(4);
        diary.setUpdateDate(DateUtils.getCurrentDateTime());
        String[] columns = {"isDelete", "updateDate"};
        String[] values = {String.valueOf(diary.getIsDelete()), diary.getUpdateDate()};
        if (diary.isLocalDiary()) {
            // Here local rows are removed through deleteFromTable on the "diary" table.
            DatabaseManager.getInstance().deleteFromTable("diary", "localDiaryId=?", diary.getLocalDiaryId());
        } else {
            table = String.format("diaryId='%s'", diary.getDiaryId());
            DatabaseManager.getInstance().update("diary", columns, values, table);

        }
        CategoryRepository.refreshCategory(diary.getCategoryId());
        // The emission comes after the write, so main-thread observers react to the stored state.
        emitter.onNext("");
    }

    /**
     * Selects the same rows as deleteAll and updates each through restoreList. refreshCategories
     * for the whole user runs after the emission, so the main-thread onRestoreAllDone may run
     * before that refresh ends.
     */
    private void restoreAllInBackground(ObservableEmitter<String> emitter) {
        FreshQueryBuilder<Diary> builder = new DiaryListQuery(true);
        builder.setCondition(String.format("userGuid='%s' and (isDelete='%s' or isDelete='%s')", user.getGuid(), 1, 2));
        builder.setSortColumn("createDate").setSortOrder("DESC");
        List<Diary> diaries = DatabaseManager.getInstance().query(builder);
        if (diaries == null || diaries.size() == 0) {
            emitter.onNext("");
            return;
        }
        restoreList(diaries);
        emitter.onNext("");
        // Skipped on the empty path, where only the emission happens.
        CategoryRepository.refreshCategories(user);
    }

    /**
     * Restores one diary. Local diaries return to isDelete 0 and synced ones take 3, each with a
     * fresh updateDate, and then one empty string is emitted.
     */
    private void restoreOne(Diary diary, ObservableEmitter<String> emitter) {
        // 根据localDiaryId查询服务器生成的diaryId，查询要分userGuid
        String table;
        if (!diary.isLocalDiary()) {
            table = String.format("userGuid='%s' and diaryId='%s'", user.getGuid(), diary.getDiaryId());
        } else {
            table = String.format("userGuid='%s' and localDiaryId='%s'", user.getGuid(), diary.getLocalDiaryId());
        }
        String diaryId = DatabaseManager.getInstance().queryFirst(Diary.class, table).getDiaryId();
        diary.setDiaryId(diaryId);
        // 删除标志 0：未删除，1：删除，2：文件夹被删除，3：恢复，4：彻底删除
        diary.setIsDelete(diary.isLocalDiary() ? 0 : 3);
        diary.setUpdateDate(DateUtils.getCurrentDateTime());
        String[] columns = {"isDelete", "updateDate"};
        String[] values = {String.valueOf(diary.getIsDelete()), diary.getUpdateDate()};
        // Both branches update the row rather than delete it, keyed the same way as the lookup
        // above.
        if (diary.isLocalDiary()) {
            DatabaseManager.getInstance().update("diary", columns, values, String.format("localDiaryId='%s'", diary.getLocalDiaryId()));
        } else {
            DatabaseManager.getInstance().update("diary", columns, values, String.format("diaryId='%s'", diary.getDiaryId()));
        }
        CategoryRepository.refreshCategory(diary.getCategoryId());
        emitter.onNext("");
    }

    @Override
    public void start() {

        // Emits one ZipDiary. showDiaries receives its grouped map and titles on the main thread.
        Observable.create((ObservableEmitter<ZipDiary> e) -> loadDeletedDiaries(e))
                .subscribeOn(RxSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ZipDiary>() {
                    @Override public void onSubscribe(Disposable d) {}
                    @Override
                    public void onNext(ZipDiary zipDiary) {
                        view.showDiaries(zipDiary.getDiaryMaps(), zipDiary.getTitles());
                    }
                    @Override public void onError(Throwable e) { }
                    @Override public void onComplete() { }
                });

    }

    /**
     * Triggered from DustbinActivity's delete-all dialog. The emitted string is ignored; it only
     * signals view.onDeleteAllDone.
     */
    public void deleteAll() {
        Observable.create((ObservableEmitter<String> e) ->
                permanentlyDeleteAll(e))
                .subscribeOn(RxSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((s) -> {
                    onDeleteAllDone(s);
                });
    }

    /**
     * Triggered from the restore-all dialog. Its single emission leads to view.onRestoreAllDone.
     */
    public void restoreAll() {

        Observable.create((ObservableEmitter<String> e) ->
                restoreAllInBackground(e))
                .subscribeOn(RxSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((s) -> {
                    onRestoreAllDone(s);
                });
    }

    /**
     * The same selection as the bulk actions, with no empty check. zipDiaries receives the list as
     * returned, along with the user and false.
     */
    private void loadDeletedDiaries(ObservableEmitter<ZipDiary> emitter) {
        FreshQueryBuilder<Diary> builder = new DiaryListQuery(true);
        builder.setCondition(String.format("userGuid='%s' and (isDelete='%s' or isDelete='%s')", user.getGuid(), 1,2));
        builder.setSortColumn("createDate").setSortOrder("DESC");
        List<Diary> diaries = DatabaseManager.getInstance().query(builder);
        emitter.onNext(DiaryUtils.zipDiaries(user, diaries, false));
    }

    /**
     * Restores each diary in turn with the same rules as restoreOne, refreshing the category each
     * time. Only the caller emits.
     */
    private void restoreList(List<Diary> diaries) {
        for (Diary diary : diaries) {
            // 根据localDiaryId查询服务器生成的diaryId，查询要分userGuid
            String table;
            if (!diary.isLocalDiary()) {
                table = String.format("userGuid='%s' and diaryId='%s'", user.getGuid(), diary.getDiaryId());
            } else {
                table = String.format("userGuid='%s' and localDiaryId='%s'", user.getGuid(), diary.getLocalDiaryId());
            }
            String diaryId = DatabaseManager.getInstance().queryFirst(Diary.class, table).getDiaryId();
            diary.setDiaryId(diaryId);
            // 删除标志 0：未删除，1：删除，2：文件夹被删除，3：恢复，4：彻底删除
            diary.setIsDelete(diary.isLocalDiary() ? 0 : 3);
            diary.setUpdateDate(DateUtils.getCurrentDateTime());
            String[] columns = {"isDelete", "updateDate"};
            String[] values = {String.valueOf(diary.getIsDelete()), diary.getUpdateDate()};
            if (diary.isLocalDiary()) {
                DatabaseManager.getInstance().update("diary", columns, values, String.format("localDiaryId='%s'", diary.getLocalDiaryId()));
            } else {
                DatabaseManager.getInstance().update("diary", columns, values, String.format("diaryId='%s'", diary.getDiaryId()));
            }
            CategoryRepository.refreshCategory(diary.getCategoryId());
        }
    }

    /**
     * Runs on the worker scheduler, unlike the bulk actions. The fragment has already removed the
     * row, so success only posts Event(1) and refreshes CategoryTracker.
     */
    @Override
    public void permanentlyDelete(Diary diary, int position) {
        Observable.create((ObservableEmitter<String> e) ->
                permanentlyDeleteOne(diary, e))
                .subscribeOn(RxSchedulers.worker())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {}
                    @Override
                    public void onNext(String s) {
                        EventBus.getDefault().post(new Event(1));
                        CategoryTracker.refresh();
                    }
                    @Override
                    public void onError(Throwable e) {
                        // A failure is only printed; the row already removed from the adapter
                        // stays removed.
                        e.printStackTrace();
                    }
                    @Override
                    public void onComplete() {}
                });
    }

    /**
     * Same shape as permanentlyDelete, on the worker scheduler. Here CategoryTracker is refreshed
     * before Event(1) is posted.
     */
    @Override
    public void restoreDiary(Diary diary, int position) {
        Observable.create((ObservableEmitter<String> e) ->
                restoreOne(diary, e))
                .subscribeOn(RxSchedulers.worker())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String s) {
                        CategoryTracker.refresh();
                        EventBus.getDefault().post(new Event(1));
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
     * Checked against the constructor-time user snapshot. DustbinActivity calls this on every
     * resume.
     */
    public boolean isVip() {
        return VipUtil.isVipActive(user);
    }

    /**
     * The string argument carries nothing; it only marks completion.
     */
    private void onDeleteAllDone(String s) {
        view.onDeleteAllDone();
    }

    private void onRestoreAllDone(String s) {
        view.onRestoreAllDone();
    }


}
