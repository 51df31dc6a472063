/*
 * Holds the state of one diary being edited and does its disk and database work off the main
 * thread. The constructor fixes the date fields from the diary, a picked calendar day, or the
 * current time. initData fills the saved and monthly image counts in the background, so the image
 * limits only mean something after it has finished. Images are compressed into the cache as they
 * are added and are copied to the image directory only when saveDiary writes the diary. saveDraft
 * keeps writing the draft until saveDiary or discardDiary sets discarded.
 */
package com.drasatro.moji.view.write;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.drasatro.moji.app.MoJiApplication;
import com.drasatro.moji.model.Category;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.model.ImageSection;
import com.drasatro.moji.model.LocalMedia;
import com.drasatro.moji.model.Pager;
import com.drasatro.moji.model.Section;
import com.drasatro.moji.model.TextSection;
import com.drasatro.moji.model.User;
import com.haibin.calendarview.Calendar;

import app.support.JsonUtils;
import app.support.VipUtil;
import app.util.AppPrefs;
import app.util.CryptoUtils;
import app.util.DateUtils;
import app.util.EventLogger;
import app.util.FileUtil;
import app.util.FileUtils;

import database.DatabaseManager;

import gallery.ImageCompressor;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.UUID;

import ui.PagerCallback;

/**
 * The diary written in the native editor (WriteActivity): its date, image limits, draft and save.
 * Images wait in image_add_cache until the diary is saved. Results go back through PagerCallback.
 */
class DiaryController {

    private final PagerCallback view;
    User user;
    final Diary diary;
    int year, month, day, hour, minute;
    /**
     * Images in the user's diaries, and in those written this month.
     */
    int savedImageCount;
    private int monthImageCount;
    /**
     * Ends with a slash, so file names are appended to it directly.
     */
    private final String cacheDir;
    /**
     * Set once the diary is saved or discarded, so that no draft is written after it.
     */
    private boolean discarded;

    DiaryController(PagerCallback view, User user, Diary diary, Calendar calendar, Category category) {
        this.view = view;
        this.user = user;
        this.diary = diary;
        // Cache for images not saved yet; mkdirs creates it when missing and does nothing when it
        // already exists.
        cacheDir = MoJiApplication.getInstance().getFilesDir().getPath() + "/image_add_cache/";
        new File(cacheDir).mkdirs();
        // A new diary has no create date, so it takes the current time.
        String date = TextUtils.isEmpty(diary.getCreateDate()) ? DateUtils.getCurrentDateTime() : diary.getCreateDate();
        year = Integer.parseInt(DateUtils.getYear(date));
        month = Integer.parseInt(DateUtils.getMonth(date));
        day = Integer.parseInt(DateUtils.getDay(date));
        hour = Integer.parseInt(DateUtils.getHour(date));
        minute = Integer.parseInt(DateUtils.getMinute(date));
        // A day picked in the calendar replaces the date but keeps the hour and minute.
        if (calendar != null) {
            year = calendar.getYear();
            month = calendar.getMonth();
            day = calendar.getDay();
        }
        // A given category overrides the diary's own category.
        if (category != null) {
            diary.setCategoryId(category.getId());
        }
    }

    /**
     * A new local diary of the user.
     */
    static Diary createDefaultDiary(User user) {
        Diary diary = new Diary();
        // The UUID without its dashes, 32 hex characters, used as both the diary id and the local
        // id.
        diary.setDiaryId(UUID.randomUUID().toString().replaceAll("-", ""));
        diary.setLocalDiaryId(diary.getDiaryId());
        diary.setUserGuid(user.getGuid());
        diary.setStatus(1);
        return diary;
    }

    /**
     * The diary's sections with their text decrypted, or null when it has none.
     */
    static List<Section> getSections(Diary diary, User user) {
        // Returns null rather than an empty list, so callers must check for null.
        return TextUtils.isEmpty(diary.getContent()) ? null : DiaryWritePresenter.parseSectionsForEdit(diary, user);
    }

