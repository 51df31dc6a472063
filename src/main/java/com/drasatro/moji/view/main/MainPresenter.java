/*
 * Runs the home screen: it loads diaries, the daily sentence, backgrounds, announcements, message
 * counts and sensitive words, and carries out per-diary edits. Most work runs in an RxJava
 * Observable created from a private method on an io or new thread, and results come back to
 * diaryView or mainView on the main thread. The user, sentence and pager data live in the local
 * database, and each network response replaces the cached copy before the UI is told. start() must
 * run first because it sets pagerDir and creates the tables that the later queries and inserts
 * rely on.
 */
package com.drasatro.moji.view.main;

import app.category.DiaryListQuery;
import app.diary.CategoryTracker;
import app.support.ApiClient;
import app.support.JsonUtils;
import app.support.RequestSigner;
import app.support.UserCache;
import app.support.VipUtil;
import app.ui.AnnouncementListener;
import app.ui.DiaryItemCallback;
import app.ui.DiaryListView;
import app.util.AppPrefs;
import app.util.CryptoUtils;
import app.util.DateUtils;
import app.util.DiaryUtils;
import app.util.FileUtils2;
import app.util.KeywordMatcher;
import com.drasatro.moji.app.MoJiApplication;
import com.drasatro.moji.fresh.FreshQueryBuilder;
import com.drasatro.moji.model.Announcement;
import com.drasatro.moji.model.Category;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.model.MessageCount;
import com.drasatro.moji.model.Pager;
import com.drasatro.moji.model.ResultBean;
import com.drasatro.moji.model.Sensitive;
import com.drasatro.moji.model.Sentence;
import com.drasatro.moji.model.User;
import com.drasatro.moji.model.ZipDiary;
import com.drasatro.moji.widget.media.MediaFileUtils;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import database.DatabaseManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import repository.CategoryRepository;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * 首页presenter
 */
class MainPresenter implements DiaryItemCallback {
    /**
     * Static and set only in start(), always with a trailing slash, so a pager file name can be
     * appended directly; it stays empty until then.
     */
    private static String pagerDir = "";

    /**
     * Latest sentence shown, set by requestDailySentence on a worker thread and by showSentence on
     * the main thread.
     */
    Sentence sentence;
    /**
     * May start null; fetchAnnouncement, fetchMessageCount and onDiaryMoved fill it lazily from
     * UserCache, while other paths use it as is.
     */
    User user;

    private final AnnouncementListener mainView;
    private final DiaryListView diaryView;

    /**
     * Registers itself with the diary view at once, so the view's callbacks (refresh, move,
     * delete) can reach this presenter before start() runs.
     */
    MainPresenter(DiaryListView diaryView, AnnouncementListener mainView, User user) {
        this.diaryView = diaryView;
        this.user = user;
        this.mainView = mainView;

        diaryView.attachPresenter(this);
    }

