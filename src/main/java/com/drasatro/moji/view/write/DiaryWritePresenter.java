/*
 * Drives the diary editor: on construction it loads the user's saved draft or creates a new diary,
 * fixes its date fields and counts the user's stored images in the background. It then feeds the
 * view the draft content or the default text style, plus any paper background. It also compresses
 * picked images and saves the editing state into the single-row "draft" table. On publish it
 * writes the diary and its media records into the database, clears the draft and logs usage
 * events. The mutable `diary`, the date fields, `dateText` and the `discarded` flag are shared
 * between these steps, so `buildDateString` must run before any save.
 */
package com.drasatro.moji.view.write;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.category.CategoryLoader;
import app.category.DiaryListQuery;
import app.support.JsonUtils;
import app.support.VipUtil;
import app.util.AppPrefs;
import app.util.CryptoUtils;
import app.util.DateUtils;
import app.util.DeviceUtils;
import app.util.DiaryUtils;
import app.util.EventLogger;
import app.util.FileUtil;
import app.util.FileUtils;

import com.drasatro.moji.app.MoJiApplication;
import com.drasatro.moji.fresh.FreshQueryBuilder;
import com.drasatro.moji.model.Category;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.model.ImageSection;
import com.drasatro.moji.model.LocalMedia;
import com.drasatro.moji.model.MediaType;
import com.drasatro.moji.model.Pager;
import com.drasatro.moji.model.Section;
import com.drasatro.moji.model.TextSection;
import com.drasatro.moji.model.User;
import com.drasatro.moji.widget.h5.DefaultStyle;
import com.drasatro.moji.widget.h5.JsonContent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.haibin.calendarview.Calendar;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;

import gallery.EditorCallback;
import gallery.EditorEvent;
import gallery.ImageCompressor;

import io.reactivex.android.schedulers.AndroidSchedulers;

import database.DatabaseManager;

import schedulers.RxSchedulers;

/**
 * 日记编辑页逻辑：草稿的创建与加载、图片的处理与插入、正文的解析以及日记的保存，
 * 结果通过 {@link EditorCallback} 交给界面。
 */
class DiaryWritePresenter implements EditorEvent {

  private final Category category;
  private final EditorCallback view;
  /**
   * Owner of the diary; its guid scopes every query and its membership status picks the image
   * quota.
   */
  User user;
  /**
   * Draft loaded from the "draft" table, or a fresh diary built in `initDiaryDate`; every save
   * writes into this same object.
   */
  Diary diary;
  /**
   * Set only by `buildDateString`; every save path strips its separators to build the create date,
   * so it must be set before saving.
   */
  private String dateText;
  int diaryYear, diaryMonth, diaryDay, diaryHour, diaryMinute;
  private int diarySecond;
  /**
   * Sum of `mediaCount` over all of the user's diaries whose isDelete is not 4, filled on an io
   * thread by `loadMediaCounts`.
   */
  int totalMediaCount;
  /**
   * Folder under the app files dir that holds compressed images before publishing;
   * `saveMediaItems` empties it afterwards.
   */
  private String cacheDir;
  private final Calendar calendar;
  /**
   * `hasDraft` chooses between loading draft content and applying the default style; `discarded`
   * makes later draft saves stop right after clearing the table.
   */
  private boolean hasDraft, discarded;
  //本月所写日记的图片总数
  private int monthMediaCount = 0;
  /**
   * Index handed back to the view with image results; `processImages` resets it to 0.
   */
  private int pendingIndex = 0;
  /**
   * Used as a set: key and value are both a text size, filled by `serializeSections` and logged
   * once per distinct size by `reportFontSizes`.
   */
  private Map<Integer, Integer> fontSizeCounts = new HashMap<>();

  //夜间模式下把正文默认文字颜色换成浅色
  private static String toNightColors(String content) {
    // Swaps only the exact JSON pair for the 333333 text color; `restoreColors` does the reverse
    // swap before a draft is stored.
    if (AppPrefs.getInstance().shouldUseDarkTheme()) {
      return content.replaceAll("\"C\":\"333333\"", "\"C\":\"9b9b9b\"");
    }
    return content;
  }

