/*
 * Loads an existing diary entry for editing and writes the edited version back to the local
 * database. Stored content is parsed into text and image sections, text is decrypted, and image
 * paths are resolved before everything is handed to the view. Database and file work runs on
 * RxJava background schedulers, and results come back on the Android main thread. The constructor
 * registers with the view and runs start, which prepares the update image cache, splits the stored
 * create date into numeric fields and counts media in the background. Each of the three save entry
 * points re-reads the stored row, rebuilds summary, search text, content, media fields and create
 * date, then updates the row by local or remote id. buildCreateDate must run before any save,
 * because every save path reads createDateString.
 */
package com.drasatro.moji.view.update;

import android.text.TextUtils;
import android.util.Log;

import com.drasatro.moji.app.MoJiApplication;
import com.drasatro.moji.fresh.FreshQueryBuilder;
import com.drasatro.moji.model.Category;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.model.Event;
import com.drasatro.moji.model.ImageSection;
import com.drasatro.moji.model.LocalMedia;
import com.drasatro.moji.model.MediaType;
import com.drasatro.moji.model.Pager;
import com.drasatro.moji.model.Section;
import com.drasatro.moji.model.TextSection;
import com.drasatro.moji.model.User;
import com.drasatro.moji.widget.h5.JsonContent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import editor.EditorToolbarListener;
import mvp.base.BasePresenter2;

import gallery.ImageCompressor;

import io.reactivex.disposables.Disposable;

import app.support.JsonUtils;
import app.support.UserCache;
import app.support.VipUtil;

import app.category.CategoryLoader;
import app.category.DiaryListQuery;

import app.util.AppPrefs;
import app.util.CryptoUtils;
import app.util.DateUtils;
import app.util.DiaryUtils;
import app.util.EventLogger;
import app.util.FileUtil;
import app.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;

import database.DatabaseManager;

class DiaryEditor implements BasePresenter2 {

    /**
     * Receives loaded content, background previews, inserted files, toasts and finish requests;
     * the constructor hands this presenter to it.
     */
    private final EditorToolbarListener view;
    /**
     * Taken from UserCache once at construction; its guid scopes every query here.
     */
    User user;
    /**
     * Replaced by the freshly queried row in loadSections and readDiaryContent, so later saves
     * work on that object.
     */
    Diary diary;
    /**
     * Sum of mediaCount over the user's diaries written after the start of this month; set on an
     * io thread by countMediaInDiaries and 0 until that finishes.
     */
    private int monthMediaCount = 0;

    /**
     * Set by start to filesDir/image_update_cache/; compressed images land here, and save paths
     * copy new ones from here into image_cache.
     */
    private String cacheDir;

    /**
     * Filled by parseCreateDate from the stored create date, with month kept as DateUtils returns
     * it; read by buildCreateDate and the weekday calculation.
     */
    int year;
    int month;
    int day;
    int hour;
    int minute;
    int second;

    /**
     * Holds the "year/MM/dd HH:mm" string from buildCreateDate; saves strip its separators and
     * append the seconds.
     */
    private String createDateString;

    /**
     * Images present when the content was loaded; stays null until loadSections meets an image,
     * and deleteRemovedImages compares against it.
     */
    private List<ImageSection> imageSections;

    /**
     * Sum of mediaCount over the user's other diaries, filled alongside monthMediaCount.
     */
    int otherMediaCount;
    /**
     * Used as a set of distinct text sizes, with key and value equal; refilled by
     * serializeSections and logged by saveFontSizes.
     */
    private final Map<Integer, Integer> fontSizes = new HashMap<>();

    /**
     * Once set by lock, saveDiary returns at once; nothing here clears it.
     */
    private boolean locked;
    /**
     * True while a saveDiary run is pending, so a second call is dropped instead of writing twice.
     */
    private boolean saving;

    /**
     * start runs synchronously, so cacheDir and the date fields are ready after construction; the
     * media counts arrive later.
     */
    DiaryEditor(EditorToolbarListener view, Diary diary) {
        this.view = view;
        user = UserCache.getUser();
        this.diary = diary;
        view.setPresenter(this);
        start();
    }

