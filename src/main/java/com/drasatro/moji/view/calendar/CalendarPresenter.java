/*
 * Runs the diary queries and edits behind a calendar screen, always off the main thread, and hands
 * the results back to the view on the Android main thread. Reads build SQL-style condition strings
 * scoped to the cached user's guid, and only rows with isDelete 0 or 3 count. Edits first load the
 * stored row, copy its server-side fields onto the passed diary, and update only a few columns. A
 * day query yields a ZipDiary for the list, and a full scan yields one marked Calendar per day for
 * the month grid. After an edit, category counts are refreshed and other screens are told through
 * CategoryTracker or EventBus.
 */
package com.drasatro.moji.view.calendar;

import com.drasatro.moji.fresh.FreshQueryBuilder;
import com.drasatro.moji.model.Category;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.model.User;
import com.drasatro.moji.model.ZipDiary;
import com.haibin.calendarview.Calendar;

import app.diary.CategoryTracker;

import app.category.DiaryListQuery;
import app.support.UserCache;
import app.support.VipUtil;
import app.util.DateUtils;
import app.util.DiaryUtils;

import database.DatabaseManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import mvp.base.BasePresenter2;
import mvp.CalendarView2;

import repository.CategoryRepository;

public class CalendarPresenter implements  BasePresenter2 {

    private final CalendarView2 view;
    /**
     * Read once at construction, so every query and update for this presenter's lifetime is scoped
     * to that user's guid.
     */
    final User user;

    CalendarPresenter(CalendarView2 view) {
        this.view = view;
        user = UserCache.getUser();
        // The view gets its presenter reference before start runs; start does nothing at present.
        view.setPresenter(this);
        start();
    }

    @Override
    public void start() {

    }