  DiaryWritePresenter(EditorCallback view, User user, Calendar calendar, Category category) {
    this.view = view;
    this.user = user;
    this.calendar = calendar;
    this.category = category;
    // The view is given the presenter before `start` loads anything, so callbacks fired during
    // loading can reach it.
    this.view.attachPresenter(this);
    start();
  }

  private void refreshMediaCount() {
    // Results arrive only through the `totalMediaCount` and `monthMediaCount` fields; the
    // subscriber ignores the emitted value.
    Observable.<Integer>create(this::loadMediaCounts)
            .subscribeOn(RxSchedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<Integer>() {
              @Override
              public void onSubscribe(Disposable d) {

              }

              @Override
              public void onNext(Integer value) {
              }

              @Override
              public void onError(Throwable e) {
              }

              @Override
              public void onComplete() {

              }
            });
  }

  private String getDateRelation() {
    java.util.Calendar now = java.util.Calendar.getInstance();
    // Calendar.MONTH counts from 0, hence the +1; year plus two-digit month and day give strings
    // that sort in date order for four-digit years.
    String nowString = now.get(java.util.Calendar.YEAR)
            + padTwo(now.get(java.util.Calendar.MONTH) + 1)
            + padTwo(now.get(java.util.Calendar.DAY_OF_MONTH));
    String diaryString = diaryYear + padTwo(diaryMonth) + padTwo(diaryDay);
    // Positive means the diary date is before today ("过去"), negative means after it ("未来"), and
    // zero means the same day.
    int relation = nowString.compareTo(diaryString);
    if (relation == 0) {
      return "现在";
    } else return relation > 0 ? "过去" : "未来";
  }

  public static Category findCategory(Diary existingDiary) {
    // Returns null when there is no diary or it has no category id; otherwise it looks up the one
    // category matching both user guid and id.
    if (existingDiary != null
            && !TextUtils.isEmpty(existingDiary.getCategoryId())) {
      FreshQueryBuilder<Category> categoryHelper = new CategoryLoader();
      categoryHelper.setCondition(String.format("userGuid='%s' and id='%s'",
              existingDiary.getUserGuid(), existingDiary.getCategoryId()));
      return DatabaseManager.getDatabase().queryUnique(categoryHelper);
    } else {
      return null;
    }
  }

  private Diary loadDraft(User user) {
    FreshQueryBuilder<Diary> diaryHelper = new DiaryListQuery(false);
    diaryHelper.setCondition(String.format("userGuid='%s'", user.getGuid()));
    Diary last = null;
    try {
      // Any failure is printed and shown as a long toast, and the method then returns null, so the
      // caller treats it as having no draft.
      last = DatabaseManager.getDatabase().queryWith("draft", diaryHelper);
    } catch (Exception exception) {
      exception.printStackTrace();
      Toast.makeText(MoJiApplication.getInstance(), exception.getMessage(), Toast.LENGTH_LONG).show();
    }

    hasDraft = last != null;
    return last;
  }

