/*
 * Runs diary search and diary edits for the search screen away from the main thread. Each public
 * action wraps a private worker in an RxJava Observable that runs on an IO or new thread and
 * delivers onNext on the Android main thread, where search results go to the SearchView and edits
 * notify CategoryTracker. The edit workers look up the stored diary row by user guid plus either
 * the server or the local id, update a few columns of the diary table, and refresh the affected
 * category data. The cached user is read once in the constructor, and the last searched keyword is
 * kept for getKeyword.
 */
package com.drasatro.moji.view.search;

import android.text.TextUtils;

import com.drasatro.moji.fresh.FreshQueryBuilder;
import com.drasatro.moji.model.Category;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.model.User;
import com.drasatro.moji.model.ZipDiary;

import app.category.DiaryListQuery;
import app.diary.CategoryTracker;
import app.support.UserCache;
import app.support.VipUtil;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;

import org.greenrobot.eventbus.EventBus;

import database.DatabaseManager;
import app.util.DateUtils;
import app.util.DiaryUtils;

import mvp.base.BasePresenter2;
import contract.SearchView;

import repository.CategoryRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;

class SearchPresenter implements BasePresenter2 {

    private final SearchView view;
    private final User user;

    /**
     * Written by onKeywordChanged with any text and by queryDiaries only when the text is
     * non-empty.
     */
    private String keyword;

    /**
     * Registers itself with the view and then calls start, which does nothing here.
     */
    SearchPresenter(SearchView view) {
        this.view = view;
        this.user = UserCache.getUser();
        this.view.setPresenter(this);
        start();
    }

    private void moveDiaryToCategory(Diary diary, Category category, ObservableEmitter emitter) {
        String table;
        // Server diaries are matched by diaryId and local ones by localDiaryId; the later update
        // uses the same kind of key.
        if (!diary.isLocalDiary()) {
            table = String.format("userGuid='%s' and diaryId='%s'", user.getGuid(), diary.getDiaryId());
        } else {
            table = String.format("userGuid='%s' and localDiaryId='%s'", user.getGuid(), diary.getLocalDiaryId());
        }

        // The stored row supplies the diaryId and sync timestamp that are copied onto the
        // in-memory diary.
        Diary orgDiary = DatabaseManager.getInstance()
            .findFirst(Diary.class, table);
        // The old category id is captured before it is overwritten so that its data can be
        // refreshed afterwards.
        String orgCategoryId = diary.getCategoryId();

        diary.setDiaryId(orgDiary.getDiaryId());
        diary.setSyncTimestamp(orgDiary.getSyncTimestamp());
        diary.setCategoryId(category.getId());
        DiaryUtils.applyCategory(diary);
        // A non-zero stored status is kept; otherwise 1 is used for local diaries and 4 for
        // others, so a local diary stored with 0 becomes 1.
        diary.setStatus(orgDiary.getStatus() != 0 ? orgDiary.getStatus() :
            diary.isLocalDiary() ? 1 : 4);
        diary.setUpdateDate(DateUtils.getCurrentDateTime());

        // Column names and new values are paired by index, so both arrays must keep the same
        // order.
        String[] modelArray = new String[]{ "categoryId", "status", "updateDate" };
        String[] conditionArray = new String[]{ diary.getCategoryId(), String.valueOf(diary.getStatus()), diary.getUpdateDate() };
        if (diary.isLocalDiary()) {
            DatabaseManager.getInstance()
                .update("diary", modelArray, conditionArray, String.format("localDiaryId='%s'", diary.getLocalDiaryId()));
        } else {
            DatabaseManager.getInstance()
                .update("diary", modelArray, conditionArray, String.format("diaryId='%s'", diary.getDiaryId()));
        }

        CategoryRepository.refreshUserCategory(user, orgCategoryId);
        CategoryRepository.refreshCategory(category);

        // The empty string only signals success; the observers react to onNext, not to its value.
        emitter.onNext("");
    }

    private void queryDiaries(String keyword, ObservableEmitter emitter) {
        // A null or empty keyword completes with no onNext, so the view receives neither a result
        // nor an error.
        if (TextUtils.isEmpty(keyword)) {
            emitter.onComplete();
            return;
        }

        this.keyword = keyword;
        // quotes are doubled so the keyword stays inside the SQL literal
        String content = "'%" + this.keyword.replace("'", "''") + "%'";

        FreshQueryBuilder<Diary> query = new DiaryListQuery(true);
        // Only this user's diaries with isDelete 0 or 3 whose contentQuery contains the keyword
        // match, newest createDate first.
        query.setCondition(
            String.format("userGuid='%s' and (isDelete='%s' or isDelete='%s') and (contentQuery LIKE %s)", user.getGuid(), 0,
                3, content));
        query.setSortColumn("createDate")
            .setSortOrder("DESC");

        List<Diary> diaries = DatabaseManager.getInstance()
            .findAll(query);

        // The flat list is grouped into the map and title list that showSearchResult hands to the
        // adapter.
        ZipDiary zipDiary = DiaryUtils.toZipDiary(user, diaries, false);
        emitter.onNext(zipDiary);
    }

