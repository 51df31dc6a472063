/*
 * Loads one diary from the database on a worker thread, turns its stored content into a
 * JsonContent payload for the view, and writes edited HTML back to the diary row. loadAndShow and
 * refresh drive reading: loadDiaryContent re-queries the diary by local or server id, decrypts
 * text sections, resolves image paths, emits the payload, then downloads images and has the view
 * told through onImagesCached. start must run before any load, because it creates the sections
 * list that loadDiaryContent clears. The diary field is replaced by each fresh query and is shared
 * by loading, saving and the background lookup.
 */
package com.drasatro.moji.view.detail3;

import app.contract.ContentView;
import mvp.base.BasePresenter2;

import android.text.TextUtils;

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

import io.reactivex.disposables.Disposable;

import app.support.UserCache;
import app.support.JsonUtils;
import app.support.VipUtil;

import app.category.DiaryListQuery;

import database.DatabaseManager;

import app.util.AppPrefs;
import app.util.CryptoUtils;
import app.util.DateUtils;
import app.util.DeviceUtils;
import app.util.DiaryUtils;
import app.util.FileUtil;
import app.util.FileUtils;
import app.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

class DiaryContentPresenter implements BasePresenter2 {

  /**
   * Captures the src attribute value of each img tag; loadImagesAndRefresh uses it only for
   * diaries whose content is not JSON.
   */
  private static final Pattern imgSrcPattern =
    Pattern.compile("<img[^>]+src=\"([^\"]+)\"[^>]*>");
  private static final Pattern fileKeyPattern = Pattern.compile("\"F\":\"([^\"]+)\"");
  private final ContentView view;
  /**
   * Read once from UserCache at construction; its guid scopes every diary query and its image
   * domain prefixes remote image paths.
   */
  final User user;
  Diary diary;
  /**
   * Null until start runs; afterwards holds the decrypted sections of the current JSON diary,
   * cleared and refilled on each load.
   */
  ArrayList<Section> sections;
  /**
   * One instance reused across loads: each load overwrites its fields before emitting, and
   * loadAndShow's onNext shows this field rather than the emitted value.
   */
  JsonContent content = new JsonContent();

  /**
   * Registers with the view, then stores the status bar height converted from pixels to dp so the
   * rendered content can offset for it.
   */
  DiaryContentPresenter(ContentView view, Diary diary) {
    this.view = view;
    this.diary = diary;
    this.user = UserCache.getUser();
    view.setPresenter(this);
    content.setStatusHeight((int) DeviceUtils.px2dp(MoJiApplication.getInstance(),
      DeviceUtils.getStatusBarHeight(MoJiApplication.getInstance())));
  }

  /**
   * Runs on the thread that cacheImages creates; downloads each image section in list order and
   * skips text sections, then emits once so the subscriber calls onImagesCached a single time
   * after all downloads.
   */
  private static void cacheAllImages(List list, User user, Diary diary, ObservableEmitter emitter) {
    for (Section section : (List<Section>) list) {
      if (section instanceof ImageSection) {
        FileUtils.downloadSectionImage(user, diary, (ImageSection) section);
      }
    }

    emitter.onNext("");
  }

