/*
 * Backs a pager of diaries. refreshDiaries chooses the list by calendar day, keyword, category or
 * all diaries, in that order of priority, and finds the current diary's position in it;
 * selectDiary and setCurrentDiary move the current diary, and loadDiaryContent rebuilds the
 * display payload on a worker thread. The constructor calls start itself, so both lists exist
 * before any load. content is one shared JsonContent, and contentLoaded lets selectDiary reuse it
 * until setCurrentDiary clears the flag. Image sections are copied into files/image_cache on the
 * content thread while loadingImages is true.
 */
package com.drasatro.moji.view.detail3;

import mvp.base.BasePresenter2;
import app.contract.DiaryView;

import android.text.TextUtils;
import android.util.Log;

import com.drasatro.moji.R;
import com.drasatro.moji.app.MoJiApplication;
import com.drasatro.moji.fresh.FreshQueryBuilder;
import com.drasatro.moji.model.Category;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.model.ImageSection;
import com.drasatro.moji.model.Section;
import com.drasatro.moji.model.TextSection;
import com.drasatro.moji.model.User;
import com.drasatro.moji.widget.h5.JsonContent;
import com.drasatro.moji.widget.media.MediaFileUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.haibin.calendarview.Calendar;

import io.reactivex.disposables.Disposable;

import app.support.UserCache;
import app.support.JsonUtils;
import app.support.VipUtil;

import app.category.DiaryListQuery;

import database.DatabaseManager;

import app.util.AppPrefs;
import app.util.CryptoUtils;
import app.util.DiaryUtils;
import app.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

class DiaryDetailPresenter implements BasePresenter2 {

  private final DiaryView view;
  final User user;
  private final Category category;

  /**
   * Result of the latest refreshDiaries, newest first; positions passed in by the view index into
   * this list.
   */
  private List<Diary> diaries;
  private ArrayList<Section> sections;
  private JsonContent content = new JsonContent();
  private final Calendar calendar;
  private final String keyword;

  /**
   * Set once content has been shown and cleared by setCurrentDiary; while it is true, selectDiary
   * reuses the current payload instead of querying again.
   */
  private boolean contentLoaded = false;
  /**
   * True only while image sections are being copied into the cache; isLoading reports the inverse.
   */
  private boolean loadingImages;

  private Diary diary;

  DiaryDetailPresenter(DiaryView diaryView, Diary diary, Calendar calendar, Category category, String keyword) {
    this.view = diaryView;
    this.user = UserCache.getUser();
    this.diary = diary;
    this.category = category;
    this.calendar = calendar;
    this.keyword = keyword;
    diaryView.setPresenter(this);
    start();
  }

  /**
   * The stream has no subscribeOn, so downloads run synchronously on the thread that calls this,
   * which is the content worker thread, and buildContent waits for them. A null or empty list
   * returns without touching loadingImages.
   */
  private void preloadImages(List<Section> list) {
    if (list == null || list.size() == 0) {
      return;
    }
    loadingImages = true;
    Observable.<Section>create(emitter -> downloadImageSections(list, emitter))
      .subscribe(DiaryDetailPresenter::onSectionLoaded);
  }

  private static void onSectionLoaded(Section section) {}