    /**
     * Blocks the calling thread until the download finishes, so it is only called from fetchPagers
     * on the io scheduler, once per pager in turn.
     */
    private static void cacheBackground(Pager pager) {
        String url = pager.getSysBackgroundPath() + "/" + pager.getFileName();
        Future future = MoJiApplication.appHelper
                .load(url).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
        try {
            // Any failure here, including an interrupted wait, is printed and skipped, so one bad
            // background does not stop the loop over the rest.
            File file = (File) future.get();
            if (file != null && file.exists()) {
                File target = new File(pagerDir + pager.getFileName());
                // Skips the copy when the server-supplied file name would resolve outside
                // pagerDir; for example pagerDir "/f/pager/" with name "../b.jpg" resolves to
                // "/f/b.jpg", which fails the prefix test.
                if (!isInsidePagerDir(target)) {
                    return;
                }
                MediaFileUtils.copyFile(file, target);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isInsidePagerDir(File target) throws IOException {
        // Canonical paths resolve ".." and symlinks on both sides before comparing; an empty
        // pagerDir (start() not yet run) falls back to the working directory.
        String base = new File(pagerDir.isEmpty() ? "." : pagerDir).getCanonicalPath();
        // Adding the separator stops a sibling such as "/f/pager2/x" from matching the base
        // "/f/pager" by plain string prefix.
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return target.getCanonicalPath().startsWith(base);
    }

    /**
     * Emits at most one empty item and never completes; refreshMessages only reacts to that item.
     */
    private static void checkNotice(ObservableEmitter emitter) {
        if (AppPrefs.getInstance().isAseTewEnabled()) {
            return;
        }
        int count = AppPrefs.getInstance().getNewDiaryCount();
        // Fires only on exactly the 1st, 3rd or 10th new diary, and never when the isAseTewEnabled
        // preference is set.
        if (count == 1 || count == 3 || count == 10) {
            emitter.onNext("");
        }
    }

    /**
     * Removes the diary's category and writes the change back, matching the row by localDiaryId
     * for local diaries and by diaryId otherwise.
     */
    private void clearDiaryCategory(Diary diary, ObservableEmitter emitter) {
        String where;
        if (!diary.isLocalDiary()) {
            where = String.format("userGuid='%s' and diaryId='%s'", user.getGuid(), diary.getDiaryId());
        } else {
            where = String.format("userGuid='%s' and localDiaryId='%s'", user.getGuid(), diary.getLocalDiaryId());
        }

        //从数据库读取最新的日记id和同步时间戳
        Diary temp = DatabaseManager.getInstance().queryOne(Diary.class, where);
        // Copies the stored id and sync timestamp onto the in-memory diary first, so the update
        // below targets the current row; queryOne returning null would throw here and end the
        // stream with an error.
        diary.setDiaryId(temp.getDiaryId());
        diary.setSyncTimestamp(temp.getSyncTimestamp());
        diary.setCategoryId("");
        diary.setCategoryColorHex("");
        // Local diaries get status 1 and others 4, the same default moveDiaryCategory uses when
        // the stored status is 0.
        diary.setStatus(diary.isLocalDiary() ? 1 : 4);
        diary.setUpdateDate(DateUtils.getCurrentDateTime());

        // Only these three columns are written; the id and timestamp copied above stay on the
        // object and are not saved.
        String[] columns = {"categoryId", "status", "updateDate"};
        String[] values = {diary.getCategoryId(), String.valueOf(diary.getStatus()), diary.getUpdateDate()};
        if (diary.isLocalDiary()) {
            DatabaseManager.getInstance().update("diary", columns, values, String.format("localDiaryId='%s'", diary.getLocalDiaryId()));
        } else {
            DatabaseManager.getInstance().update("diary", columns, values, String.format("diaryId='%s'", diary.getDiaryId()));
        }

        emitter.onNext("");
    }

    /**
     * Marks the diary with isDelete 2 rather than removing the row; fetchDiaries only lists
     * isDelete 0 or 3, so the diary drops out of the next list.
     */
    private void markDiaryDeleted(Diary diary, ObservableEmitter emitter) {
        String where;
        if (!diary.isLocalDiary()) {
            where = String.format("userGuid='%s' and diaryId='%s'", user.getGuid(), diary.getDiaryId());
        } else {
            where = String.format("userGuid='%s' and localDiaryId='%s'", user.getGuid(), diary.getLocalDiaryId());
        }

        Diary temp = DatabaseManager.getInstance().queryOne(Diary.class, where);
        diary.setDiaryId(temp.getDiaryId());

        diary.setIsDelete(2);
        diary.setUpdateDate(DateUtils.getCurrentDateTime());

        String[] columns = {"isDelete", "updateDate"};
        String[] values = {String.valueOf(diary.getIsDelete()), diary.getUpdateDate()};
        if (diary.isLocalDiary()) {
            DatabaseManager.getInstance().update("diary", columns, values, String.format("localDiaryId='%s'", diary.getLocalDiaryId()));
        } else {
            DatabaseManager.getInstance().update("diary", columns, values, String.format("diaryId='%s'", diary.getDiaryId()));
        }

        // Lowers the count of the category the diary held in memory, since the category is not
        // refreshed from the database here.
        CategoryRepository.decrementCount(diary.getCategoryId());
        emitter.onNext("");
    }

    /**
     * Sends the encrypted common parameters unsigned, decrypts the reply and, on a missing or
     * unsuccessful body, ends without emitting and without completing.
     */
    private void requestDailySentence(ObservableEmitter emitter) throws IOException {
        String encrypt = CryptoUtils.encrypt(ApiClient.buildCommonParams().toString());
        ResultBean<String> resultBean = ApiClient.requestSentence(encrypt).body();
        if (resultBean == null || !resultBean.isSuccess()) {
            return;
        }
        String decrypt = CryptoUtils.decrypt(resultBean.getResult());
        sentence = JsonUtils.fromJsonClass(decrypt, Sentence.class);
        if (sentence != null) {
            // After clearing the table only this sentence remains, which is why loadLocalSentence
            // can take the last row as the current one.
            DatabaseManager.getInstance().delete(Sentence.class, "id=?", String.valueOf(sentence.getId()));
            DatabaseManager.getInstance().clearTable("sentence");
            DatabaseManager.getInstance().insert(sentence);
            emitter.onNext(sentence);
        }
    }

    /**
     * Replaces the whole pager table with the server list, hands it downstream, then downloads
     * each background on this same io thread.
     */
    private void fetchPagers(ObservableEmitter emitter) throws IOException {
        String encrypt = CryptoUtils.encrypt(ApiClient.buildCommonParams().toString());
        // The user guid is passed as both arguments to the signer; the same pattern is used for
        // every signed request in this class.
        String signature = RequestSigner.signWithString(user.getGuid(), user.getGuid());
        ResultBean<String> resultBean = ApiClient.requestPagers(encrypt, signature).body();
        if (resultBean == null || !resultBean.isSuccess()) {
            return;
        }
        String decrypt = CryptoUtils.decrypt(resultBean.getResult());
        Type type = new TypeToken<List<Pager>>() {
        }.getType();
        List<Pager> pagers = JsonUtils.fromJsonType(decrypt, type);
        if (pagers == null) {
            return;
        }
        DatabaseManager.getInstance().clearTable("pager");
        DatabaseManager.getInstance().insertAll(pagers, "pager");
        // Emitted before caching so the observer is not held up by the blocking downloads that
        // follow.
        emitter.onNext(pagers);

        for (Pager pager : pagers) {
            cacheBackground(pager);
        }
    }

    /**
     * Makes sure default categories exist, reads the user's visible diaries newest first and
     * groups them into a ZipDiary for the view, then completes.
     */
    private void fetchDiaries(ObservableEmitter emitter) {
        CategoryRepository.ensureDefaultCategories(user);
        FreshQueryBuilder<Diary> builder = new DiaryListQuery(true);
        // Only rows with isDelete 0 or 3 are included; rows marked 2 by markDiaryDeleted are left
        // out.
        builder.setCondition(String.format("userGuid='%s' and (isDelete='%s' or isDelete='%s')",
                user.getGuid(), 0, 3));
        builder.setSortColumn("createDate").setSortOrder("DESC");
        List<Diary> list = DatabaseManager.getInstance().queryList(builder);
        ZipDiary res = DiaryUtils.buildZipDiary(user, list, true);
        emitter.onNext(res);
        // The completion is what lets syncDiaries tell the view that loading has finished.
        emitter.onComplete();
    }

    // 敏感词同步中或已同步成功
    private static boolean sensitiveLoaded;

    /**
     * Loads the cached key.txt into the matcher first, so filtering works with the last known
     * words even if the request below fails.
     */
    private void syncSensitiveWordsRequest(ObservableEmitter emitter) throws IOException {
        String keys = FileUtils2.readFile(MoJiApplication.getInstance().getCacheDir() + "/key.txt");
        KeywordMatcher.setKeywords(keys);
        Response<ResultBean<String>> raw = ApiClient.requestSensitiveWords(
                CryptoUtils.encrypt(ApiClient.buildCommonParams().toString()),
                RequestSigner.signWithString(user.getGuid(), user.getGuid()));
        // Each early return here resets the static flag so the next syncSensitiveWords call tries
        // again.
        if (raw == null) {
            sensitiveLoaded = false;
            return;
        }
        ResultBean<String> resultBean = raw.body();
        if (resultBean == null || !resultBean.isSuccess()) {
            sensitiveLoaded = false;
            return;
        }

        String decrypt = CryptoUtils.decrypt(resultBean.getResult());
        Sensitive sensitive = JsonUtils.fromJsonClass(decrypt, Sensitive.class);
        if (sensitive == null) {
            sensitiveLoaded = false;
            return;
        }
        // Set only after a parsed Sensitive object is in hand; writing the cache file and the
        // matcher come after it.
        sensitiveLoaded = true;

        // An isCheck value of 1 turns content checking on; any other value turns it off.
        AppPrefs.getInstance().setCheckContent(sensitive.getIsCheck() == 1);
        FileUtils2.writeFile(MoJiApplication.getInstance().getCacheDir() + "/key.txt", sensitive.getSensitiveWords());
        KeywordMatcher.setKeywords(sensitive.getSensitiveWords());
    }

    /**
     * Moves a diary to newCategory, keeping the stored status if it has one, then adjusts the
     * counts of the old and new categories.
     */
    private void moveDiaryCategory(Diary diary, Category newCategory, ObservableEmitter emitter) {
        String where;
        if (!diary.isLocalDiary()) {
            where = String.format("userGuid='%s' and diaryId='%s'", user.getGuid(), diary.getDiaryId());
        } else {
            where = String.format("userGuid='%s' and localDiaryId='%s'", user.getGuid(), diary.getLocalDiaryId());
        }

        // Saved before the diary is changed, because setCategoryId below overwrites the value the
        // count update needs.
        String oldCategoryId = diary.getCategoryId();

        //从数据库读取最新的日记id和同步时间戳
        Diary temp = DatabaseManager.getInstance().queryOne(Diary.class, where);
        diary.setDiaryId(temp.getDiaryId());
        diary.setSyncTimestamp(temp.getSyncTimestamp());
        diary.setCategoryId(newCategory.getId());
        DiaryUtils.normalizeDiary(diary);
        // A stored status of 0 counts as unset and is replaced by the same 1 or 4 default used in
        // clearDiaryCategory.
        diary.setStatus(temp.getStatus() != 0 ? temp.getStatus() :
                diary.isLocalDiary() ? 1 : 4);
        diary.setUpdateDate(DateUtils.getCurrentDateTime());

        String[] columns = {"categoryId", "status", "updateDate"};
        String[] values = {diary.getCategoryId(), String.valueOf(diary.getStatus()), diary.getUpdateDate()};
        if (diary.isLocalDiary()) {
            DatabaseManager.getInstance().update("diary", columns, values, String.format("localDiaryId='%s'", diary.getLocalDiaryId()));
        } else {
            DatabaseManager.getInstance().update("diary", columns, values, String.format("diaryId='%s'", diary.getDiaryId()));
        }
        // The old category's counts are handled before the new one is incremented.
        CategoryRepository.updateCountsForMove(user, oldCategoryId);
        CategoryRepository.incrementCount(newCategory);

        emitter.onNext("");
    }

    /**
     * 加载本地的数据
     */
    private static void loadLocalSentence(ObservableEmitter emitter) {
        // Reads cached sentences so start() can show one at once, before any network reply; an
        // empty table emits nothing.
        List<Sentence> list = DatabaseManager.getInstance().queryAll(Sentence.class);
        if (list != null && !list.isEmpty()) {
            Sentence res = list.get(list.size() - 1);
            emitter.onNext(res);
        }
    }

    public void refreshMessages() {
        // The 300 ms delay applies to the emitted item, so onRefreshDone fires about that long
        // after checkNotice decides to notify.
        Observable.<String>create(MainPresenter::checkNotice)
                .subscribeOn(Schedulers.io())
                .delay(300L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String s) {
                        mainView.onRefreshDone();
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
     * Retrofit's asynchronous enqueue is used, so the request returns at once and the result
     * reaches mainView only when a decrypted Announcement parses.
     */
    public void fetchAnnouncement() {
        if (user == null) {
            user = UserCache.getUser();
        }
        if (user == null) {
            return;
        }
        String encrypt = CryptoUtils.encrypt(ApiClient.buildCommonParams().toString());
        String signature = RequestSigner.signWithString(user.getGuid(), user.getGuid());
        ApiClient.requestAnnouncement(encrypt, signature, new Callback<ResultBean<String>>() {
            @Override
            public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
                ResultBean<String> resultBean = response.body();
                // A null result is checked before decrypting, unlike fetchMessageCount, whose
                // result is a MessageCount object passed on as is.
                if (resultBean == null || !resultBean.isSuccess() || resultBean.getResult() == null) {
                    return;
                }
                String decrypt = CryptoUtils.decrypt(resultBean.getResult());
                Announcement announcement = JsonUtils.fromJsonClass(decrypt, Announcement.class);
                if (announcement == null) {
                    return;
                }
                mainView.onAnnouncement(announcement);
            }

            @Override
            public void onFailure(Call<ResultBean<String>> call, Throwable t) {
            }
        });
    }

    /**
     * Each call starts a new request; the sentence shown comes from requestDailySentence's
     * emission, and nothing is shown when the call fails.
     */
    public void fetchDailySentence() {
        Observable.<Sentence>create(this::requestDailySentence)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Sentence>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Sentence sentence) {
                        diaryView.showSentence(sentence);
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
     * Both onError and onComplete tell the view it has finished, so its loading state ends
     * whatever fetchDiaries does.
     */
    public void syncDiaries() {
        Observable.<ZipDiary>create(this::fetchDiaries)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ZipDiary>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ZipDiary zipDiary) {
                        diaryView.showGroupedDiaries(zipDiary.getDiaryMaps(), zipDiary.getTitles());
                    }

                    @Override
                    public void onError(Throwable e) {
                        diaryView.onComplete();
                    }

                    @Override
                    public void onComplete() {
                        diaryView.onComplete();
                    }
                });
    }

    /**
     * The static flag lets only one request run at a time across all presenters, and after a
     * success no further request is made for the life of the process.
     */
    public void syncSensitiveWords() {
        if (sensitiveLoaded) {
            return;
        }
        // Set before the request starts so a second call made while it runs returns early;
        // syncSensitiveWordsRequest sets it again from the result.
        sensitiveLoaded = true;
        Observable.<String>create(this::syncSensitiveWordsRequest)
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String s) {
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
     * Same lazy user lookup as fetchAnnouncement; the MessageCount result goes to mainView without
     * a null check, only the body and success flag are tested.
     */
    public void fetchMessageCount() {
        if (user == null) {
            user = UserCache.getUser();
        }
        if (user == null) {
            return;
        }
        String encrypt = CryptoUtils.encrypt(ApiClient.buildCommonParams().toString());
        String signature = RequestSigner.signWithString(user.getGuid(), user.getGuid());
        ApiClient.requestMessageCount(encrypt, signature, new Callback<ResultBean<MessageCount>>() {
            @Override
            public void onResponse(Call<ResultBean<MessageCount>> call, Response<ResultBean<MessageCount>> response) {
                ResultBean<MessageCount> bean = response.body();
                if (bean == null || !bean.isSuccess()) {
                    return;
                }
                mainView.onMessageCount(bean.getResult());
            }

            @Override
            public void onFailure(Call<ResultBean<MessageCount>> call, Throwable t) {
            }
        });
    }

    /**
     * Tiers are checked from longest to shortest; an active VIP matching none of them is labelled
     * monthly, and an inactive one gets the "open membership" prompt.
     */
    public String getVipLabel() {
        if (VipUtil.isVipActive(user)) {
            if (VipUtil.isForeverVip(user)) {
                return "永久会员";
            }
            if (VipUtil.isHalfYearVip(user)) {
                return "半年会员";
            }
            if (VipUtil.isYearVip(user)) {
                return "一年会员";
            }
            return "月会员";
        }
        return "开通会员";
    }

    @Override
    public void onDiaryChanged(Diary diary, int position) {
        // This callback marks the diary deleted through markDiaryDeleted, then reloads the list on
        // the main thread once the database write has emitted.
        Observable.<String>create(emitter -> markDiaryDeleted(diary, emitter))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String s) {
                        CategoryTracker.markDirty();
                        // The list is reloaded so the diary marked isDelete 2 disappears from the
                        // view.
                        syncDiaries();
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
    public void onRefresh() {
        // Sensitive words, the daily sentence and diaries are started together and finish
        // independently.
        syncSensitiveWords();
        fetchDailySentence();
        syncDiaries();
    }

    /**
     * Unlike the delete paths, a move does not reload the list; it only marks categories dirty
     * once the write is done.
     */
    @Override
    public void onDiaryMoved(Category category, Diary diary, int position) {
        if (user == null) {
            user = UserCache.getUser();
        }
        if (user == null) {
            return;
        }
        Observable.<String>create(emitter -> moveDiaryCategory(diary, category, emitter))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String s) {
                        CategoryTracker.markDirty();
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
     * Selection mode is tied directly to an active VIP membership.
     */
    @Override
    public boolean isSelectionMode() {
        return VipUtil.isVipActive(user);
    }

    /**
     * This callback clears the diary's category through clearDiaryCategory, not a delete, then
     * marks categories dirty and reloads the list.
     */
    @Override
    public void onDiaryDeleted(Diary diary) {
        Observable.<String>create(emitter -> clearDiaryCategory(diary, emitter))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String s) {
                        CategoryTracker.markDirty();
                        syncDiaries();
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
     * Left empty: fetchDiaries loads the full list at once.
     */
    @Override
    public void onLoadMore() {
    }

    /**
     * Order matters: pagerDir and the tables must exist before loadPagers and the local sentence
     * query run.
     */
    @Override
    public void start() {
        CategoryTracker.setUser(user);

        // For a files dir of "/data/x/files" this yields "/data/x/files/pager/", ending in "/" so
        // cacheBackground can append a file name.
        pagerDir = String.format("%s/%s/", MoJiApplication.getInstance().getFilesDir(), "pager");
        File dir = new File(pagerDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        DatabaseManager.getInstance().createTable(Pager.class);
        DatabaseManager.getInstance().createTable(Diary.class);
        DatabaseManager.getInstance().createTable(Sentence.class);

        // Network requests start only after the tables are created; the local sentence below
        // usually shows first.
        fetchAnnouncement();
        fetchMessageCount();
        loadPagers();

        // Subscribes with only an onNext handler; an error from the database query is not handled
        // here.
        Observable.<Sentence>create(MainPresenter::loadLocalSentence)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(MainPresenter.this::showSentence);
    }

    /**
     * Results are ignored here; the table write and background caching happen inside fetchPagers
     * itself.
     */
    void loadPagers() {
        Observable.<List<Pager>>create(this::fetchPagers)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Pager>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(List<Pager> list) {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Reads the current user field, which may still be null if no lazy lookup has filled it yet.
     */
    public boolean isForeverVip() {
        return VipUtil.isForeverVip(user);
    }

    /**
     * Only switches the view to its empty state; the stored sentence field is left unchanged.
     */
    public void resetSentence() {
        diaryView.showEmptyState();
    }

    /**
     * Keeps the sentence field in step with what the view shows.
     */
    private void showSentence(Sentence sentence) {
        this.sentence = sentence;
        diaryView.showSentence(sentence);
    }
}