  /**
   * Runs on the new thread from loadAndShow. Local diaries are looked up by localDiaryId and
   * others by diaryId, both scoped to the user's guid, and the row found replaces the diary field.
   */
  private void loadDiaryContent(ObservableEmitter emitter) {
    FreshQueryBuilder<Diary> freshQueryBuilder = new DiaryListQuery(false);
    freshQueryBuilder.setCondition(diary.isLocalDiary() ? String
      .format("userGuid='%s' and localDiaryId='%s'",
        user.getGuid(), diary.getLocalDiaryId())
      : String.format("userGuid='%s' and diaryId='%s'", user.getGuid(),
        diary.getDiaryId()));
    diary = DatabaseManager.getInstance().queryOne(freshQueryBuilder);

    if (DiaryUtils.isJsonContent(diary.getContent())) {
      // JSON branch: the stored string is parsed into typed sections through the shared section
      // adapter.
      ArrayList<Section> sectionArrayList = (ArrayList<Section>) JsonUtils.sectionAdapter.fromJson(diary.getContent(),
          new TypeToken<List<Section>>() {
          }.getType());
      sections.clear();
      for (Section section : sectionArrayList) {
        if (section instanceof TextSection) {
          TextSection textSection = (TextSection) section;
          // Stored text is encrypted, so it is decrypted in place before it is serialized for
          // display.
          textSection.setText(CryptoUtils.decrypt(textSection.getText()));
          sections.add(textSection);
        } else {
          ImageSection imageSection = (ImageSection) section;
          String path = FileUtils.getLocalImagePath(imageSection.getFileName());
          imageSection.setFilePath(FileUtils.getImageUrl(imageSection.getFileName()));
          // An image with a file name gets the user's image domain plus that name; an empty name
          // falls back to the local image path.
          if (TextUtils.isEmpty(imageSection.getFileName())) {
            imageSection.setFilePath(path);
          } else {
            imageSection.setFilePath(user.getImgDomain() + imageSection.getFileName());
          }
          sections.add(imageSection);
        }
      }
      // Diaries without a user guid drop two sections and renumber the following headings when
      // all of them exist
      if (TextUtils.isEmpty(this.diary.getUserGuid()) && sections.size() > 23) {
        // Both calls remove index 17 because the first shifts later sections down, so the sections
        // originally at 17 and 18 go. Indexes 18 to 21 then hold the sections that were at 20 to
        // 23, which is why more than 23 sections are required.
        sections.remove(17);
        sections.remove(17);
        fixTextSection((TextSection) sections.get(18));
        fixTextSection((TextSection) sections.get(19));
        fixTextSection((TextSection) sections.get(20));
        fixTextSection((TextSection) sections.get(21));
      }
      // Sections are serialized with a plain Gson into the payload and the payload is marked as
      // JSON.
      content.setContent(new Gson().toJson(sections));
      content.setJson(true);
      content.setImagePath(FileUtils.getImageDir());
      content.setNightTheme(AppPrefs.getInstance().shouldUseDarkTheme());
      content.setCreateDate(diary.getCreateDate());
      // The payload is emitted before images are fetched, so text shows at once; cacheImages then
      // runs its own stream that calls onImagesCached later.
      emitter.onNext(content);
      cacheImages(user, diary, sections);
    } else {
      // Non-JSON content is passed through unchanged as HTML. Its images are downloaded on this
      // same worker thread after the payload is emitted.
      content.setContent(diary.getContent());
      content.setJson(false);
      content.setImagePath(FileUtils.getImageDir());
      content.setNightTheme(AppPrefs.getInstance().shouldUseDarkTheme());
      content.setCreateDate(diary.getCreateDate());
      emitter.onNext(content);
      loadImagesAndRefresh();
    }
  }

  /**
   * Runs on an io thread. The row is re-read first so the server diaryId and sync timestamp are
   * copied onto the in-memory diary before the write.
   */
  private void saveContent(String html, ObservableEmitter emitter) {
    String where =
      !diary.isLocalDiary() ? String.format("userGuid='%s' and diaryId='%s'",
        user.getGuid(), diary.getDiaryId()) : String.format(
        "userGuid='%s' and localDiaryId='%s'", user.getGuid(), diary.getLocalDiaryId());
    Diary newDiary = DatabaseManager.getInstance().findOne(Diary.class, where);
    diary.setDiaryId(newDiary.getDiaryId());
    diary.setSyncTimestamp(newDiary.getSyncTimestamp());
    // Status becomes 1 when the stored row is local and 2 otherwise, and is then forced to 2
    // whenever the in-memory diary is not local.
    if (newDiary.isLocalDiary()) diary.setStatus(1);
    else diary.setStatus(2);
    if (!diary.isLocalDiary()) diary.setStatus(2);
    diary.setUpdateDate(DateUtils.getCurrentDateTime());
    diary.setContent(html);
    // Only these three columns are written; keys and values are parallel arrays matched by index.
    String[] keys = new String[] { "content", "status", "updateDate" };
    String[] values = new String[] {
      diary.getContent(), String.valueOf(diary.getStatus()), diary.getUpdateDate()
    };
    // Local diaries are updated by localDiaryId and others by diaryId; this where clause has no
    // user guid, unlike the lookup above.
    if (diary.isLocalDiary()) {
      DatabaseManager.getInstance()
                .update("diary", keys, values,
                  String.format("localDiaryId='%s'", diary.getLocalDiaryId()));
    } else {
      DatabaseManager.getInstance()
                .update("diary", keys, values,
                  String.format("diaryId='%s'", diary.getDiaryId()));
    }
    // The empty emission only marks success; the subscriber ignores it, and any exception thrown
    // above reaches onError, which shows a toast.
    emitter.onNext("");
  }

  /**
   * Each captured src is reduced to a file name and downloaded one after another on the calling
   * thread; onImagesCached is posted through DeviceUtils.post only after every download has
   * returned.
   */
  private void loadImagesAndRefresh() {
    final Matcher imgMatcher = imgSrcPattern.matcher(diary.getContent());
    while (imgMatcher.find()) {
      FileUtils.downloadImage(user, diary, FileUtils.getFileNameFromUrl(imgMatcher.group(1)));
    }
    DeviceUtils.post(new Runnable() {
      @Override public void run() {
        view.onImagesCached();
      }
    });
  }