    /**
     * Doubles each single quote so the value fits inside a single-quoted literal, e.g. O'Neil
     * becomes O''Neil; String.valueOf turns null into the text "null".
     */
    private static String escapeQuotes(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Removes a diary's category by blanking categoryId and the colour, then writes only
     * categoryId, status and updateDate. The stored row must exist, because its fields are read
     * without a check.
     */
    private void clearDiaryCategory(Diary diary, ObservableEmitter<String> subscriber) {
        String where = !diary.isLocalDiary() ?
                String.format("userGuid='%s' and diaryId='%s'", escapeQuotes(user.getGuid()), escapeQuotes(diary.getDiaryId())) :
                String.format("userGuid='%s' and localDiaryId='%s'", escapeQuotes(user.getGuid()), escapeQuotes(diary.getLocalDiaryId()));
        Diary oldDiary = DatabaseManager.getInstance().findFirst(Diary.class, where);

        // The diary passed in may lack the server id and sync timestamp, so both are taken from
        // the stored row.
        diary.setDiaryId(oldDiary.getDiaryId());
        diary.setSyncTimestamp(oldDiary.getSyncTimestamp());
        diary.setCategoryId("");
        diary.setCategoryColorHex("");
        // A nonzero stored status is kept; otherwise the diary gets 1 if it is local and 4 if it
        // is not.
        diary.setStatus(oldDiary.getStatus() != 0 ? oldDiary.getStatus() : (diary.isLocalDiary() ? 1 : 4));
        diary.setUpdateDate(DateUtils.getCurrentDateTime());
        String[] diaryFields = {"categoryId", "status", "updateDate"};
        String[] diaryValues = {diary.getCategoryId(), String.valueOf(diary.getStatus()), diary.getUpdateDate()};
        // Local diaries are matched by localDiaryId alone and others by diaryId alone, so the
        // update matches the branch of the lookup above.
        if (diary.isLocalDiary()) {
            String diaryWhere = String.format("localDiaryId='%s'", escapeQuotes(diary.getLocalDiaryId()));
            DatabaseManager.getInstance().update("diary", diaryFields, diaryValues, diaryWhere);
        } else {
            String diaryWhere = String.format("diaryId='%s'", escapeQuotes(diary.getDiaryId()));
            DatabaseManager.getInstance().update("diary", diaryFields, diaryValues, diaryWhere);
        }
        // An empty string is the only signal sent; onComplete is never called, so subscribers act
        // in onNext.
        subscriber.onNext("");
    }

    /**
     * Soft-deletes by setting isDelete to 2. The list and calendar queries accept only 0 or 3, so
     * the diary drops out of both.
     */
    private void markDiaryDeleted(Diary diary, ObservableEmitter<String> subscriber) {
        String where = !diary.isLocalDiary() ?
                String.format("userGuid='%s' and diaryId='%s'", escapeQuotes(user.getGuid()), escapeQuotes(diary.getDiaryId())) :
                String.format("userGuid='%s' and localDiaryId='%s'", escapeQuotes(user.getGuid()), escapeQuotes(diary.getLocalDiaryId()));
        Diary oldDiary = DatabaseManager.getInstance().findFirst(Diary.class, where);

        diary.setDiaryId(oldDiary.getDiaryId());
        diary.setIsDelete(2);
        diary.setUpdateDate(DateUtils.getCurrentDateTime());
        String[] diaryFields = {"isDelete", "updateDate"};
        String[] diaryValues = {String.valueOf(diary.getIsDelete()), diary.getUpdateDate()};
        if (diary.isLocalDiary()) {
            String diaryWhere = String.format("localDiaryId='%s'", escapeQuotes(diary.getLocalDiaryId()));
            DatabaseManager.getInstance().update("diary", diaryFields, diaryValues, diaryWhere);
        } else {
            String diaryWhere = String.format("diaryId='%s'", escapeQuotes(diary.getDiaryId()));
            DatabaseManager.getInstance().update("diary", diaryFields, diaryValues, diaryWhere);
        }
        // Recounts the diary's category now that one of its diaries no longer counts.
        CategoryRepository.updateCount(diary.getCategoryId());
        subscriber.onNext("");
    }

    private String padTwoDigits(int value) {
        // Pads to two characters, e.g. 5 gives "05" and 12 stays "12"; the result feeds the date
        // prefix below.
        return value >= 10 ? String.valueOf(value) : "0" + value;
    }

    private void queryDiariesOfDay(Calendar cal, ObservableEmitter<ZipDiary> subscriber) {
        // Builds a LIKE prefix such as year 2024, month 3, day 7 giving "20240307%", which matches
        // createDate values that begin with those eight digits; escaping leaves the % wildcard in
        // place.
        String dayKey = String.format("%s%s%s", cal.getYear(), padTwoDigits(cal.getMonth()),
                padTwoDigits(cal.getDay())) + "%";

        FreshQueryBuilder<Diary> queryBuilder = new DiaryListQuery(true);
        queryBuilder.setCondition(String.format("userGuid='%s' and (isDelete='%s' or isDelete='%s') and createDate LIKE '%s'",
                        escapeQuotes(user.getGuid()), 0, 3, escapeQuotes(dayKey)))
                .setSortColumn("createDate")
                .setSortOrder("DESC");
        List<Diary> diaries = DatabaseManager.getInstance().findAll(queryBuilder);
        // Newest first, because of the DESC sort, then grouped by DiaryUtils.zipDiaries for the
        // list view.
        subscriber.onNext(DiaryUtils.zipDiaries(user, diaries, false));
    }

    public void loadDiariesOfDay(Calendar cal) {
        // The query runs on the io scheduler and the result is shown on the main thread; only
        // onNext is handled here.
        Observable.<ZipDiary>create(subscriber -> queryDiariesOfDay(cal, subscriber))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(diaries -> showZipDiary(diaries));
    }

    private void showZipDiary(ZipDiary diaries){
        // An empty diary map shows the empty state instead of an empty list.
        if (diaries.getDiaryMaps().size() != 0) {
            view.showDiaries(diaries.getDiaryMaps(), diaries.getTitles());
        } else {
            view.showEmpty();
        }
    }

    public void loadSchemeMap() {
        // Emits one map per call; view.showSchemeDates replaces the marks with whatever arrives,
        // including an empty map.
        Observable.<Map<String, Calendar>>create(subscriber -> buildSchemeMap(subscriber))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map<String, Calendar>>() {

                    @Override
                    public void onSubscribe(Disposable d) {}

                    @Override
                    public void onNext(Map<String, Calendar> schemes) {
                        view.showSchemeDates(schemes);
                    }

                    @Override
                    public void onError(Throwable e) {}

                    @Override
                    public void onComplete() {}
                });
    }

