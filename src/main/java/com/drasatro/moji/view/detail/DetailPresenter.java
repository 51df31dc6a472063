/*
 * Loads the diary shown by DetailActivity and turns it into a JsonContent for the view. The
 * constructor reads the cached user and calls start, which creates the section list that
 * loadDiaryContent clears and fills, so start must run before any load. loadContentAsync re-reads
 * the diary on a new thread, decrypts text sections and points image sections at a local cache
 * file or the user's image domain, then delivers the result on the main thread. reloadDiary and
 * loadBackground run synchronously on the caller's thread, and the diary field is the shared state
 * that each method reads or replaces.
 */
package com.drasatro.moji.view.detail;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.drasatro.moji.R;
import com.drasatro.moji.app.MoJiApplication;
import com.drasatro.moji.fresh.FreshQueryBuilder;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.model.ImageSection;
import com.drasatro.moji.model.Pager;
import com.drasatro.moji.model.Section;
import com.drasatro.moji.model.TextSection;
import com.drasatro.moji.model.User;
import com.drasatro.moji.widget.h5.JsonContent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.support.JsonUtils;
import app.support.UserCache;
import app.support.VipUtil;

import mvp.base.BasePresenter2;
import contract.DiaryDetailView;

import database.DatabaseManager;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import app.category.DiaryListQuery;

import app.ui.SampleDiaryFactory;

import app.util.AppPrefs;
import app.util.CryptoUtils;
import app.util.DeviceUtils;
import app.util.DiaryUtils;
import app.util.FileUtil;
import app.util.FileUtils;

class DetailPresenter implements BasePresenter2 {
    /**
     * The same user object is read for VIP checks and updated by the activity when an Order event
     * arrives.
     */
    final User user;
    private final DiaryDetailView view;
    private boolean readOnly;
    private ArrayList<Section> sections;
    /**
     * Package-visible so the activity can read it; each load or reload replaces it with the row
     * read from the database.
     */
    Diary diary;

    DetailPresenter(DiaryDetailView view, Diary diary) {
        this.view = view;
        this.diary = diary;
        user = UserCache.getUser();
        view.setPresenter(this);
        start();
    }

    private void loadDiaryContent(ObservableEmitter<JsonContent> emitter) {
        // A diary id of "-1" is replaced with a sample diary built for the current user instead of
        // a database row.
        if ("-1".equalsIgnoreCase(diary.getDiaryId())) {
            diary = SampleDiaryFactory.createSampleDiary(user);
        } else {
            FreshQueryBuilder<Diary> queryBuilder = new DiaryListQuery(false);
            // Local diaries are matched by localDiaryId and synced ones by diaryId, always
            // together with the current user's guid.
            if (diary.isLocalDiary()) {
                queryBuilder.setCondition(String.format("userGuid=%s and localDiaryId=%s", sqlValue(user.getGuid()), sqlValue(diary.getLocalDiaryId())));
            } else {
                queryBuilder.setCondition(String.format("userGuid=%s and diaryId=%s", sqlValue(user.getGuid()), sqlValue(diary.getDiaryId())));
            }
            diary = DatabaseManager.getInstance().queryOne(queryBuilder);
        }
        JsonContent jsonContent = new JsonContent();
        if (DiaryUtils.isStructured(diary)) {
            ArrayList<Section> item = (ArrayList<Section>) JsonUtils.sectionAdapter.fromJson(diary.getContent(), new TypeToken<List<Section>>() {
            }.getType());
            sections.clear();
            // Text sections are decrypted in place; each image section gets a file path that
            // prefers the local cache copy and otherwise joins the image domain with the file
            // name.
            for (Section section : item) {
                if (section instanceof TextSection) {
                    TextSection textSection = (TextSection) section;
                    textSection.setText(CryptoUtils.decrypt(textSection.getText()));
                    TextUtils.isEmpty(textSection.getText());
                    sections.add(textSection);
                } else {
                    ImageSection imageSection = (ImageSection) section;
                    String localImagePath = String.format("%s/image_cache/%s", MoJiApplication.getInstance().getFilesDir(), imageSection.getFileName());
                    File localImageFile = new File(localImagePath);
                    if (localImageFile.exists()) {
                        imageSection.setFilePath(localImagePath);
                    } else {
                        imageSection.setFilePath(user.getImgDomain() + imageSection.getFileName());
                    }
                    sections.add(imageSection);
                }
            }

            // Diary without an owner: drop two sections and shift the numbering of the later ones
            if (TextUtils.isEmpty(diary.getUserGuid())) {
                // After the first remove, what was index 18 moves to 17, so the two calls drop
                // original sections 17 and 18; the four indices 18 to 21 then refer to original
                // sections 20 to 23. A list that is too short, or a non-text section there,
                // throws, and the exception reaches onError as a load error.
                sections.remove(17);
                sections.remove(17);
                fixSensitiveText((TextSection) sections.get(18));
                fixSensitiveText((TextSection) sections.get(19));
                fixSensitiveText((TextSection) sections.get(20));
                fixSensitiveText((TextSection) sections.get(21));
            }
            // Structured diaries are sent as the JSON of the processed sections, flagged as JSON;
            // others are sent as their raw content.
            jsonContent.setContent(new Gson().toJson(sections));
            jsonContent.setJson(true);
        } else {
            jsonContent.setContent(diary.getContent());
            jsonContent.setJson(false);
        }
        jsonContent.setImagePath(FileUtils.getImagePath());
        jsonContent.setNightTheme(AppPrefs.getInstance().shouldUseDarkTheme());
        jsonContent.setCreateDate(diary.getCreateDate());
        // The status bar height is converted from pixels to dp before it is passed to the page.
        jsonContent.setStatusHeight((int) DeviceUtils.px2dp(MoJiApplication.getInstance(), DeviceUtils.getStatusBarHeight(MoJiApplication.getInstance())));
        emitter.onNext(jsonContent);
    }

