/*
 * Loads the current user's diaries for export, filtered by an optional category and by a date
 * range held in startDate and endDate. On the first load, while startDate is still empty, both
 * bounds are filled from the earliest and latest createDate stored for the user; when startDate
 * has at least eight characters, both bounds are reformatted with slashes. loadDiaries runs its
 * queries on a new thread and hands the date-filtered list to the view on the main thread.
 * startTimestamp and endTimestamp turn the bounds into digit strings that are compared against
 * each diary's date.
 */
package com.drasatro.moji.view.export.config;

import android.text.TextUtils;

import app.support.UserCache;

import com.drasatro.moji.model.Category;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.model.User;

import database.DatabaseManager;

import mvp.base.BasePresenter2;
import exportcontract.DiaryExportView;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import app.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

class DiaryExportPresenter implements BasePresenter2 {

    private final DiaryExportView view;
    /**
     * Null, or a category whose id is "-1", means no category filter.
     */
    Category selectedCategory;

    private final User user;
    /**
     * An empty startDate marks the bounds as not yet loaded. Once it is non-empty, loadDiaries no
     * longer reads the bounds from the database.
     */
    String startDate = "";
    String endDate = "";

    DiaryExportPresenter(DiaryExportView view) {
        this.view = view;
        user = UserCache.getUser();
        // The presenter registers itself with the view before start() runs.
        view.setPresenter(this);
        start();
    }

    @Override
    public void start() {
    }

    public void loadDiaries() {
        Observable
                .<List<Diary>>create(emitter -> {
                    // 先加载开始时间和结束时间
                    if (TextUtils.isEmpty(startDate)) {
                        // Ordering by createDate ascending and taking the first row gives the
                        // earliest date. An empty result becomes "0", so the bounds are no longer
                        // empty and are not queried again.
                        String earlyDiaryDate = DatabaseManager.getInstance().queryFirst(Diary.class, "createDate", String.format("userGuid='%s'", user.getGuid()), "createDate", "ASC");
                        startDate = TextUtils.isEmpty(earlyDiaryDate) ? "0" : earlyDiaryDate;
                        String latestDiaryDate = DatabaseManager.getInstance().queryFirst(Diary.class, "createDate", String.format("userGuid='%s'", user.getGuid()), "createDate", "DESC");
                        endDate = !TextUtils.isEmpty(latestDiaryDate) ? latestDiaryDate : "0";
                        // Only startDate's length is checked before both strings are sliced. For
                        // example, "12345678" becomes "1234/56/78".
                        if (startDate.length() >= 8) {
                            startDate = startDate.substring(0, 4) + "/" + startDate.substring(4, 6) + "/" + startDate.substring(6, 8);
                            endDate = endDate.substring(0, 4) + "/" + endDate.substring(4, 6) + "/" + endDate.substring(6, 8);
                        }
                    }

                    String where;
                    // An id of "-1" falls through to the query without a category condition.
                    if (selectedCategory != null && !"-1".equals(selectedCategory.getId())) {
                        where = String.format("userGuid='%s' and categoryId='%s' and status!='%s' and isDelete='%s'", user.getGuid(), selectedCategory.getId(), 3, 0);
                    } else {
                        where = String.format("userGuid='%s' and status!='%s' and isDelete='%s'", user.getGuid(), 3, 0);
                    }
                    // The where clause keeps rows whose status is not 3 and whose isDelete is 0.
                    List<Diary> diaries = DatabaseManager.getInstance().queryList(Diary.class, where);
                    // A null list emits nothing, so the view's onDiariesLoaded is never called.
                    if (diaries != null) {
                        String startTime = startTimestamp();
                        String endTime = endTimestamp();
                        List<Diary> filter = new ArrayList<>();
                        for (Diary diary : diaries) {
                            // The diary's ISO date loses its '-' and '/' and gains "000000", the
                            // same form the bounds get. For equal-length digit strings, compareTo
                            // orders them numerically. Both ends are inclusive, so a diary dated
                            // on the end day still passes.
                            String dateTime = String.format("%s000000", DateUtils.getIsoDate(diary.getCreateDate()).replace("-", "").replace("/", ""));
                            if (dateTime.compareTo(startTime) >= 0 && dateTime.compareTo(endTime) <= 0) {
                                filter.add(diary);
                            }
                        }
                        // The list is emitted once; the emitter is never completed.
                        emitter.onNext(filter);
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::onDiariesLoaded);

    }

    /**
     * Strips '-' and '/' from endDate and appends six zeros. For example, "1234/56/78" becomes
     * "12345678000000" and "0" becomes "0000000".
     */
    String endTimestamp() {
        String endDateString = this.endDate.replace("-", "").replace("/", "");
        return String.format("%s000000", endDateString);
    }

    /**
     * Builds the same form as endTimestamp, from startDate.
     */
    String startTimestamp() {
        String startDateString = this.startDate.replace("-", "").replace("/", "");
        return String.format("%s000000", startDateString);
    }
}