    /**
     * Empty when there is no image and no text besides spaces and newlines.
     */
    static boolean isDiaryEmpty(List<Section> sections) {
        // An empty list counts as empty. One image, or one text with a visible character, counts
        // as content; text made only of spaces and newlines is still empty.
        for (Section section : sections) {
            if (section instanceof ImageSection || !TextUtils.isEmpty(((TextSection) section).getText().trim())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the diary's paper and counts the images already saved, in the background.
     */
    void initData() {
        // The paper table is read only when a background is set, and each row with the matching id
        // is shown as a preview.
        List<Pager> pagers = diary.getBackgroundId() == 0 ? null : DatabaseManager.getDatabase().findAll(Pager.class);
        for (int i = 0; pagers != null && i < pagers.size(); i++) {
            if (pagers.get(i).getId() == diary.getBackgroundId()) {
                view.onPagerPreview(pagers.get(i));
            }
        }
        // Start of the current month, used as the lower bound for monthImageCount.
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.set(java.util.Calendar.DAY_OF_MONTH, 1);
        first.set(java.util.Calendar.HOUR_OF_DAY, 0);
        first.set(java.util.Calendar.MINUTE, 0);
        String monthStart = DateUtils.formatDateTime(first.getTimeInMillis());
        // Both counts stay 0 until this finishes, so limit checks made earlier see no saved
        // images.
        inBackground(() -> {
            savedImageCount = sumImages("", user.getGuid());
            monthImageCount = sumImages(" and writeDate>?", user.getGuid(), monthStart);
        });
    }

    /**
     * Runs the work on a background thread; a failure is only printed.
     */
    private static void inBackground(Action work) {
        // Fire and forget: nothing comes back, and the subscription is not kept, so the work can't
        // be cancelled.
        Completable.fromAction(work).subscribeOn(Schedulers.io()).subscribe(() -> {
        }, Throwable::printStackTrace);
    }

    /**
     * Sums mediaCount over the user's diaries, excluding rows with isDelete 4. where adds further
     * conditions, and their ? values follow the guid in args.
     */
    private static int sumImages(String where, String... args) {
        Cursor cursor = DatabaseManager.getDatabase().getReadableDatabase().rawQuery(
                "select sum(mediaCount) from diary where userGuid=? and isDelete!=4" + where, args);
        try {
            // sum() always returns one row, even when no diary matches, so the 0 fallback only
            // covers an empty cursor; finally closes the cursor on every path.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    String getDateText() {
        // Every field after the year is zero-padded to two digits; for example, month 3 and minute
        // 7 print as 03 and 07.
        return String.format("%d/%02d/%02d %02d:%02d", year, month, day, hour, minute);
    }

    /**
     * Style of new text: the default edit style of the settings.
     */
    TextSection getFontConfig() {
        // A new object on each call, so changing it does not touch the settings.
        TextSection style = new TextSection();
        style.setTextSize(AppPrefs.getInstance().getEditDefaultTextSize());
        style.setColorHex(AppPrefs.getInstance().getEditDefaultTextColor());
        style.setIsBold(AppPrefs.getInstance().isEditDefaultBold() ? 1 : 0);
        style.setAlignment(AppPrefs.getInstance().getEditDefaultAlign());
        return style;
    }

    boolean isVip() {
        return VipUtil.isVipActive(user);
    }

    /**
     * A member may add at most 300 images a month.
     */
    boolean isImageLimitReached(int count) {
        // count is the number of images in the editor, added to those saved this month; 290 saved
        // plus 10 in the editor reaches the limit.
        return monthImageCount + count >= 300;
    }

    /**
     * How many more images may be picked: for others 2 per diary and 20 in all, for members 20 per
     * diary and 300 a month.
     */
    int getImagePickLimit(int count) {
        // Non-members: with 1 image in the editor and 19 saved, the limit is min(1, 1) = 1. With
        // 25 saved the cap is negative and is clamped to 0.
        if (!isVip()) {
            int available = count >= 2 ? 0 : 2 - count;
            return Math.max(0, Math.min(available, 20 - savedImageCount));
        }
        // Members: with 5 in the editor and 290 this month, the limit is min(15, 5) = 5.
        return Math.min(20 - count, 300 - monthImageCount - count);
    }

    /**
     * Compresses the picked images into the cache, then hands them to the editor.
     */
    void addImages(String[] paths) {
        // Compression runs on io. The result goes to onImagesSelected on the main thread, and any
        // failure calls onImageInsertFailed(0).
        Observable.create((ObservableEmitter<String[]> e) -> e.onNext(ImageCompressor.compressImages(user, cacheDir, paths)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::onImagesSelected, error -> view.onImageInsertFailed(0));
    }

    /**
     * Images shared from another app: within the limits, copied into the cache and compressed like
     * picked ones. count is the number of images the editor already has.
     */
    void importImages(Context context, int count, Uri... uris) {
        // The checks run in order, each with its own prompt: the non-member total, the non-member
        // per-diary limit, the member monthly limit, then the per-diary cap of 20 for everyone.
        if (!isVip() && savedImageCount + count >= 20) {
            view.showVipUpgradeDialog();
        } else if (!isVip() && count >= 2) {
            view.showVipRenewDialog();
        } else if (isVip() && isImageLimitReached(count)) {
            view.showStorageDialog();
        } else if (count >= 20) {
            view.showImageLimitToast();
        } else {
            // Only as many URIs as the limit allows are copied, and the rest are dropped. For
            // example, a non-member with nothing saved who shares 5 images into an empty editor
            // gets 2 paths.
            String[] paths = new String[Math.min(uris.length, getImagePickLimit(count))];
            Observable.create((ObservableEmitter<String[]> e) -> {
                for (int i = 0; i < paths.length; i++) {
                    // Random names keep new files from clashing with those already in the cache.
                    paths[i] = cacheDir + UUID.randomUUID() + ".jpg";
                    FileUtil.copyStreamToFile(context.getContentResolver().openInputStream(uris[i]), paths[i]);
                }
                e.onNext(ImageCompressor.compressImages(user, cacheDir, paths));
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(images -> {
                        // A single image takes the one-image insert path; more than one take the
                        // list path.
                        if (images.length == 1) {
                            view.onImageInsertResult(images[0], 0);
                        } else {
                            view.onImagesSelected(images);
                        }
                    }, error -> view.onImageInsertFailed(0));
        }
    }

    /**
     * Saves the diary and clears the draft; the screen closes when it is written. wordCount is the
     * count the editor shows.
     */
    void saveDiary(List<Section> sections, String wordCount) {
        // An empty diary is refused before discarded is set, so drafts keep being saved.
        if (isDiaryEmpty(sections)) {
            view.showErrorMessage("内容不能为空");
            return;
        }
        // Set before the background write starts, so a draft save requested in the meantime is
        // skipped.
        discarded = true;
        Observable.create((ObservableEmitter<String> e) -> {
            writeDiary(sections, false);
            // The emitted value is not used; it only triggers onFinishRequested.
            e.onNext("");
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> view.onFinishRequested(), error -> view.showErrorMessage(error.getMessage()));
        // Logged right away, not after the write succeeds.
        EventLogger.logEvent(MoJiApplication.getInstance(), "create_diary_word", wordCount);
    }

    /**
     * Keeps the sections as the one draft; an empty editor leaves no draft.
     */
    void saveDraft(List<Section> sections) {
        if (discarded) {
            return;
        }
        inBackground(() -> writeDiary(sections, true));
    }

    /**
     * Drops the draft; nothing of this diary is written any more.
     */
    void discardDiary() {
        discarded = true;
        // The whole table is cleared; writeDiary never leaves more than one row in it.
        inBackground(() -> DatabaseManager.getDatabase().clearTable("draft"));
    }

    /**
     * Fills the diary from the sections, texts encrypted and images by file name, and writes it to
     * the draft table or the diary table. On save, new images move from the cache into the image
     * directory and are recorded as media.
     */
    private void writeDiary(List<Section> sections, boolean draft) {
        DatabaseManager database = DatabaseManager.getDatabase();
        // Checked before the loop, because the loop replaces the texts with their encrypted form.
        boolean empty = isDiaryEmpty(sections);
        StringBuilder plain = new StringBuilder();
        int images = 0;
        long size = 0;
        // Reset so that a diary whose images were all removed ends up with no preview.
        diary.setPreImg("");
        for (Section section : sections) {
            if (section instanceof TextSection) {
                TextSection text = (TextSection) section;
                // Plain text is collected before encryption, one line per block, for the summary
                // and search.
                plain.append(text.getText()).append("\n");
                // The section object itself now holds ciphertext, so the JSON built below stores
                // encrypted text.
                text.setText(CryptoUtils.encrypt(text.getText()));
                // 夜间模式的浅色字存回默认深色
                if (AppPrefs.getInstance().shouldUseDarkTheme() && "9b9b9b".equals(text.getColorHex())) {
                    text.setColorHex("333333");
                }
                continue;
            }
            ImageSection image = (ImageSection) section;
            // The name returned by getFileName replaces the stored one and is used for both the
            // cache path and the image directory path.
            String name = FileUtils.getFileName(image.getFileName());
            image.setFileName(name);
            // Drafts leave images in the cache. On save, a media row is added only when the copy
            // into the image directory succeeds.
            if (!draft && FileUtil.copyFile(cacheDir + name, FileUtils.getLocalImagePath(name))) {
                LocalMedia media = new LocalMedia();
                media.setUserGuid(user.getGuid());
                media.setType(1);
                media.setName(name);
                media.setDiaryId(diary.getDiaryId());
                media.setLocalDiaryId(diary.getLocalDiaryId());
                // Size in thousands of bytes, so 250000 bytes gives 250.
                media.setSize((int) (FileUtil.getFileSize(FileUtils.getLocalImagePath(name)) / 1000));
                database.insert(media);
            }
            // The first image becomes the preview.
            if (images++ == 0) {
                diary.setPreImg(name);
            }
            // Adds each image's size as read from the image directory path.
            size += FileUtil.getFileSize(FileUtils.getLocalImagePath(name));
        }
        // The first 70 characters of the plain text, newlines included, then encrypted; a
        // 100-character text keeps 70.
        diary.setSummary(CryptoUtils.encrypt(plain.length() > 70 ? plain.substring(0, 70) : plain.toString()));
        // contentQuery keeps the full plain text, unencrypted.
        diary.setContentQuery(plain.toString());
        diary.setContent(JsonUtils.newGson().toJson(sections));
        // Seconds are always 00; the other fields are zero-padded after the year.
        diary.setCreateDate(String.format("%d%02d%02d%02d%02d00", year, month, day, hour, minute));
        diary.setWeekday(DateUtils.getWeekday(year, month, day));
        diary.setMediaCount(images);
        diary.setMediaDiskSpace((int) (size / 1000));
        diary.setWriteDate(DateUtils.getCurrentDateTime());
        diary.setUpdateDate(DateUtils.getCurrentDateTime());
        // Cleared on every write, so the table never holds more than one row, and a save also
        // removes the draft.
        database.clearTable("draft");
        // A draft is inserted only when the editor is not empty. A save updates the diary row with
        // the same localDiaryId, or inserts a new row when there is none.
        if (draft) {
            if (!empty) {
                database.insertInto("draft", diary);
            }
        } else if (database.exists("diary", "localDiaryId=?", diary.getLocalDiaryId())) {
            database.updateObject(diary, "localDiaryId=?", diary.getLocalDiaryId());
        } else {
            database.insert(diary);
        }
    }
}