    /**
     * Mirrors moveDiaryToCategory but empties the category id and colour and refreshes no category
     * data.
     */
    private void clearCategory(Diary diary, ObservableEmitter emitter) {
        String table;
        if (!diary.isLocalDiary()) {
            table = String.format("userGuid='%s' and diaryId='%s'", user.getGuid(), diary.getDiaryId());
        } else {
            table = String.format("userGuid='%s' and localDiaryId='%s'", user.getGuid(), diary.getLocalDiaryId());
        }

        Diary orgDiary = DatabaseManager.getInstance()
            .findFirst(Diary.class, table);

        diary.setDiaryId(orgDiary.getDiaryId());
        diary.setSyncTimestamp(orgDiary.getSyncTimestamp());
        diary.setCategoryId("");
        diary.setCategoryColorHex("");
        diary.setStatus(orgDiary.getStatus() != 0 ? orgDiary.getStatus() :
            diary.isLocalDiary() ? 1 : 4);
        diary.setUpdateDate(DateUtils.getCurrentDateTime());

        String[] modelArray = new String[]{ "categoryId", "status", "updateDate" };
        String[] conditionArray = new String[]{ diary.getCategoryId(), String.valueOf(diary.getStatus()), diary.getUpdateDate() };
        if (diary.isLocalDiary()) {
            DatabaseManager.getInstance()
                .update("diary", modelArray, conditionArray, String.format("localDiaryId='%s'", diary.getLocalDiaryId()));
        } else {
            DatabaseManager.getInstance()
                .update("diary", modelArray, conditionArray, String.format("diaryId='%s'", diary.getDiaryId()));

        }

        emitter.onNext("");
    }

    private void deleteDiaryRecord(Diary diary, ObservableEmitter emitter) {
        String table;
        if (!diary.isLocalDiary()) {
            table = String.format("userGuid='%s' and diaryId='%s'", user.getGuid(), diary.getDiaryId());
        } else {
            table = String.format("userGuid='%s' and localDiaryId='%s'", user.getGuid(), diary.getLocalDiaryId());
        }

        Diary orgDiary = DatabaseManager.getInstance()
            .findFirst(Diary.class, table);

        diary.setDiaryId(orgDiary.getDiaryId());

        // The row is flagged with isDelete 2 rather than removed, which also keeps it out of later
        // searches because the query accepts only 0 or 3.
        diary.setIsDelete(2);
        diary.setUpdateDate(DateUtils.getCurrentDateTime());
        String[] modelArray = new String[]{ "isDelete", "updateDate" };
        String[] conditionArray = new String[]{ diary.getIsDelete() + "", diary.getUpdateDate() };
        if (diary.isLocalDiary()) {
            DatabaseManager.getInstance()
                .update("diary", modelArray, conditionArray, String.format("localDiaryId='%s'", diary.getLocalDiaryId()));
        } else {
            DatabaseManager.getInstance()
                .update("diary", modelArray, conditionArray, String.format("diaryId='%s'", diary.getDiaryId()));
        }

        // Category data is refreshed for the diary's current category after the flag is written.
        CategoryRepository.refreshCategoryById(diary.getCategoryId());
        emitter.onNext("");
    }

    /**
     * Used by the activity's event handler; queryDiaries stores the keyword again when it is
     * non-empty.
     */
    public void onKeywordChanged(String keyword) {
        this.keyword = keyword;
        search(keyword);
    }

    public void search(String keyword) {
        // The query runs on the IO scheduler; an exception from it reaches onError and makes the
        // view show the empty state.
        Observable.<ZipDiary>create(emitter -> SearchPresenter.this.queryDiaries(keyword, emitter))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<ZipDiary>() {
                @Override
                public void onComplete() {
                }

                @Override
                public void onError(Throwable e) {
                    view.showSearchError();
                }

                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(ZipDiary diaryZipDiary) {
                    view.showSearchResult(diaryZipDiary.getDiaryMaps(), diaryZipDiary.getTitles());
                }
            });
    }

    public void deleteDiary(final Diary diary, final int position) {
        // Runs on a new thread; on success the tracker is notified and the same diary is posted on
        // EventBus.
        Observable.<String>create(emitter -> SearchPresenter.this.deleteDiaryRecord(diary, emitter))
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<String>() {
                @Override
                public void onComplete() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(String s) {
                    CategoryTracker.notifyChanged();
                    EventBus.getDefault()
                        .post(diary);
                }
            });
    }

    public void moveDiary(Category category, Diary diary, int position) {
        // On success only the category tracker is notified; the activity has already redrawn the
        // row.
        Observable.<String>create(emitter -> SearchPresenter.this.moveDiaryToCategory(diary, category, emitter))
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<String>() {
                @Override
                public void onComplete() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(String s) {
                    CategoryTracker.notifyChanged();
                }
            });
    }

    public void removeFromCategory(Diary diary) {
        // Clears the diary's category in the background and notifies the tracker when the write
        // succeeds.
        Observable.<String>create(emitter -> SearchPresenter.this.clearCategory(diary, emitter))
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<String>() {
                @Override
                public void onComplete() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(String s) {
                    CategoryTracker.notifyChanged();
                }
            });
    }

    @Override
    public void start() {

    }

    /**
     * Membership is checked against the user cached when the presenter was built.
     */
    public boolean isMember() {
        return VipUtil.isVipActive(user);
    }

    public String getKeyword() {
        return keyword;
    }
}