  /**
   * Skips a target that resolves outside image_cache or already exists. Otherwise it blocks on the
   * download future and copies the downloaded file into the cache; failures are printed and no
   * retry follows.
   */
  private static void cacheImage(User user, ImageSection section) {
    final String path =
      MoJiApplication.getInstance().getFilesDir() + "/image_cache/";
    File file = new File(path + section.getFileName());
    if (!isInsideDir(new File(path), file)) {
      return;
    }
    if (file.exists()) {
      return;
    }

    Future future =
      MoJiApplication.appHelper.load(user.getImgDomain() + section.getFileName())
                       .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
    try {
      File cachedFile = (File) future.get();
      if (cachedFile == null || !cachedFile.exists()) {
        return;
      }
      MediaFileUtils.copyFile(cachedFile, file);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The separator is appended so a sibling such as image_cache2 does not count as inside
   * image_cache; any IOException while resolving paths gives false.
   */
  private static boolean isInsideDir(File dir, File file) {
    try {
      String dirPath = dir.getCanonicalPath() + File.separator;
      return file.getCanonicalPath().startsWith(dirPath);
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Builds the payload on a new thread and shows it on the main thread; errors are ignored, so
   * contentLoaded stays false after a failure.
   */
  private void loadDiaryContent() {
    Observable.<JsonContent>create(emitter -> buildContent(emitter))
      .subscribeOn(Schedulers.newThread())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<JsonContent>() {
        @Override public void onSubscribe(Disposable d) {
        }

        @Override public void onNext(JsonContent jsonContent) {
          view.showContent(diary, jsonContent);
          contentLoaded = true;
        }

        @Override public void onError(Throwable e) {

        }

        @Override public void onComplete() {
        }
      });
  }

  /**
   * Copies each image section in order and then clears loadingImages; cacheImage catches its own
   * errors, so a failed copy still lets the flag clear.
   */
  private void downloadImageSections(List list, ObservableEmitter emitter) {
    for (Section section : (List<Section>) list) {
      if (section instanceof ImageSection) {
        ImageSection imageSection = (ImageSection) section;
        cacheImage(this.user, imageSection);
      }
    }

    this.loadingImages = false;
  }

  /**
   * Every branch scopes to the user's guid, includes rows whose isDelete is 0 or 3, and sorts by
   * createDate descending.
   */
  private void queryDiaryPosition(ObservableEmitter emitter) {
    if (calendar != null) {
      // The condition matches createDate values that begin with the year followed by a two-digit
      // month and day, since formatTwoDigits turns a month of 3 into "03".
      String date = String.format("%s%s%s", calendar.getYear(), formatTwoDigits(calendar.getMonth()), formatTwoDigits(calendar.getDay())) + "%";
      FreshQueryBuilder<Diary> freshQueryBuilder = new DiaryListQuery(true);
      freshQueryBuilder.setCondition(String.format("userGuid='%s' and (isDelete='%s' or isDelete='%s') and createDate LIKE '%s'",
        user.getGuid(), 0, 3, date));
      freshQueryBuilder.setSortColumn("createDate").setSortOrder("DESC");
      diaries = (List<Diary>) DatabaseManager.getInstance().queryList(freshQueryBuilder);
    } else if (!TextUtils.isEmpty(keyword)) {
      // Quotes in the keyword are doubled so they stay inside the SQL literal
      String arguments = "'%" + keyword.replace("'", "''") + "%'";
      FreshQueryBuilder<Diary> diaryFreshQueryBuilder = new DiaryListQuery(true);
      diaryFreshQueryBuilder.setCondition(String.format(
        "userGuid='%s' and (isDelete='%s' or isDelete='%s') and (contentQuery LIKE %s)",
        user.getGuid(), 0, 3, arguments));
      diaryFreshQueryBuilder.setSortColumn("createDate").setSortOrder("DESC");
      diaries = (List<Diary>) DatabaseManager.getInstance().queryList(diaryFreshQueryBuilder);
    } else if (category != null) {
      String tableArgs = String.format(
        "userGuid='%s' and (isDelete='%s' or isDelete='%s') and categoryId='%s'",
        user.getGuid(), 0, 3, category.getId());
      FreshQueryBuilder<Diary> diaryFreshQueryBuilder = new DiaryListQuery(true);
      diaryFreshQueryBuilder.setCondition(tableArgs);
      diaryFreshQueryBuilder.setSortColumn("createDate").setSortOrder("DESC");
      diaries = (List<Diary>) DatabaseManager.getInstance().queryList(diaryFreshQueryBuilder);
    } else {
      FreshQueryBuilder<Diary> diaryFreshQueryBuilder = new DiaryListQuery(true);
      diaryFreshQueryBuilder.setCondition(String.format(
        "userGuid='%s' and (isDelete='%s' or isDelete='%s')", user.getGuid(),
        0, 3));
      diaryFreshQueryBuilder.setSortColumn("createDate").setSortOrder("DESC");
      diaries = (List<Diary>) DatabaseManager.getInstance().queryList(diaryFreshQueryBuilder);
    }
    // indexOf gives -1 when the current diary is not in the list.
    int position = diaries.indexOf(diary);
    emitter.onNext(position);
  }

  /**
   * Re-queries the current diary by local or server id, replaces the field, and fills the shared
   * payload; one leading and one trailing newline are trimmed from each decrypted text, and texts
   * left empty are dropped.
   */
  private void buildContent(ObservableEmitter emitter) {
    FreshQueryBuilder<Diary> freshQueryBuilder = new DiaryListQuery(false);
    freshQueryBuilder.setCondition(diary.isLocalDiary() ? String
      .format("userGuid='%s' and localDiaryId='%s'",
        user.getGuid(), diary.getLocalDiaryId())
      : String.format("userGuid='%s' and diaryId='%s'", user.getGuid(),
        diary.getDiaryId()));
    diary = DatabaseManager.getInstance().queryOne(freshQueryBuilder);
    Log.e("mDiary", diary.getContent());
    if (DiaryUtils.isJsonContent(diary.getContent())) {
      ArrayList<Section> sectionArrayList = (ArrayList<Section>) JsonUtils.sectionAdapter.fromJson(diary.getContent(),
          new TypeToken<List<Section>>() {
          }.getType());
      sections.clear();
      for (Section section : sectionArrayList) {
        if (section instanceof TextSection) {
          TextSection textSection = (TextSection) section;
          textSection.setText(CryptoUtils.decrypt(textSection.getText()));
          if (textSection.getText().startsWith("\n")) {
            textSection.setText(textSection.getText().substring(1));
          }
          if (textSection.getText().endsWith("\n")) {
            textSection.setText(textSection.getText().substring(0, textSection.getText().length() - 1));
          }
          if (!TextUtils.isEmpty(textSection.getText())) {
            sections.add(textSection);
          }
        } else {
          ImageSection imageSection = (ImageSection) section;
          String path = FileUtils.getLocalImagePath(imageSection.getFileName());
          // An image uses its local file when that file exists, otherwise the user's image domain
          // plus the file name.
          if (new File(path).exists()) {
            imageSection.setFilePath(path);
          } else {
            imageSection.setFilePath(user.getImgDomain() + imageSection.getFileName());
          }
          sections.add(imageSection);
        }
      }
      // The unfiltered parsed list is passed, so images are cached before the payload is emitted.
      preloadImages(sectionArrayList);
      // Diaries without a user guid drop the sections at index 17 and 18 when both exist
      if (TextUtils.isEmpty(this.diary.getUserGuid()) && sections.size() > 18) {
        sections.remove(17);
        sections.remove(17);
      }
      content.setContent(new Gson().toJson(sections));
      content.setJson(true);
    } else {
      content.setContent(diary.getContent());
      content.setJson(false);
    }
    // These fields are set the same way for both JSON and HTML content.
    content.setImagePath(FileUtils.getImageDir());
    content.setNightTheme(AppPrefs.getInstance().shouldUseDarkTheme());
    content.setCreateDate(diary.getCreateDate());
    emitter.onNext(content);
  }

  /**
   * Queries on an io thread and hands the list and position to the view on the main thread;
   * failures show a load-error message.
   */
  public void refreshDiaries() {
    Observable.<Integer>create(emitter -> queryDiaryPosition(emitter))
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Observer<Integer>() {
        @Override public void onSubscribe(Disposable d) {

        }

        @Override public void onNext(Integer position) {
          view.showDiaries(diaries, position);
          // position of 0 or less covers both the first diary and a diary not found (-1); either
          // way the first diary becomes current and contentLoaded is cleared.
          if (position <= 0 && !diaries.isEmpty()) {
            setCurrentDiary(0);
          }
        }

        @Override public void onError(Throwable e) {
          view.showError(R.string.common_errors_failed_to_load);
        }

        @Override public void onComplete() {

        }
      });
  }

  /**
   * position must be a valid index into diaries, since get throws otherwise.
   */
  public void selectDiary(int position) {
    diary = diaries.get(position);
    if (contentLoaded && !TextUtils.isEmpty(diary.getContent())) {
      view.showContent(diary, content);
    } else {
      loadDiaryContent();
    }
  }

  /**
   * The position argument is not read; like refreshDiary, this re-reads the current diary on the
   * calling thread and keeps the old one when no row matches or the query throws.
   */
  public void reloadDiary(int position) {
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
  }

  public void setCurrentDiary(int position) {
    diary = diaries.get(position);
    contentLoaded = false;
  }

  void refreshDiary() {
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
  }

  @Override
  public void start() {
    diaries = new ArrayList<>();
    sections = new ArrayList<>();
  }

  /**
   * Pads single-digit values with a leading zero: 7 gives "07", 12 gives "12".
   */
  private String formatTwoDigits(int month) {
    return month >= 10 ? String.valueOf(month) : "0" + month;
  }

  Diary getDiary() {
    return diary;
  }

  /**
   * Returns true when no image copy is in progress.
   */
  public boolean isLoading() {
    return !loadingImages;
  }

  /**
   * Returns VipUtil's VIP-active check for the cached user.
   */
  public boolean isLoggedIn() {
    return VipUtil.isVipActive(user);
  }
}