    /**
     * Returns true for a null or empty list, or when every text section is blank after trim; any
     * image makes it false. Every non-image section is cast to TextSection, so the list must hold
     * only these two kinds. Example: texts "  " and "\n" give true.
     */
    static boolean isBlankContent(List<Section> sections) {
        if (sections != null && !sections.isEmpty()) {
            for (Section section : sections) {
                if (section instanceof ImageSection) {
                    return false;
                }

                TextSection textSection = (TextSection) section;
                if (!TextUtils.isEmpty(textSection.getText().trim())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Joins the text of each text section with a trailing newline, then doubles single quotes so
     * the result fits inside a quoted SQL literal. Example: "it's" and "ok" give "it''s\nok\n".
     * Save paths call it before serializeSections encrypts, so it sees plain text.
     */
    private static String buildContentQuery(List<Section> sections) {
        if (sections != null && sections.size() != 0) {
            StringBuilder buffer = new StringBuilder();
            for (Section section : sections) {
                if (section instanceof TextSection) {
                    TextSection textSection = (TextSection) section;
                    buffer.append(textSection.getText()).append("\n");
                }
            }
            return buffer.toString().replaceAll("'", "''");
        }
        return "";
    }
    /**
     * The emitted value is not used; the point is the side effect on otherMediaCount and
     * monthMediaCount. The observer ignores values and errors.
     */
    private void loadMediaCounts() {
        Observable.create(this::countMediaInDiaries).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>() {
            public void onNext(Integer integer) {
            }
            public void onError(Throwable e) {
            }
            public void onComplete() {
            }
            public void onSubscribe(Disposable d) {
            }
        });
    }


    /**
     * Counts comma-separated names, e.g. "a.jpg,b.jpg" gives 2. String.split drops trailing empty
     * strings, so "," yields an empty array and 0.
     */
    private static int countMediaNames(String names) {
        if (TextUtils.isEmpty(names)) {
            return 0;
        }

        String[] files = names.split(",");
        if (files.length == 0) {
            return 0;
        }
        return files.length;
    }

    /**
     * Counts image sections; null or empty lists give 0.
     */
    private static int countImages(List<Section> sections) {
        int count = 0;
        if (sections != null && sections.size() != 0) {
            for (Section section : sections) {
                if (section instanceof ImageSection) {
                    count += 1;
                }
            }
        }
        return count;
    }

    /**
     * Sums the sizes of the named files under the media path and divides by 1000, e.g. 2500 and
     * 1500 bytes give 4. Empty names give 0.
     */
    private static int computeMediaDiskSpaceFromNames(String names) {
        if (TextUtils.isEmpty(names)) {
            return 0;
        }

        String[] files = names.split(",");
        if (files.length == 0) {
            return 0;
        }

        long size = 0;
        for (String name : files) {
            size += FileUtil.getFileSize(FileUtils.getMediaPath(name));
        }
        return (int) size / 1000;
    }

    /**
     * Same size-over-1000 sum as the name-based variant, taken over the file names of the image
     * sections.
     */
    private static int computeMediaDiskSpace(List<Section> sections) {
        if (sections != null && !sections.isEmpty()) {
            long total = 0;
            for (Section section : sections) {
                if (section instanceof ImageSection) {
                    total += FileUtil.getFileSize(FileUtils.getMediaPath(((ImageSection) section).getFileName()));
                }
            }
            return (int) total / 1000;
        } else {
            return 0;
        }
    }

    /**
     * Returns the first comma-separated name, e.g. "a.jpg,b.jpg" gives "a.jpg"; saveDiaryFromText
     * stores it as the preview image.
     */
    private static String firstMediaName(String names) {
        if (TextUtils.isEmpty(names)) {
            return "";
        }

        String[] files = names.split(",");
        if (files.length == 0) {
            return "";
        }
        return files[0];
    }

    /**
     * Returns the file name of the first image section, or "" when there is none; stored as the
     * preview image.
     */
    private static String firstImageName(List<Section> sections) {
        if (sections != null && sections.size() != 0) {
            for (Section section : sections) {
                if (section instanceof ImageSection) {
                    return ((ImageSection) section).getFileName();
                }
            }
        }
        return "";
    }

    /**
     * Changes the sections in place: each text section's text is replaced by its encrypted form
     * and its size is recorded. The whole list is then serialized with JsonUtils' Gson. Callers
     * that need plain text must read it before this call.
     */
    private String serializeSections(List<Section> sections) {
        fontSizes.clear();
        for (Section section : sections) {
            if (section instanceof TextSection) {
                TextSection textSection = (TextSection) section;
                textSection.setText(CryptoUtils.encrypt(textSection.getText()));
                fontSizes.put(textSection.getTextSize(), textSection.getTextSize());
            }
        }
        return JsonUtils.newGson().toJson(sections);
    }

    /**
     * Concatenates text-section texts, treating null as empty. As soon as the buffer passes 70
     * characters, it keeps the first 70 and returns them encrypted. Example: two 40-character
     * texts make 80, so the first 70 are encrypted. Shorter totals are encrypted whole.
     */
    private static String buildSummary(List<Section> sections) {

        StringBuilder buffer = new StringBuilder();
        for (Section section : sections) {
            if (section instanceof TextSection) {
                TextSection textSection = (TextSection) section;
                String text = textSection.getText();
                if (TextUtils.isEmpty(text)) {
                    text = "";
                }
                buffer.append(text);
                if (buffer.length() > 70) {
                    return CryptoUtils.encrypt(buffer.substring(0, 70));
                }
            }
        }
        return CryptoUtils.encrypt(buffer.toString());
    }

    /**
     * Same 70-character cut as buildSummary without encryption; saveSections uses it only to check
     * for blank content.
     */
    private static String buildPlainSummary(List<Section> sections) {
        StringBuilder buffer = new StringBuilder();
        for (Section section : sections) {
            if (section instanceof TextSection) {
                TextSection textSection = (TextSection) section;
                String text = textSection.getText();
                if (TextUtils.isEmpty(text)) {
                    text = "";
                }
                buffer.append(text);
                if (buffer.length() > 70) {
                    return buffer.substring(0, 70);
                }
            }
        }
        return buffer.toString();
    }

    // In dark theme the stored default text color is swapped for a lighter one before display
    private String toNightColors(String content) {
        if (!AppPrefs.getInstance().shouldUseDarkTheme()) {
            return content;
        } else {
            return content.replaceAll("\"C\":\"333333\"", "\"C\":\"9b9b9b\"");
        }
    }

    /**
     * Any parse failure is printed, and the fields from that point on keep their earlier values (0
     * on a fresh instance).
     */
    private void parseCreateDate() {
        try {
            year = Integer.parseInt(DateUtils.getYear(diary.getCreateDate()));
            month = Integer.parseInt(DateUtils.getMonth(diary.getCreateDate()));
            day = Integer.parseInt(DateUtils.getDay(diary.getCreateDate()));
            hour = Integer.parseInt(DateUtils.getHour(diary.getCreateDate()));
            minute = Integer.parseInt(DateUtils.getMinute(diary.getCreateDate()));
            second = Integer.parseInt(DateUtils.getSeconds(diary.getCreateDate()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-reads the row when the held diary has no content, matching on user and local or remote
     * id. It then applies night colors, parses the JSON into sections, decrypts text and resolves
     * each image. An image uses the local file when it exists, otherwise the user's image domain
     * plus its name. Returns an empty list when parsing yields null.
     */
    private List<Section> loadSections() {
        List<Section> list2 = null;
        if (TextUtils.isEmpty(diary.getContent())) {
            FreshQueryBuilder<Diary> builder = new DiaryListQuery(false);
            String builderText;
            if (diary.isLocalDiary()) {
                builderText = String.format("userGuid='%s' and localDiaryId='%s'", user.getGuid(), diary.getLocalDiaryId());
            } else {
                builderText = String.format("userGuid='%s' and diaryId='%s'", user.getGuid(), diary.getDiaryId());
            }
            builder.setCondition(builderText);
            diary = DatabaseManager.getInstance().queryUnique(builder);
        }

        // Colors are swapped before parsing so that the text sections carry the display color.
        diary.setContent(toNightColors(diary.getContent()));

        list2 = JsonUtils.sectionAdapter.fromJson(diary.getContent(), new TypeToken<List<Section>>() {
        }.getType());
        List<Section> sections = new ArrayList<>();
        if (list2 == null) {
            return sections;
        }

        for (Section section : list2) {
            if (section instanceof TextSection) {
                TextSection textSection = (TextSection) section;
                textSection.setText(CryptoUtils.decrypt(textSection.getText()));
                sections.add(textSection);
            } else {
                if (imageSections == null) {
                    imageSections = new ArrayList<>();
                }

                ImageSection imageSection = (ImageSection) section;
                String originPath = FileUtils.getLocalImagePath(imageSection.getFileName());
                File file = new File(originPath);
                if (file.exists()) {
                    imageSection.setFilePath(originPath);
                } else {
                    imageSection.setFilePath(user.getImgDomain() + imageSection.getFileName());
                }
                // The name is replaced by the local path even when that file is missing;
                // deleteRemovedImages later deletes media rows using this value.
                imageSection.setFileName(originPath);
                imageSections.add(imageSection);
                sections.add(imageSection);
            }
        }
        return sections;
    }

    /**
     * For each comma-separated name, copies the file from cacheDir to image_cache and adds a media
     * row only when the cached file exists. It then deletes the cached file and collects a
     * MediaType entry. The entries are stored as mediaListJson.
     */
    private void saveMediaList(String wholeLocalImagePath, boolean delCache) {
        if (TextUtils.isEmpty(wholeLocalImagePath)) {
            return;
        }

        String[] files = wholeLocalImagePath.split(",");
        if (files.length == 0) {
            return;
        }

        List<MediaType> mediaList = new ArrayList<>();
        String localCacheDir = String.format("%s/image_cache/", MoJiApplication.getInstance().getFilesDir().getPath());

        for (String file1 : files) {
            LocalMedia image = new LocalMedia();
            image.setIsDetect(1);
            image.setUserGuid(user.getGuid());
            image.setType(1);
            image.setName(file1);
            image.setDiaryId(diary.getDiaryId());
            image.setUploadType(0);
            image.setLocalDiaryId(diary.getLocalDiaryId());

            // The copy comes first and the cache file is deleted last, so an image only present in
            // the cache gets both a stored copy and a row. Names not in the cache get neither but
            // still appear in the list.
            FileUtil.copyFile(this.cacheDir + file1, localCacheDir + image.getName());
            image.setSize((int) FileUtil.getFileSize(FileUtils.getMediaPath(file1)) / 1000);
            if (FileUtil.exists(this.cacheDir + file1)) {
                DatabaseManager.getInstance().insert(image);
            }

            FileUtil.deleteFile(this.cacheDir + file1);
            MediaType media = new MediaType();
            media.setSize(image.getSize());
            media.setFilename(image.getName());
            if (!TextUtils.isEmpty(media.getFilename())) {
                // localId is the name up to its first dot, e.g. "abc.jpg" gives "abc".
                media.setLocalId(media.getFilename().split("\\.")[0]);
            }
            media.setType(1);
            mediaList.add(media);
        }
        diary.setMediaListJson(new Gson().toJson(mediaList));
    }


    /**
     * Copies image files still in cacheDir into image_cache. When delCache is true, the whole
     * cacheDir is removed afterwards. Null or empty lists do nothing, including the removal.
     */
    private void copyImagesToCache(List<Section> sections, boolean delCache) {
        if (sections != null && !sections.isEmpty()) {
            String localImagePathPrefix = String.format("%s/image_cache/", MoJiApplication.getInstance().getFilesDir().getPath());

            for (Section section : sections) {
                if (section instanceof ImageSection) {
                    LocalMedia image = new LocalMedia();
                    if (FileUtil.exists(this.cacheDir + ((ImageSection) section).getFileName())) {
                        image.setIsDetect(1);
                        image.setUserGuid(user.getGuid());
                        image.setType(1);
                        image.setName(((ImageSection) section).getFileName());

                        image.setSize((int) FileUtil.getFileSize(FileUtils.getMediaPath(((ImageSection) section).getFileName())) / 1000);

                        image.setUploadType(0);
                        image.setLocalDiaryId(diary.getLocalDiaryId());
                        image.setDiaryId(diary.getDiaryId());
                        FileUtil.copyFile(this.cacheDir + ((ImageSection) section).getFileName(), localImagePathPrefix + image.getName());
                    }
                }
            }

            if (delCache) {
                FileUtil.deleteDir(this.cacheDir);
            }
        }
    }

    /**
     * Reads the stored row to pick up its diaryId, sets isDelete to 2 and updateDate to now, and
     * writes isDelete, status and updateDate by local or remote id. It emits "" so that delete's
     * observer runs.
     */
    private void markDeleted(ObservableEmitter<String> e) {
        String query;
        if (!diary.isLocalDiary()) {
            query = String.format("userGuid='%s' and diaryId='%s'", user.getGuid(), diary.getDiaryId());
        } else {
            query = String.format("userGuid='%s' and localDiaryId='%s'", user.getGuid(), diary.getLocalDiaryId());
        }
        Diary d = DatabaseManager.getInstance().findFirst(Diary.class, query);
        diary.setDiaryId(d.getDiaryId());
        diary.setIsDelete(2);
        diary.setUpdateDate(DateUtils.getCurrentDateTime());
        String[] keys = {"isDelete", "status", "updateDate"};
        String[] values = {String.valueOf(diary.getIsDelete()), String.valueOf(diary.getStatus()),
                diary.getUpdateDate()};

        if (diary.isLocalDiary()) {
            DatabaseManager.getInstance().updateTableValues("diary", keys, values,
                    String.format("localDiaryId='%s'", diary.getLocalDiaryId()));
        } else {
            DatabaseManager.getInstance().updateTableValues("diary", keys, values, String.format("diaryId='%s'",
                    diary.getDiaryId()));
        }
        e.onNext("");
    }

    private void countMediaInDiaries(ObservableEmitter<Integer> e) {
        // start of the current month
        Calendar cal2 = Calendar.getInstance();
        // The Calendar field numbers 5, 11 and 12 are DAY_OF_MONTH, HOUR_OF_DAY and MINUTE.
        cal2.set(5, 1);
        cal2.set(11, 0);
        cal2.set(12, 0);
        String date = DateUtils.formatDateTime(cal2.getTimeInMillis());

        String query;
        if (diary.isLocalDiary()) {
            query = String.format("userGuid='%s' and localDiaryId!='%s'", user.getGuid(), diary.getLocalDiaryId());
        } else {
            query = String.format("userGuid='%s' and diaryId!='%s'", user.getGuid(), diary.getDiaryId());
        }

        // Excludes this diary by whichever id it uses; the sum is cast to int.
        otherMediaCount = (int) DatabaseManager.getInstance().sumOf(Diary.class, "mediaCount", query);

        // writeDate is compared as text against the formatted month start, so both must use the
        // same sortable format.
        monthMediaCount = (int) DatabaseManager.getInstance().sumOf(Diary.class, "mediaCount", String.format(
                "userGuid='%s' " +
                        "and writeDate>'%s'",
                user.getGuid(), date));
        e.onNext(1);
    }

    /**
     * After the row is marked, posts Event 15 and then Event 2 on the default EventBus and asks
     * the view to finish. Errors are ignored.
     */
    public void delete() {
        Observable.create(this::markDeleted).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            public void onNext(String s) {
                EventBus.getDefault().post(new Event(15));
                EventBus.getDefault().post(new Event(2));
                DiaryEditor.this.view.finishEditing();
            }
            public void onError(Throwable e) {
            }
            public void onComplete() {
            }
            public void onSubscribe(Disposable d) {
            }
        });
    }


    /**
     * A backgroundId of 0 means there is no background. Otherwise the first matching Pager row is
     * previewed, and nothing happens when no row matches.
     */
    public void loadBackground() {
        if (diary != null && diary.getBackgroundId() != 0) {
            List<Pager> result = DatabaseManager.getInstance().findWhere(Pager.class, String.format("id=%s", diary.getBackgroundId()));
            if (result != null && !result.isEmpty()) {
                Pager pager = result.get(0);
                view.onPagerPreview(pager);
            }
        }
    }

    /**
     * Queries on the calling thread. Returns null when there is no diary or its categoryId is
     * empty.
     */
    public Category loadCategory() {
        if (diary != null && !TextUtils.isEmpty(diary.getCategoryId())) {
            FreshQueryBuilder<Category> builder = new CategoryLoader();
            builder.setCondition(String.format("userGuid='%s' and id='%s'", user.getGuid(), diary.getCategoryId()));
            return DatabaseManager.getInstance().queryUnique(builder);
        } else {
            return null;
        }
    }

    /**
     * Same image_cache directory that the save paths copy images into.
     */
    public String getImageCacheDir() {
        return String.format("%s/image_cache/",
                MoJiApplication.getInstance().getFilesDir().getPath());
    }

    /**
     * Non-members get 2 minus mediaSize, never below 0, e.g. 1 gives 1. Members with at most 280
     * this month get 20 minus mediaSize, e.g. 5 gives 15. Otherwise members get 300 minus the
     * monthly count minus mediaSize, e.g. 290 and 3 give 7.
     */
    public int remainingMediaQuota(int mediaSize) {
        if (!isMember()) {
            if (mediaSize >= 2) {
                return 0;
            }
            return 2 - mediaSize;
        }
        if (monthMediaCount <= 280) {
            return 20 - mediaSize;
        }
        return 300 - monthMediaCount - mediaSize;
    }

    /**
     * Errors are ignored, so the view only hears of a successful load.
     */
    public void loadContent() {
        Observable.create(this::readDiaryContent).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JsonContent>() {
            public void onNext(JsonContent jsonContent) {
                view.showContent(jsonContent);
            }
            public void onSubscribe(Disposable d) {
            }
            public void onComplete() {
            }
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Always re-reads the row first. JSON content goes through loadSections and is re-serialized
     * with plain Gson, so the view gets decrypted text and resolved image paths. Other content is
     * passed as stored. The image directory, theme flag and create date are added.
     */
    private void readDiaryContent(ObservableEmitter<JsonContent> e) {
        FreshQueryBuilder<Diary> builder = new DiaryListQuery(false);
        String query;
        if (!diary.isLocalDiary()) {
            query = String.format("userGuid='%s' and diaryId='%s'", user.getGuid(), diary.getDiaryId());
        } else {
            query = String.format("userGuid='%s' and localDiaryId='%s'", user.getGuid(), diary.getLocalDiaryId());
        }
        builder.setCondition(query);
        diary = DatabaseManager.getInstance().queryUnique(builder);
        JsonContent jsonContent = new JsonContent();
        if (DiaryUtils.isJson(diary.getContent())) {
            jsonContent.setContent(new Gson().toJson(this.loadSections()));
            jsonContent.setJson(true);
        } else {
            jsonContent.setContent(diary.getContent());
            jsonContent.setJson(false);
        }
        jsonContent.setImagePath(FileUtils.getImageDir());
        jsonContent.setNightTheme(AppPrefs.getInstance().shouldUseDarkTheme());
        jsonContent.setCreateDate(diary.getCreateDate());
        e.onNext(jsonContent);
    }

    /**
     * Compresses on the io scheduler. One resulting path goes to onTextInserted, several to
     * onImagesInserted. The log lines only report existence and size, and errors (including an
     * empty result) are ignored.
     */
    public void importFiles(String[] wholeLocalImagePath) {
        Observable.create((ObservableEmitter<String[]> e) -> resolveFiles(wholeLocalImagePath, e)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String[]>() {
            public void onNext(String[] path) {
                if (path != null && path.length != 0) {
                    if (path.length == 1) {
                        File file = new File(path[0]);
                        if (!file.exists()) {
                            Log.e("notexists", " -- " + FileUtil.getFileSize(path[0]));
                        } else {
                            Log.e("exists", " -- " + FileUtil.getFileSize(path[0]));
                        }
                        DiaryEditor.this.view.onTextInserted(path[0]);
                    } else {
                        DiaryEditor.this.view.onImagesInserted(path);
                    }

                }
            }
            public void onComplete() {
            }
            public void onError(Throwable e) {
            }
            public void onSubscribe(Disposable d) {
            }
        });
    }

    /**
     * An empty or null result from compression becomes an error, so the observer's onNext never
     * sees it.
     */
    private void resolveFiles(String[] wholeLocalImagePath, ObservableEmitter<String[]> e) {
        String[] localPath = ImageCompressor.compressImages(user, cacheDir, wholeLocalImagePath);
        if (localPath != null && localPath.length != 0) {
            e.onNext(localPath);
        } else {
            e.onError(new Throwable());
        }
    }

    /**
     * curSize is zeroed when the month start is not before the diary's writeDate, using string
     * comparison. It returns true once the monthly count alone, or plus curSize, reaches 300.
     * Example: 298 with addSize 2 on a diary written this month gives 300 and true.
     */
    public boolean canAddMedia(int addSize) {
        // start of the current month
        Calendar cal2 = Calendar.getInstance();
        cal2.set(5, 1);
        cal2.set(11, 0);
        cal2.set(12, 0);
        String date = DateUtils.formatDateTime(cal2.getTimeInMillis());

        int curSize = addSize;
        if (date.compareTo(diary.getWriteDate()) >= 0) {
            curSize = 0;
        }

        if (monthMediaCount >= 300) {
            return true;
        }
        if (monthMediaCount + curSize >= 300) {
            return true;
        }
        // The refresh finishes after this returns, so only later calls see the new counts.
        loadMediaCounts();
        return false;
    }

    /**
     * Strips at most one leading and one trailing newline from each text section in place, e.g.
     * "\nhi\n\n" becomes "hi\n". The same list is returned.
     */
    ArrayList<Section> trimNewlines(ArrayList<Section> result) {
        for (Section section : result) {
            if (section instanceof TextSection) {
                TextSection textSection = (TextSection) section;

                if (textSection.getText().startsWith("\n")) {
                    textSection.setText(textSection.getText().substring(1));
                }

                if (textSection.getText().endsWith("\n")) {
                    textSection.setText(textSection.getText().substring(0, textSection.getText().length() - 1));
                }
            }
        }
        return result;
    }

    /**
     * content, summary and contentQuery are stored as given. wholePath lists media names separated
     * by commas. With reload false, success clears saving and posts Event 2; with reload true it
     * asks the view to finish.
     */
    public void saveDiary(final String content, String summary, final boolean reload, final String contentQuery, final String wholePath) {
        if (locked) {
            return;
        }
        if (saving) {
            return;
        }

        saving = true;
        // reload is passed on as delCache.
        Observable.create((ObservableEmitter<String> e) -> this.saveDiaryFromText(summary, contentQuery, content, wholePath, reload, e)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            public void onNext(String s) {
                if (!reload) {
                    saving = false;
                    EventBus.getDefault().post(new Event(2));
                } else {
                    DiaryEditor.this.view.finishEditing();
                }

            }
            public void onComplete() {
                saving = false;
            }
            public void onError(Throwable e) {
                saving = false;
            }
            public void onSubscribe(Disposable d) {
            }
        });
    }

    /**
     * Status becomes 1 when the stored row is local, otherwise 2, and is forced to 2 again for
     * non-local diaries before the update. An empty wholePath clears all media fields. The create
     * date takes createDateString without separators plus two-digit seconds, giving the form
     * yyyyMMddHHmmss.
     */
    private void saveDiaryFromText(String summary, String contentQuery, String content, String wholePath, boolean delCache, ObservableEmitter<String> e) {
        String query;
        Diary d1;
        if (!diary.isLocalDiary()) {
            query = String.format("userGuid='%s' and diaryId='%s'", user.getGuid(), diary.getDiaryId());
        } else {
            query = String.format("userGuid='%s' and localDiaryId='%s'", user.getGuid(), diary.getLocalDiaryId());
        }
        FreshQueryBuilder<Diary> builder = new DiaryListQuery(false);
        builder.setCondition(query);
        d1 = DatabaseManager.getInstance().queryUnique(builder);
        // The stored row is used for diaryId and syncTimestamp, so ids assigned since loading are
        // kept.
        diary.setDiaryId(d1.getDiaryId());
        diary.setSyncTimestamp(d1.getSyncTimestamp());
        if (d1.isLocalDiary()) {
            diary.setStatus(1);
        } else {
            diary.setStatus(2);
        }
        diary.setSummary(summary);
        diary.setCreateDate(createDateString.replace("/", "").replace(" ", "").replace(":", "") + twoDigits(second));
        diary.setUpdateDate(DateUtils.getCurrentDateTime());
        diary.setContentQuery(contentQuery);
        diary.setContent(content);
        diary.setWeekday(DateUtils.getWeekday(year, month, day));
        if (TextUtils.isEmpty(wholePath)) {
            diary.setMediaCount(0);
            diary.setPreImg("");
            diary.setMediaDiskSpace(0);
            diary.setMediaListJson("");
        } else {
            diary.setMediaCount(countMediaNames(wholePath));
            diary.setPreImg(firstMediaName(wholePath));
            // saveMediaList copies files out of the cache and deletes the cached ones before the
            // disk-space sum reads the media paths.
            this.saveMediaList(wholePath, delCache);
            diary.setMediaDiskSpace(computeMediaDiskSpaceFromNames(wholePath));
        }
        if (!diary.isLocalDiary()) {
            diary.setStatus(2);
        }
        if (diary.isLocalDiary()) {
            DatabaseManager.getInstance().updateObject(diary, "localDiaryId=?", diary.getLocalDiaryId());
        } else {
            DatabaseManager.getInstance().updateObject(diary, "diaryId=?", diary.getDiaryId());
        }
        // No serialization happens on this path, so the logged sizes are whatever the last
        // serializeSections call left.
        saveFontSizes();
        e.onNext("");
    }

    @Deprecated

    public void saveDiaryJson(String content, String summary, final boolean reload) {
        // Only onNext is acted on, and reload decides between posting Event 2 and finishing the
        // view.
        Observable.create((ObservableEmitter<String> e) -> this.updateDiaryFromJson(content, summary, reload, e)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            public void onNext(String s) {
                if (!reload) {
                    EventBus.getDefault().post(new Event(2));
                } else {
                    DiaryEditor.this.view.finishEditing();
                }

            }
            public void onError(Throwable e) {
            }
            public void onComplete() {
            }
            public void onSubscribe(Disposable d) {
            }
        });
    }

    /**
     * Null or empty parsed content emits nothing, so the caller's observer never fires. Otherwise
     * it follows the same steps as saveDiaryFromSections, except that the summary is taken as
     * given and the row is read through queryUnique.
     */
    private void updateDiaryFromJson(String content, String summary, boolean delCache, ObservableEmitter<String> e) {
        List<Section> sections = JsonUtils.sectionAdapter.fromJson(content, new TypeToken<List<Section>>() {
        }.getType());
        if (!(sections == null || sections.isEmpty())) {
            String query;
            Diary d1;
            if (!diary.isLocalDiary()) {
                query = String.format("userGuid='%s' and diaryId='%s'", user.getGuid(), diary.getDiaryId());
            } else {
                query = String.format("userGuid='%s' and localDiaryId='%s'", user.getGuid(), diary.getLocalDiaryId());
            }
            FreshQueryBuilder<Diary> builder = new DiaryListQuery(false);
            builder.setCondition(query);
            d1 = DatabaseManager.getInstance().queryUnique(builder);
            diary.setDiaryId(d1.getDiaryId());
            diary.setSyncTimestamp(d1.getSyncTimestamp());
            if (d1.isLocalDiary()) {
                diary.setStatus(1);
            } else {
                diary.setStatus(2);
            }
            diary.setSummary(summary);
            diary.setCreateDate(createDateString.replace("/", "").replace(" ", "").replace(":", "") + twoDigits(second));
            diary.setUpdateDate(DateUtils.getCurrentDateTime());
            // Built before serializeSections encrypts the text in place, so the search text stays
            // plain.
            diary.setContentQuery(buildContentQuery(sections));
            diary.setContent(toDayColors(serializeSections(sections)));
            diary.setWeekday(DateUtils.getWeekday(year, month, day));
            diary.setMediaCount(countImages(sections));
            this.copyImagesToCache(sections, delCache);
            diary.setMediaDiskSpace(computeMediaDiskSpace(sections));
            diary.setPreImg(firstImageName(sections));
            if (!diary.isLocalDiary()) {
                diary.setStatus(2);
            }
            if (diary.isLocalDiary()) {
                DatabaseManager.getInstance().updateObject(diary, "localDiaryId=?", diary.getLocalDiaryId());
            } else {
                DatabaseManager.getInstance().updateObject(diary, "diaryId=?", diary.getDiaryId());
            }
            // Runs after the update so that rows are removed only for images missing from the
            // saved content.
            this.deleteRemovedImages(sections);
            saveFontSizes();
            e.onNext("");
        }
    }

    /**
     * A null or empty list does nothing. When the plain summary is empty after removing spaces and
     * newlines, a toast is shown instead of saving. That summary is only a check; the stored one
     * is built encrypted in the background.
     */
    public void saveSections(List<Section> sections, final boolean reload) {
        if (sections != null && !sections.isEmpty()) {
            String summary = buildPlainSummary(sections);
            if (!TextUtils.isEmpty(summary) && !TextUtils.isEmpty(summary.replaceAll(" ", "").replaceAll("\n", ""))) {
                Observable.create((ObservableEmitter<String> e) -> {
                    saveDiaryFromSections(sections, reload, e);
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                    public void onNext(String s) {
                        if (!reload) {
                            EventBus.getDefault().post(new Event(2));
                        } else {
                            DiaryEditor.this.view.finishEditing();
                        }

                    }
                    public void onComplete() {
                    }
                    public void onError(Throwable e) {
                    }
                    public void onSubscribe(Disposable d) {
                    }
                });
            } else {
                this.view.onToastRequested("内容不能为空");
            }
        }
    }

    /**
     * Reads the stored row with findFirst for ids and status, then rebuilds every derived field
     * from the sections and updates by local or remote id.
     */
    private void saveDiaryFromSections(List<Section> sections, boolean delCache, ObservableEmitter<String> e) {
        String query;
        Diary d1;
        if (!diary.isLocalDiary()) {
            query = String.format("userGuid='%s' and diaryId='%s'", user.getGuid(), diary.getDiaryId());
        } else {
            query = String.format("userGuid='%s' and localDiaryId='%s'", user.getGuid(), diary.getLocalDiaryId());
        }
        d1 = DatabaseManager.getInstance().findFirst(Diary.class, query);
        diary.setDiaryId(d1.getDiaryId());
        diary.setSyncTimestamp(d1.getSyncTimestamp());
        if (d1.isLocalDiary()) {
            diary.setStatus(1);
        } else {
            diary.setStatus(2);
        }
        // Summary and search text are built before serializeSections, which replaces each text
        // with its encrypted form.
        diary.setSummary(buildSummary(sections));
        diary.setCreateDate(createDateString.replace("/", "").replace(" ", "").replace(":", "") + twoDigits(second));
        diary.setUpdateDate(DateUtils.getCurrentDateTime());
        diary.setContentQuery(buildContentQuery(sections));
        // Light-theme colors are restored after serialization, so the stored content never keeps
        // the dark display color.
        diary.setContent(toDayColors(serializeSections(sections)));

        diary.setWeekday(DateUtils.getWeekday(year, month, day));
        diary.setMediaCount(countImages(sections));
        // Copies new images into image_cache, and drops the whole cacheDir when delCache is true,
        // before disk space is measured.
        this.copyImagesToCache(sections, delCache);
        diary.setMediaDiskSpace(computeMediaDiskSpace(sections));
        diary.setPreImg(firstImageName(sections));
        if (!diary.isLocalDiary()) {
            diary.setStatus(2);
        }
        if (diary.isLocalDiary()) {
            DatabaseManager.getInstance().updateObject(diary, "localDiaryId=?", diary.getLocalDiaryId());
        } else {
            DatabaseManager.getInstance().updateObject(diary, "diaryId=?", diary.getDiaryId());
        }

        this.deleteRemovedImages(sections);

        saveFontSizes();
        e.onNext("");
    }

    /**
     * Logs one "create_diary_font" event per distinct text size recorded by the last
     * serializeSections.
     */
    private void saveFontSizes() {
        if (fontSizes.size() <= 0) {
            return;
        }
        for (int key : fontSizes.keySet()) {
            EventLogger.logEvent(MoJiApplication.getInstance(), "create_diary_font", String.valueOf(key));
        }
    }

    // Removes media records of images that were present when loaded but are no longer in the sections
    private void deleteRemovedImages(List<Section> sections) {
        if (imageSections == null || imageSections.isEmpty()) {
            return;
        }

        // Matching uses ImageSection.equals through List.contains.
        List<ImageSection> newImages = new ArrayList<>();
        for (Section section : sections) {
            if (section instanceof ImageSection) {
                newImages.add((ImageSection) section);
            }
        }

        List<ImageSection> deleted = new ArrayList<>();
        for (ImageSection section : imageSections) {
            if (!newImages.contains(section)) {
                deleted.add(section);
            }
        }

        if (deleted.size() == 0) {
            return;
        }

        for (ImageSection section : deleted) {
            // Deletes media rows whose name equals the fileName, which loadSections set to the
            // local path.
            DatabaseManager.getInstance().deleteRows(LocalMedia.class, "name=?", section.getFileName());
        }
    }

    // Reverts the dark theme text color to the default one before storing
    private String toDayColors(String content) {
        if (!AppPrefs.getInstance().shouldUseDarkTheme()) {
            return content;
        } else {
            return content.replaceAll("\"C\":\"9b9b9b\"", "\"C\":\"333333\"");
        }
    }

    @Override
    public void start() {
        // Creates the update cache directory if needed before any import or save can use it.
        cacheDir = String.format("%s/image_update_cache/", MoJiApplication.getInstance().getFilesDir().getPath());
        File file = new File(cacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        // Needs a diary with a create date; the media counts fill in later on an io thread.
        parseCreateDate();
        loadMediaCounts();
    }

    /**
     * Pads single digits, e.g. 7 gives "07" and 12 stays "12"; negative values would get a leading
     * "0".
     */
    private String twoDigits(int val) {
        return val >= 10 ? String.valueOf(val) : "0" + val;
    }

    /**
     * A one-way switch that blocks further saveDiary calls on this instance.
     */
    public void lock() {
        locked = true;
    }

    /**
     * Also stores the string for the save paths. Example: month 3, day 9, hour 8, minute 5 give
     * year + "/03/09 08:05".
     */
    String buildCreateDate() {
        createDateString = year + "/" + twoDigits(month) + "/" + twoDigits(day) + " " + twoDigits(hour) + ":"
                + twoDigits(minute);
        return createDateString;
    }

    /**
     * Membership decides which branch remainingMediaQuota takes.
     */
    boolean isMember() {
        return VipUtil.isVipActive(user);
    }

    public boolean isLocked() {
        return locked;
    }
}