    private void buildSchemeMap(ObservableEmitter<Map<String, Calendar>> subscriber) {
        FreshQueryBuilder<Diary> queryBuilder = new DiaryListQuery(true);
        queryBuilder.setCondition(String.format("userGuid='%s' and (isDelete='%s' or isDelete='%s')", escapeQuotes(user.getGuid()), 0, 3))
                .setSortColumn("createDate")
                .setSortOrder("DESC");
        List<Diary> diaries = DatabaseManager.getInstance().findAll(queryBuilder);
        // When there are no diaries, an empty map is emitted so the view clears its marks.
        if (diaries == null || diaries.isEmpty()) {
            subscriber.onNext(new HashMap<>());
            return;
        }

        // One marked calendar day per date that has at least one diary
        Map<String, Calendar> schemeMap = new HashMap<>();
        for (Diary diary : diaries) {
            DiaryUtils.fillCategory(diary);
            com.haibin.calendarview.Calendar calendar = new com.haibin.calendarview.Calendar();
            calendar.setYear(Integer.parseInt(DateUtils.getYear(diary.getCreateDate())));
            calendar.setMonth(Integer.parseInt(DateUtils.getMonth(diary.getCreateDate())));
            calendar.setDay(Integer.parseInt(DateUtils.getDay(diary.getCreateDate())));
            // Each marked day gets the same fixed scheme text; only the date fields tell entries
            // apart.
            calendar.setScheme("记");
            // The key is the Calendar's string form, so a second diary on a day that is already
            // marked is skipped and the first one seen is kept.
            if (!schemeMap.containsKey(calendar.toString())) {
                schemeMap.put(calendar.toString(), calendar);
            }
        }
        subscriber.onNext(schemeMap);
    }

    // Year digit by digit, then the month, in Chinese numerals
    static String toChineseDate(com.haibin.calendarview.Calendar calendar) {
        // Each year digit is converted on its own, e.g. 2024 gives 2, 0, 2, 4, so zero appears as
        // its own numeral rather than being dropped.
        return toChineseNumber(calendar.getYear() / 1000) +
                toChineseNumber(calendar.getYear() % 1000 / 100) +
                toChineseNumber(calendar.getYear() % 100 / 10) +
                toChineseNumber(calendar.getYear() % 10) + "年 " +
                toChineseNumber(calendar.getMonth()) + "月";
    }

    /**
     * Index 0 to 9 is the digit itself and index 10 is the numeral for ten, which toChineseNumber
     * also uses as a prefix.
     */
    private final static String[] chineseDigits = new String[] {
            "零", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"
    };

    /**
     * Negative numbers are returned as plain digits. 0 to 10 index the table directly, and 11 to
     * 20 become ten followed by the units, e.g. 12 gives the ten numeral then the two numeral.
     */
    private static String toChineseNumber(int number) {
        if (number < 0) {
            return String.valueOf(number);
        } else if (number <= 10) {
            return chineseDigits[number];
        } else {
            return chineseDigits[10] + chineseDigits[number - 10];
        }
    }