    /**
     * Each check looks for a keyword and then replaces every occurrence of one numeral character
     * with the one before it; a text containing several keywords gets several replacements.
     */
    private void fixSensitiveText(TextSection sections) {
        if (sections.getText().contains("日历")) {
            sections.setText(sections.getText().replace("七", "六"));
        }
        if (sections.getText().contains("隐私安全")) {
            sections.setText(sections.getText().replace("八", "七"));
        }
        if (sections.getText().contains("垃圾箱")) {
            sections.setText(sections.getText().replace("九", "八"));
        }
        if (sections.getText().contains("搜索")) {
            sections.setText(sections.getText().replace("十", "九"));
        }
    }

    /**
     * Turns any value into a quoted SQL literal with inner quotes doubled, e.g. O'Neil becomes
     * 'O''Neil'; a null value becomes the literal 'null'.
     */
    private static String sqlValue(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * The database read here runs on the caller's thread, then the content load and the background
     * load follow it.
     */
    public void reloadDiary() {
        FreshQueryBuilder<Diary> queryBuilder = new DiaryListQuery(false);
        if (diary.isLocalDiary()) {
            queryBuilder.setCondition(String.format("userGuid=%s and localDiaryId=%s", sqlValue(user.getGuid()), sqlValue(diary.getLocalDiaryId())));
        } else {
            queryBuilder.setCondition(String.format("userGuid=%s and diaryId=%s", sqlValue(user.getGuid()), sqlValue(diary.getDiaryId())));
        }
        diary = DatabaseManager.getInstance().queryOne(queryBuilder);
        loadContentAsync();
        loadBackground();
    }

    public void loadBackground() {
        // A background id of 0 means none, and a missing Pager row leaves the background
        // unchanged.
        if (diary != null && diary.getBackgroundId() != 0) {
            List<Pager> pagerList = DatabaseManager.getInstance().queryList(Pager.class, String.format("id=%s", diary.getBackgroundId()));
            if (pagerList == null || pagerList.size() == 0) {
                return;
            }
            Pager pager = pagerList.get(0);
            String pagerPath = MoJiApplication.getInstance().getFilesDir() + "/pager/" + pager.getFileName();
            // A copy under the files directory's pager folder is used when it exists; otherwise
            // the path is built from the pager's system background path.
            if (FileUtil.exists(pagerPath)) {
                view.showBackground(pagerPath);
            } else {
                view.showBackground(pager.getSysBackgroundPath() + "/" + pager.getFileName());
            }
        }
    }

    /**
     * Returns a new array of the same length, each entry resolved in the same position.
     */
    public String[] resolveImagePaths(String[] paths) {
        String[] resolvedPaths = new String[paths.length];
        for (int i = 0; i < paths.length; i++) {
            resolvedPaths[i] = FileUtils.resolveImagePath(paths[i]);
        }
        return resolvedPaths;
    }

    public void loadContentAsync() {
        // Each call runs the load on a new thread and delivers to the view on the main thread; any
        // exception thrown in loadDiaryContent becomes a generic load-failure message.
        Observable.<JsonContent>create(this::loadDiaryContent)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonContent>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(JsonContent item) {
                        view.showDiary(diary, item);
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.onLoadError(R.string.common_errors_failed_to_load);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void start() {
        // Creates the list that loadDiaryContent clears and fills.
        sections = new ArrayList<>();
    }

    public boolean isEditable() {
        // The activity's edit and share actions wait until this returns true.
        return !readOnly;
    }

    public boolean isVipUser() {
        return VipUtil.isVipActive(user);
    }
}