  private ArrayList<Section> parseDraftSections(Diary diary) {
    String imagePath = String.format("%s/image_add_cache/",
            MoJiApplication.getInstance().getFilesDir().getPath());
    File imageDir = new File(imagePath);
    if (!imageDir.exists()) {
      imageDir.mkdirs();
    }

    // Writes the night-mode colors back into the diary itself, so the content stays changed after
    // parsing.
    diary.setContent(toNightColors(diary.getContent()));
    ArrayList<Section> sections = null;
    try {
      sections = JsonUtils.sectionAdapter.fromJson(diary.getContent(),
              new TypeToken<List<Section>>() {
              }.getType());
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Each section that is not a TextSection is cast to ImageSection, so the JSON may hold only
    // these two kinds.
    if (sections != null && !sections.isEmpty()) {
      for (Section section : sections) {
        if (section instanceof TextSection) {
          TextSection sectionItem = (TextSection) section;
          sectionItem.setText(CryptoUtils.decrypt(sectionItem.getText()));
          // Only one leading and one trailing newline are removed, for example "\n\nabc\n" becomes
          // "\nabc".
          if (sectionItem.getText().startsWith("\n")) {
            sectionItem.setText(sectionItem.getText().substring(1));
          }
          if (sectionItem.getText().endsWith("\n")) {
            sectionItem.setText(sectionItem.getText().substring(0, sectionItem.getText().length() - 1));
          }
        } else {
          ImageSection image = (ImageSection) section;
          // Keeps only the base name and copies it into filePath, so both fields hold the same
          // short name.
          image.setFileName(FileUtils.getBaseName(image.getFileName()));
          image.setFilePath(image.getFileName());
        }
      }

      return sections;
    }

    return null;
  }

  //解析正文段落，图片文件名补全为缓存目录路径
  static ArrayList<Section> parseSectionsForEdit(Diary diary,User user) {
    String imagePath = String.format("%s/image_add_cache/",
            MoJiApplication.getInstance().getFilesDir().getPath());

    File imageDir = new File(imagePath);
    if (!imageDir.exists()) {
      imageDir.mkdirs();
    }

    diary.setContent(toNightColors(diary.getContent()));

    ArrayList<Section> sections = null;
    try {
      sections = JsonUtils.sectionAdapter
              .fromJson(diary.getContent(), new TypeToken<List<Section>>() {
              }.getType());
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (sections == null || sections.size() == 0) {
      return null;
    }
    ArrayList<Section> newSections = new ArrayList<>();
    for (Section section : sections) {
      if (section instanceof TextSection) {
        TextSection sectionItem = (TextSection) section;
        sectionItem.setText(CryptoUtils.decrypt(sectionItem.getText()));
        newSections.add(sectionItem);
      } else {
        ImageSection image = (ImageSection) section;
        image.setFileName(imagePath + image.getFileName());
        newSections.add(image);
      }
    }
    return newSections;
  }

  private static int countMediaItems(String mediaList) {
    if (TextUtils.isEmpty(mediaList)) {
      return 0;
    } else {
      // Counts comma-separated names; String.split drops trailing empty items, so "a.jpg,b.jpg,"
      // counts 2.
      String[] media = mediaList.split(",");
      return media.length;
    }
  }

  private static int sumMediaSize(String mediaList) {
    if (TextUtils.isEmpty(mediaList)) {
      return 0;
    } else {
      String[] media = mediaList.split(",");
      if (media.length == 0) return 0;
      long size = 0;
      for (String name : media) {
        size = size + FileUtil.sizeOf(FileUtils.resolvePath(name));
      }
      // The cast applies to the summed long before the division, so a sum of 2,500,000 gives 2500.
      return (int) size / 1000;
    }
  }

  private static String firstMediaName(String mediaList) {
    if (TextUtils.isEmpty(mediaList)) {
      return "";
    } else {
      String[] media = mediaList.split(",");
      if (media.length == 0) return "";
      return media[0];
    }
  }

  private String padTwo(int value) {
    // Pads to two digits: 5 gives "05", while 12 stays "12".
    return value >= 10 ? String.valueOf(value) : "0" + value;
  }

  @Override
  public void start() {
    // Creates the image cache folder so later compression and copying have a target.
    cacheDir = String.format("%s/image_add_cache/", MoJiApplication.getInstance().getFilesDir().getPath());
    File imageDir = new File(cacheDir);
    if (!imageDir.exists()) imageDir.mkdirs();

    // The draft must be loaded first, since `initDiaryDate` branches on whether `diary` is null.
    diary = loadDraft(user);
    initDiaryDate();
    refreshMediaCount();
  }

  /**
   * Encrypts each text section in place, so the list holds ciphertext afterwards, and records
   * every text size used before serializing with Gson.
   */
  private String serializeSections(List<Section> sections) {
    fontSizeCounts.clear();
    for (Section section : sections) {
      if (section instanceof TextSection) {
        TextSection sectionItem = (TextSection) section;
        sectionItem.setText(CryptoUtils.encrypt(sectionItem.getText()));
        fontSizeCounts.put(sectionItem.getTextSize(), sectionItem.getTextSize());
      }
    }
    return JsonUtils.newGson().toJson(sections);
  }

  private static String buildSummary(List<Section> sections) {
    StringBuilder summary = new StringBuilder();
    for (Section section : sections) {
      if (section instanceof TextSection) {
        String text = ((TextSection) section).getText();
        if (TextUtils.isEmpty(text)) text = "";
        summary.append(text);
        // Stops once the text passes 70 characters and keeps the first 70; for texts of 50 and 30
        // characters the sum is 80, so 70 are kept and encrypted.
        if (summary.length() > 70) {
          return CryptoUtils.encrypt(summary.substring(0, 70));
        }
      }
    }
    return CryptoUtils.encrypt(summary.toString());
  }

  /**
   * Buckets a character count for logging: "150" gives "141-400", while a value that fails to
   * parse counts as 0 and gives "0-10".
   */
  private String wordCountRange(String count) {
    int wordCount;
    try {
      wordCount = Integer.parseInt(count);
    } catch (Exception e) {
      e.printStackTrace();
      wordCount = 0;
    }
    if (wordCount <= 10) return "0-10";
    if (wordCount <= 140) return "11-140";
    if (wordCount <= 400) return "141-400";
    if (wordCount <= 800) return "401-800";
    if (wordCount <= 2000) return "801-2000";
    return "2000以上";
  }

  private void initDiaryDate() {
    if (diary == null) {
      diary = new Diary();
      // A random UUID without hyphens gives a 32-character id, reused as the local id.
      diary.setDiaryId(UUID.randomUUID().toString().replaceAll("-", ""));
      diary.setLocalDiaryId(diary.getDiaryId());
      // The day comes from the calendar the editor was opened with, or from today; the time of day
      // is always the current one.
      if (calendar != null) {
        diaryYear = calendar.getYear();
        diaryMonth = calendar.getMonth();
        diaryDay = calendar.getDay();
      } else {
        diaryYear = DateUtils.getCurrentYear();
        diaryMonth = DateUtils.getCurrentMonth();
        diaryDay = DateUtils.getCurrentDay();
      }
      diaryHour = DateUtils.getCurrentHour();
      diaryMinute = DateUtils.getCurrentMinute();
      diarySecond = DateUtils.getCurrentSecond();
      diary.setUserGuid(user.getGuid());
      diary.setStatus(1);
      diary.setMediaCount(0);
      diary.setMediaDiskSpace(0);
      if (category != null) {
        diary.setCategoryId(category.getId());
      }
    } else {
      // A draft restores every date part from its stored create date; Integer.parseInt throws if
      // any part is not numeric.
      diaryYear = Integer.parseInt(DateUtils.getYear(diary.getCreateDate()));
      diaryMonth = Integer.parseInt(DateUtils.getMonth(diary.getCreateDate()));
      diaryDay = Integer.parseInt(DateUtils.getDay(diary.getCreateDate()));
      diaryHour = Integer.parseInt(DateUtils.getHour(diary.getCreateDate()));
      diaryMinute = Integer.parseInt(DateUtils.getMinute(diary.getCreateDate()));
      diarySecond = Integer.parseInt(DateUtils.getSeconds(diary.getCreateDate()));
    }
  }

  private void saveMediaItems(String mediaList) {
    if (TextUtils.isEmpty(mediaList)) return;
    String[] media = mediaList.split(",");
    if (media.length == 0) return;

    String mediaPath = String.format("%s/image_cache/",
            MoJiApplication.getInstance().getFilesDir().getPath());
    List<MediaType> mediaTypes = new ArrayList<>();
    // For each name, the cached file is copied to image_cache and sized, recorded only if the
    // cache copy exists, then deleted from the cache.
    for (String name : media) {
      LocalMedia localMedia = new LocalMedia();
      localMedia.setIsDetect(1);
      localMedia.setUserGuid(user.getGuid());
      localMedia.setType(1);
      localMedia.setName(name);
      localMedia.setDiaryId(diary.getDiaryId());
      localMedia.setUploadType(0);
      localMedia.setLocalDiaryId(diary.getLocalDiaryId());
      FileUtil.copy(cacheDir + name, mediaPath + localMedia.getName());
      // The size is read before the cache file is deleted below; the cast applies before dividing
      // by 1000.
      localMedia.setSize((int) FileUtil.sizeOf(FileUtils.resolvePath(name)) / 1000);
      if (FileUtil.exists(cacheDir + name)) {
        DatabaseManager.getDatabase().insert(localMedia);
      }
      FileUtil.delete(cacheDir + name);

      MediaType mediaItem = new MediaType();
      mediaItem.setSize(localMedia.getSize());
      mediaItem.setFilename(localMedia.getName());
      if (!TextUtils.isEmpty(mediaItem.getFilename())) {
        // The local id is the text before the first dot, so "abc.jpg" gives "abc".
        mediaItem.setLocalId(mediaItem.getFilename().split("\\.")[0]);
      }
      mediaItem.setType(1);
      mediaTypes.add(mediaItem);
    }

    // Removes the whole cache folder, including images picked but not listed in `mediaList`.
    FileUtil.deleteDir(cacheDir);
    diary.setMediaListJson(new Gson().toJson(mediaTypes));
  }

  /**
   * Never emits, so the `doNothing` subscriber in `discardDraft` is never called.
   */
  private static void deleteDraft(ObservableEmitter<String> emitter) {
    DatabaseManager.getDatabase().clearTable("draft");
  }

  private void loadMediaCounts(ObservableEmitter<Integer> emitter) {
    // Only the day, hour and minute are reset, to the first day of the current month at 00:00,
    // which sets the lower bound for this month's count.
    java.util.Calendar first = java.util.Calendar.getInstance();
    first.set(java.util.Calendar.DAY_OF_MONTH, 1);
    first.set(java.util.Calendar.HOUR_OF_DAY, 0);
    first.set(java.util.Calendar.MINUTE, 0);
    String monthStart = DateUtils.formatDateTime(first.getTimeInMillis());
    totalMediaCount = (int) DatabaseManager.getDatabase()
            .sumOf(Diary.class, "mediaCount", String.format("userGuid='%s' and isDelete!='%s'", user.getGuid(), 4));
    monthMediaCount = (int) DatabaseManager.getDatabase()
            .sumOf(Diary.class, "mediaCount",
                    String.format("userGuid='%s' and writeDate>'%s' and isDelete!='%s'",
                            user.getGuid(), monthStart, 4));
    // Emits one value and never completes; the subscriber ignores it and reads the fields instead.
    emitter.onNext(1);
  }

  private void applyDefaultStyle() {
    DefaultStyle defaultStyle = new DefaultStyle();
    defaultStyle.setAlign(AppPrefs.getInstance().getEditDefaultAlign());
    // Boolean preferences become 1 or 0 flags for the view's style object.
    defaultStyle.setBold(AppPrefs.getInstance().isEditDefaultBold() ? 1 : 0);
    defaultStyle.setItalic(AppPrefs.getInstance().isEditDefaultItalic() ? 1 : 0);
    defaultStyle.setStrike(AppPrefs.getInstance().isEditDefaultDel() ? 1 : 0);
    defaultStyle.setUnderline(AppPrefs.getInstance().isEditDefaultUnderline() ? 1 : 0);
    defaultStyle.setIndent(AppPrefs.getInstance().isEditDefaultIndent() ? 1 : 0);
    defaultStyle.setTextSize(AppPrefs.getInstance().getEditDefaultTextSize());
    defaultStyle.setTextColor(AppPrefs.getInstance().getEditDefaultTextColor());
    view.onDefaultStyleLoaded(defaultStyle);
  }

  private void loadDraftContent(ObservableEmitter<JsonContent> emitter) {
    JsonContent jsonContent = new JsonContent();
    if (DiaryUtils.isJsonContent(diary.getContent())) {
      List<Section> sections = parseDraftSections(diary);
      // A JSON draft with no sections gets the default style after a 10 ms delay, and nothing is
      // emitted to the view.
      if (sections == null || sections.isEmpty()) {
        DeviceUtils.postDelayedBackground(new Runnable() {
          @Override
          public void run() {
            Log.e("initDefaultStyle3", "initDefaultStyle3");
            applyDefaultStyle();
          }
        }, 10L);
        return;
      }
      Log.e("initDefaultStyle1", "initDefaultStyle1");
      // Serialized again with plain Gson after parsing, so the view gets decrypted, trimmed text
      // and short image names.
      jsonContent.setContent(new Gson().toJson(sections));
      jsonContent.setJson(true);
    } else {
      Log.e("initDefaultStyle2", "initDefaultStyle2");
      // Non-JSON content is passed through unparsed and flagged so the view handles it as plain
      // content.
      jsonContent.setContent(diary.getContent());
      jsonContent.setJson(false);
    }
    jsonContent.setImagePath(cacheDir);
    jsonContent.setNightTheme(AppPrefs.getInstance().shouldUseDarkTheme());
    jsonContent.setCreateDate(diary.getCreateDate());
    emitter.onNext(jsonContent);
  }

  public void loadBackground() {
    // A background id of 0 means no paper; otherwise the first matching Pager row, if any, goes to
    // the view.
    if (diary != null && diary.getBackgroundId() != 0) {
      List<Pager> backgrounds = DatabaseManager.getDatabase()
              .findWhere(Pager.class, String.format("id=%s", diary.getBackgroundId()));
      if (backgrounds != null && backgrounds.size() != 0) {
        Pager background = backgrounds.get(0);
        view.onPagerLoaded(background);
      }
    }
  }

  private void processImages(String[] paths, ObservableEmitter<String[]> emitter) {
    pendingIndex = 0;
    String[] prepared = ImageCompressor.compressImages(user, cacheDir, paths);
    // An empty or null compression result becomes an error, so the view gets `onImagesFailed`.
    if (prepared == null || prepared.length == 0) {
      emitter.onError(new Throwable());
      return;
    }
    List<String> urls = new ArrayList<>();
    for (String path : prepared) {
      urls.add(path);
    }
    String[] compressed = ImageCompressor.toArray(urls);
    if (compressed == null || compressed.length == 0) {
      emitter.onError(new Throwable());
      return;
    }
    emitter.onNext(compressed);
  }

  public void addImages(String[] paths) {
    Observable.<String[]>create(emitter -> processImages(paths, emitter))
            .subscribeOn(RxSchedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<String[]>() {

              @Override
              public void onSubscribe(Disposable d) {
              }

              @Override
              public void onNext(String[] value) {
                if (value == null || value.length == 0) {
                  view.onImagesFailed(pendingIndex);
                } else if (value.length == 1) {
                  view.onImageAdded(value[0], pendingIndex);
                } else {
                  view.onImagesAdded(value);
                }
              }

              @Override
              public void onError(Throwable e) {
                view.onImagesFailed(pendingIndex);
              }

              @Override
              public void onComplete() {
              }
            });
  }

  public boolean canAddMedia(int incoming) {
    // Returns true when this month's image count is already at 300 or would reach 300 with
    // `incoming`, e.g. 295 + 5. Otherwise it refreshes the counts and returns false.
    if (monthMediaCount >= 300) {
      return true;
    }
    if (monthMediaCount + incoming >= 300) {
      return true;
    }
    refreshMediaCount();
    return false;
  }

  public int remainingMediaQuota(int current) {
    // Non-members get up to 2 per diary, capped by a total of 20: total 18, current 0 gives
    // available 2 and |20 − 18 − 2| = 0.
    if (!isMember()) {
      int available = current >= 2 ? 0 : 2 - current;
      if (totalMediaCount + available >= 20) {
        return Math.abs(20 - totalMediaCount - available);
      }
      return available;
    }
    // Members get 20 per diary until this month's count passes 280, then what is left of 300:
    // month 290, current 3 gives 7.
    if (monthMediaCount <= 280) {
      return 20 - current;
    }
    return 300 - monthMediaCount - current;
  }

  //有草稿时加载草稿正文，否则只应用默认样式
  public void loadContent() {
    // With no draft, the default style is applied at once on the caller's thread; otherwise
    // parsing runs on a new thread and the result goes to the view on the main thread.
    if (!hasDraft) {
      Log.e("initDefaultStyle", "initDefaultStyle");
      applyDefaultStyle();
      return;
    }
    Observable.<JsonContent>create(this::loadDraftContent)
            .subscribeOn(RxSchedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<JsonContent>() {

              @Override
              public void onSubscribe(Disposable d) {
              }

              @Override
              public void onNext(JsonContent value) {
                view.onJsonContentLoaded(value);
              }

              @Override
              public void onError(Throwable e) {
              }

              @Override
              public void onComplete() {
              }
            });
  }

  public void saveDraftWithText(String content, String query, String extra) {
    // The arguments are swapped in order: `query` becomes the summary and `content` the stored
    // content; `extra` is not passed on.
    Observable.<String>create(emitter -> saveDraft(query, content, emitter))
            .subscribeOn(RxSchedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<String>() {

              @Override
              public void onSubscribe(Disposable d) {
              }

              @Override
              public void onNext(String value) {
              }

              @Override
              public void onError(Throwable e) {
              }

              @Override
              public void onComplete() {
              }
            });
  }

  private void saveDraft(String query, String content, ObservableEmitter<String> emitter) {
    // The table is cleared before the `discarded` check, so after a discard or publish a late
    // draft save leaves the table empty.
    DatabaseManager.getDatabase().clearTable("draft");
    if (discarded) return;
    diary.setLocalDiaryId(diary.getDiaryId());
    diary.setSummary(query);
    // A dateText like "yyyy/MM/dd HH:mm" becomes yyyyMMddHHmm with the two-digit second added,
    // e.g. 09:05 and second 7 end in "090507".
    diary.setCreateDate(dateText.replace("/", "").replace(" ", "").replace(":", "") + padTwo(diarySecond));
    diary.setWeekday(DateUtils.getWeekday(diaryYear, diaryMonth, diaryDay));
    diary.setContent(content);
    diary.setWriteDate(DateUtils.getCurrentDateTime());
    DatabaseManager.getDatabase().insertInto("draft", diary);
  }

  public void saveDraftJson(String json, String query) {
    Observable.<String>create(emitter -> parseAndSaveDraft(json, emitter))
            .subscribeOn(RxSchedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<String>() {

              @Override
              public void onSubscribe(Disposable d) {
              }

              @Override
              public void onNext(String value) {
              }

              @Override
              public void onError(Throwable e) {
              }

              @Override
              public void onComplete() {
              }
            });
  }

  private void parseAndSaveDraft(String json, ObservableEmitter<String> emitter) {
    ArrayList<Section> sections = JsonUtils.sectionAdapter.fromJson(json,
            new TypeToken<List<Section>>() {
            }.getType());
    // If parsing returns null, nothing is cleared and the older draft stays.
    if (sections == null) {
      return;
    }
    DatabaseManager.getDatabase().clearTable("draft");
    if (discarded) return;
    // The summary must be built before `serializeSections`, which encrypts the section text in
    // place; the other order would summarize ciphertext.
    diary.setSummary(buildSummary(sections));
    diary.setCreateDate(dateText.replace("/", "").replace(" ", "").replace(":", "") + padTwo(diarySecond));
    diary.setWeekday(DateUtils.getWeekday(diaryYear, diaryMonth, diaryDay));
    // Colors are set back to the day-mode value after encryption and serialization, so stored
    // drafts hold the same color in both themes.
    diary.setContent(restoreColors(serializeSections(sections)));
    diary.setWriteDate(DateUtils.getCurrentDateTime());
    DatabaseManager.getDatabase().insertInto("draft", diary);
  }

  private void saveDiary(String query, String plainText, String content, String mediaList,
                         ObservableEmitter<String> emitter) {
    diary.setLocalDiaryId(diary.getDiaryId());
    diary.setStatus(1);
    diary.setSummary(query);
    diary.setCreateDate(dateText.replace("/", "").replace(" ", "").replace(":", "") + padTwo(diarySecond));
    diary.setWeekday(DateUtils.getWeekday(diaryYear, diaryMonth, diaryDay));
    diary.setContentQuery(plainText);
    diary.setContent(content);
    diary.setUpdateDate(DateUtils.getCurrentDateTime());
    diary.setWriteDate(DateUtils.getCurrentDateTime());
    // With media, the count and preview name come from the list before `saveMediaItems` moves the
    // files and sets the media JSON.
    if (TextUtils.isEmpty(mediaList)) {
      diary.setMediaCount(0);
      diary.setPreImg("");
      diary.setMediaDiskSpace(0);
    } else {
      diary.setMediaCount(countMediaItems(mediaList));
      diary.setPreImg(firstMediaName(mediaList));
      saveMediaItems(mediaList);
      diary.setMediaDiskSpace(sumMediaSize(mediaList));
    }
    // Updates the row with the same local id if one exists, else inserts, so publishing an edited
    // draft does not add a second diary.
    if (DatabaseManager.getDatabase()
            .rowExists("diary", String.format("localDiaryId='%s'", diary.getLocalDiaryId()))) {
      DatabaseManager.getDatabase().updateObject(diary, "localDiaryId=?", diary.getLocalDiaryId());
    } else {
      DatabaseManager.getDatabase().insert(diary);
    }
    DatabaseManager.getDatabase().clearTable("draft");
    // Sends the result to the main thread, where the view is asked to exit, while the event
    // logging below goes on in the background.
    emitter.onNext("");
    EventLogger.logEvent(MoJiApplication.getInstance(), "create_diary", isMember() ? "会员" : "非会员");
    EventLogger.logEvent(MoJiApplication.getInstance(), "create_diary_class",
            TextUtils.isEmpty(diary.getCategoryId()) ? "无" : "有");
    EventLogger.logEvent(MoJiApplication.getInstance(), "create_diary_paper",
            diary.getBackgroundId() != 0 ? String.valueOf(diary.getBackgroundId()) : "无");
    EventLogger.logEvent(MoJiApplication.getInstance(), "create_diary_photo",
            String.valueOf(diary.getMediaCount()));
    EventLogger.logEvent(MoJiApplication.getInstance(), "create_diary_date", getDateRelation());
    // The word bucket uses the plain text's character count.
    EventLogger.logEvent(MoJiApplication.getInstance(), "create_diary_word", wordCountRange(String.valueOf(plainText.length())));
    // Sizes come from the last `serializeSections` run, which happens only in `parseAndSaveDraft`.
    reportFontSizes();
    AppPrefs.getInstance().incrementNewDiaryCount();
  }

  private void reportFontSizes() {
    if (fontSizeCounts.size() <= 0) return;
    for (Integer fontSize : fontSizeCounts.keySet()) {
      EventLogger.logEvent(MoJiApplication.getInstance(), "create_diary_font", String.valueOf(fontSize));
    }
  }

  //夜间模式下保存前把文字颜色换回默认深色
  private String restoreColors(String content) {
    if (AppPrefs.getInstance().shouldUseDarkTheme()) {
      return content.replaceAll("\"C\":\"9b9b9b\"", "\"C\":\"333333\"");
    }
    return content;
  }

  public void publishDiary(String json, String query, String plainText, String mediaList) {
    // Setting `discarded` first blocks a second publish and stops draft saves from rewriting the
    // draft while the diary is saved.
    if (discarded) return;
    discarded = true;
    Observable.<String>create(emitter ->
            saveDiary(query, plainText, json, mediaList, emitter))
            .subscribeOn(RxSchedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<String>() {

              @Override
              public void onSubscribe(Disposable d) {
              }

              @Override
              public void onNext(String value) {
                view.onExitRequested();
              }

              @Override
              public void onError(Throwable e) {
                // Exceptions thrown in `saveDiary` reach onError through Observable.create;
                // resetting the flag lets the user publish again.
                discarded = false;
              }

              @Override
              public void onComplete() {
              }
            });
  }

  public void discardDraft() {
    // Set before the delete, so draft saves that are still pending only clear the table.
    discarded = true;
    Observable.<String>create(DiaryWritePresenter::deleteDraft)
            .subscribeOn(RxSchedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DiaryWritePresenter::doNothing);
  }

  private static void doNothing(String value) {
  }

  public boolean isDiscarded() {
    return discarded;
  }

  boolean isMember() {
    return VipUtil.isVipActive(user);
  }

  String buildDateString() {
    // Builds "yyyy/MM/dd HH:mm" from the date fields, e.g. month 3, day 7, 9:05 gives "/03/07
    // 09:05"; the save methods depend on this exact form.
    dateText = diaryYear + "/" + padTwo(diaryMonth) + "/" + padTwo(diaryDay)
            + " " + padTwo(diaryHour) + ":" + padTwo(diaryMinute);
    return dateText;
  }
}