  /**
   * A null or empty list returns without emitting, so the view gets no onImagesCached. Downloads
   * run on a new thread and the notification arrives on the main thread.
   */
  private void cacheImages(User user, Diary diary, List<Section> sectionList) {
    if (sectionList == null || sectionList.size() == 0) {
      return;
    }
    Observable.<String>create(emitter -> cacheAllImages(sectionList, user, diary, emitter))
      .subscribeOn(Schedulers.newThread())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<String>() {
        @Override public void onSubscribe(Disposable d) {

        }

        @Override public void onNext(String s) {
          view.onImagesCached();
        }

        @Override public void onError(Throwable e) {

        }

        @Override public void onComplete() {

        }
      });
  }

  /**
   * Renumbers headings after two sections were removed: a section containing one of four keywords
   * has every occurrence of its numeral replaced by the one before it, for example 七 becomes 六 in
   * the section that mentions 日历.
   */
  private void fixTextSection(TextSection textSection) {
    if (textSection.getText().contains("日历")) {
      textSection.setText(textSection.getText().replace("七", "六"));
    }
    if (textSection.getText().contains("隐私安全")) {
      textSection.setText(textSection.getText().replace("八", "七"));
    }
    if (textSection.getText().contains("垃圾箱")) {
      textSection.setText(textSection.getText().replace("九", "八"));
    }
    if (textSection.getText().contains("搜索")) {
      textSection.setText(textSection.getText().replace("十", "九"));
    }
  }

  /**
   * Maps each file name to its image URL and keeps length and order; an empty array gives an empty
   * array.
   */
  public String[] mapFilePaths(String[] files) {
    String[] paths = new String[files.length];
    for (int i = 0; i < files.length; i++) {
      paths[i] = FileUtils.getImageUrl(files[i]);
    }
    return paths;
  }

  /**
   * Runs loadDiaryContent on a new thread and delivers the payload on the main thread. Errors are
   * ignored, so a failed query or parse leaves the view unchanged.
   */
  public void loadAndShow() {
    Observable.<JsonContent>create(this::loadDiaryContent)
      .subscribeOn(Schedulers.newThread())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<JsonContent>() {

        @Override public void onSubscribe(Disposable d) {

        }

        @Override public void onNext(JsonContent jsonContent) {
          view.showContent(diary, content);
        }

        @Override public void onError(Throwable e) {

        }

        @Override public void onComplete() {

        }
      });
  }

  /**
   * Re-reads the diary on the calling thread. A missing row returns before any reload, while an
   * exception is only printed and the reload continues with the old diary.
   */
  public void refresh() {
    try {
      FreshQueryBuilder<Diary> freshQueryBuilder = new DiaryListQuery(false);
      freshQueryBuilder.setCondition(diary.isLocalDiary() ? String
        .format("userGuid='%s' and localDiaryId='%s'",
          user.getGuid(), diary.getLocalDiaryId())
        : String.format("userGuid='%s' and diaryId='%s'", user.getGuid(),
          diary.getDiaryId()));
      Diary newDiary = DatabaseManager.getInstance().queryOne(freshQueryBuilder);
      if (newDiary == null) return;
      diary = newDiary;
    } catch (Exception e) {
      e.printStackTrace();
    }
    // loadAndShow queries again on its own thread, whereas loadBackground runs its query on the
    // calling thread.
    loadAndShow();
    loadBackground();
  }

  @Override public void start() {
    sections = new ArrayList<>();
  }

  /**
   * Writes the given HTML on an io thread; failures print the stack trace and show a save-failed
   * toast on the main thread.
   */
  public void saveDiaryContent(String html) {
    Observable.<String>create(emitter -> saveContent(html, emitter))
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<String>() {
        @Override public void onSubscribe(Disposable d) {

        }

        @Override public void onNext(String s) {

        }

        @Override public void onError(Throwable e) {
          e.printStackTrace();
          ToastUtils.showToastTextFallback(MoJiApplication.getInstance(), "保存失败");
        }

        @Override public void onComplete() {

        }
      });
  }

  /**
   * A background id of 0 hides the background. Otherwise the first matching Pager row is used,
   * preferring its file under files/pager and falling back to the system background path; with no
   * matching row the view is left unchanged.
   */
  public void loadBackground() {
    if (diary != null && diary.getBackgroundId() != 0) {
      List<Pager> pagers = DatabaseManager.getInstance()
                                    .findAll(Pager.class, String.format("id=%s", diary.getBackgroundId()));
      if (pagers != null && !pagers.isEmpty()) {
        Pager pager = pagers.get(0);
        final String filePath =
          MoJiApplication.getInstance().getFilesDir() + "/pager/" + pager.getFileName();
        if (FileUtil.exists(filePath)) {
          view.showBackground(filePath);
        } else {
          view.showBackground(pager.getSysBackgroundPath() + "/" + pager.getFileName());
        }
      }
    } else {
      view.hideBackground();
    }
  }

  /**
   * Returns VipUtil's VIP-active check for the cached user.
   */
  public boolean isLoggedIn() {
    return VipUtil.isVipActive(user);
  }
}