    /**
     * Runs the soft delete on a new thread. On success, category listeners are notified and the
     * same diary object is posted on the default EventBus so other screens can react.
     */
    public void deleteDiary(Diary diary, int position) {
        Observable.<String>create(subscriber -> markDiaryDeleted(diary, subscriber))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {

                    @Override
                    public void onSubscribe(Disposable d) {}

                    @Override
                    public void onNext(String s) {
                        CategoryTracker.notifyChanged();
                        EventBus.getDefault().post(diary);
                    }

                    @Override
                    public void onError(Throwable e) {}

                    @Override
                    public void onComplete() {}
                });
    }

    public boolean isLoggedIn() {
        // Returns VipUtil.isVipActive for the user read at construction, so it does not reflect a
        // user who changes later.
        return VipUtil.isVipActive(user);
    }

    /**
     * Works like uncategorizeDiary, but assigns the given category; success only triggers
     * CategoryTracker.notifyChanged, with no EventBus post.
     */
    public void moveDiaryToCategory(Category category, Diary diary, int position) {
        Observable.<String>create(subscriber -> applyCategoryToDiary(diary, category, subscriber))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {

                    @Override
                    public void onSubscribe(Disposable d) {}

                    @Override
                    public void onNext(String s) {
                        CategoryTracker.notifyChanged();
                    }

                    @Override
                    public void onError(Throwable e) {}

                    @Override
                    public void onComplete() {}
                });
    }

    public void uncategorizeDiary(Diary diary) {
        Observable.<String>create(subscriber -> clearDiaryCategory(diary, subscriber))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {

                    @Override
                    public void onSubscribe(Disposable d) {}

                    @Override
                    public void onNext(String s) {
                        CategoryTracker.notifyChanged();
                    }

                    @Override
                    public void onError(Throwable e) {}

                    @Override
                    public void onComplete() {}
                });
    }

    /**
     * Moves a diary to another category and refreshes both the old and new category records after
     * the row update.
     */
    private void applyCategoryToDiary(Diary diary, Category category, ObservableEmitter<String> subscriber) {
        String where = !diary.isLocalDiary() ?
                String.format("userGuid='%s' and diaryId='%s'", escapeQuotes(user.getGuid()), escapeQuotes(diary.getDiaryId())) :
                String.format("userGuid='%s' and localDiaryId='%s'", escapeQuotes(user.getGuid()), escapeQuotes(diary.getLocalDiaryId()));
        Diary oldDiary = DatabaseManager.getInstance().findFirst(Diary.class, where);

        // Captured before setCategoryId overwrites it, so the category the diary left can be
        // recounted afterwards.
        String oldCategoryId = diary.getCategoryId();
        diary.setDiaryId(oldDiary.getDiaryId());
        diary.setSyncTimestamp(oldDiary.getSyncTimestamp());
        diary.setCategoryId(category.getId());
        // Called after the new id is set so the diary's category details match the new category.
        DiaryUtils.fillCategory(diary);
        diary.setStatus(oldDiary.getStatus() != 0 ? oldDiary.getStatus() : (diary.isLocalDiary() ? 1 : 4));
        diary.setUpdateDate(DateUtils.getCurrentDateTime());
        String[] diaryFields = {"categoryId", "status", "updateDate"};
        String[] diaryValues = {diary.getCategoryId(), String.valueOf(diary.getStatus()), diary.getUpdateDate()};
        if (diary.isLocalDiary()) {
            String diaryWhere = String.format("localDiaryId='%s'", escapeQuotes(diary.getLocalDiaryId()));
            DatabaseManager.getInstance().update("diary", diaryFields, diaryValues, diaryWhere);
        } else {
            String diaryWhere = String.format("diaryId='%s'", escapeQuotes(diary.getDiaryId()));
            DatabaseManager.getInstance().update("diary", diaryFields, diaryValues, diaryWhere);
        }

        // The old category is recounted and then the new one is updated; without the saved id, the
        // old category's count would not be refreshed.
        CategoryRepository.updateCountForUser(user, oldCategoryId);
        CategoryRepository.updateCategory(category);
        subscriber.onNext("");
    }


}
