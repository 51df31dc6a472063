/*
 * Builds one PDF from a user's diaries, optionally limited to a category, whose creation day falls
 * inside a range. The constructor queries and filters the diaries. export then drives a loop
 * across threads. exportNextDiary downloads a diary's images and loads it into the ExportWebView.
 * The page's onDataFinish triggers a print of the web view to a per-diary file in cache_pdf, and
 * print success advances diaryIndex and calls exportNextDiary again on a new thread. After the
 * last diary the page files are merged, page-numbered, saved as a database record and announced on
 * the main thread.
 */
package com.drasatro.moji.view.export.service;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.drasatro.moji.app.MoJiApplication;
import com.drasatro.moji.fresh.FreshQueryBuilder;
import com.drasatro.moji.model.Category;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.model.ImageSection;
import com.drasatro.moji.model.PDF;
import com.drasatro.moji.model.Section;
import com.drasatro.moji.model.TextSection;
import com.drasatro.moji.model.User;
import com.drasatro.moji.view.export.ExportProgress;
import com.drasatro.moji.widget.h5.JsonContent;
import com.drasatro.moji.widget.media.MediaFileUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import pdf.PdfMerger;

import mvp.base.BasePresenter2;

import app.support.ApiClient;
import app.support.JsonUtils;
import app.support.UserCache;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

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

/**
 * 导出日记为 PDF 文件
 */
class PdfExportTask implements BasePresenter2 {
    /**
     * Captures the value of each "F" key in JSON content; for "F":"a/b.jpg", group 1 is a/b.jpg.
     */
    private static final Pattern jsonFilePattern = Pattern.compile("\"F\":\"([^\"]+)\"");
    /**
     * Captures the src attribute of each img tag in HTML content.
     */
    private static final Pattern imgTagPattern = Pattern.compile("<img[^>]+src=\"([^\"]+)\"[^>]*>");
    /**
     * Static and assigned in export, so it is shared by all tasks and is null until export first
     * runs; downloadImage prefixes it to each file name.
     */
    private static String imageCacheDir;
    /**
     * Per-diary PDF files in print order; they are merged into the final file once diaryIndex
     * reaches the diary count.
     */
    private final List<String> pagePaths = new ArrayList<>();
    private Category category;
    private String rangeStart;
    private String rangeEnd;
    private ExportWebView webView;
    /**
     * Filled by start(); it stays null if the query returns null, and export treats that as
     * nothing to do.
     */
    private List<Diary> diaries;
    private User user;
    private String pdfPath;
    private String pdfCreateDate;
    private boolean descending;
    private String cacheDir;
    /**
     * Index of the diary being rendered; only the print-success callback advances it.
     */
    private int diaryIndex;

    PdfExportTask(ExportWebView webView, Category category, String rangeStart, String rangeEnd, boolean descending) {
        this.webView = webView;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.category = category;
        this.descending = descending;

        user = UserCache.getUser();
        final MoJiApplication application = MoJiApplication.getInstance();
        cacheDir = String.format("%s/cache_pdf/", application.getFilesDir());
        File cacheDir = new File(this.cacheDir);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        // The query runs synchronously in the constructor, so diaries is ready before export is
        // called.
        start();
    }

    /**
     * 下载日记图片
     */
    private void downloadDiaryImages(final int index, final Diary diary) {
        if (diary == null || TextUtils.isEmpty(diary.getContent())) {
            return;
        }

        // Progress is posted on the main thread before any download begins.
        ApiClient.runOnMain(() -> postDownloadProgress(index));
        List<String> paths = new ArrayList<>();

        // JSON diaries list images under "F" keys, and other content is scanned for img tags.
        if (DiaryUtils.isJsonContent(diary)) {
            Matcher matcher = jsonFilePattern.matcher(diary.getContent());
            while (matcher.find()) {
                paths.add(matcher.group(1));
            }
        } else {
            Matcher matcher = imgTagPattern.matcher(diary.getContent());
            while (matcher.find()) {
                paths.add(matcher.group(1));
            }
        }

        if (paths.isEmpty()) {
            return;
        }

        for (String path : paths) {
            // Only the file-name part of each path is used, both as the cache file name and as the
            // URL suffix after the user's image domain.
            downloadImage(user, FileUtils.getImageName(path));
        }
    }

    /**
     * 下载图片
     *
     * @param url 图片地址
     */
    private static void downloadImage(User user, String url) {
        File file = new File(imageCacheDir + url);
        // Files already in the cache are not fetched again.
        if (file.exists()) {
            return;
        }

        Future future = MoJiApplication.appHelper
                .load(user.getImgDomain() + url)
                .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);

        try {
            // future.get() blocks this background thread until the download ends; a failure is
            // printed and the export continues without that image.
            File _file = (File) future.get();
            if (_file != null && _file.exists()) {
                MediaFileUtils.copyFile(_file, file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成 pdf 文件路径
     */
    private String buildPdfPath() {
        // Also kept in pdfCreateDate, so the database record carries the same timestamp as the
        // file name.
        pdfCreateDate = DateUtils.formatDateTime(System.currentTimeMillis());
        String pdfName = String.format("%s 日记本.pdf", pdfCreateDate);
        final MoJiApplication application = MoJiApplication.getInstance();
        String pdfDir = String.format("%s/%s/pdf/", application.getFilesDir(), user.getGuid());
        File pdfDirFile = new File(pdfDir);
        if (!pdfDirFile.exists()) {
            pdfDirFile.mkdirs();
        }
        return pdfDir + pdfName;
    }

    private PDF createPdfRecord() {
        File file = new File(pdfPath);
        PDF pdf = new PDF();
        pdf.setName(file.getName());

        // Integer division by 1000, so a 2,500,999-byte file is recorded as "2500KB".
        long kByte = FileUtil.getFileSize(pdfPath) / 1000;
        pdf.setSize(String.format("%sKB", kByte));
        pdf.setCount(diaries.size());
        pdf.setCreateDate(pdfCreateDate);
        pdf.setUserGuid(user.getGuid());
        DatabaseManager.getInstance().save(pdf);
        return pdf;
    }

    /**
     * 文件导出完成
     */
    private static void finishExport(PDF pdf) {
        final MoJiApplication application = MoJiApplication.getInstance();
        ToastUtils.showToastText(application, pdf == null ? "导出失败" : "导出完成");
        // On failure subscribers get an empty PDF, so each finished export posts one event.
        EventBus.getDefault().post(pdf == null ? new PDF() : pdf);
        DiaryExporter.exporting = false;
    }

    /**
     * 导出一篇日记
     */
    @SuppressWarnings("unchecked")
    private void exportNextDiary() {
        int index = diaryIndex;
        int total = diaries.size();

        // Reached after the last page has printed: the page files are copied into an array for the
        // merger.
        if (index >= total) {
            final String[] paths = new String[pagePaths.size()];
            for (int i = 0; i < pagePaths.size(); i++) {
                paths[i] = pagePaths.get(i);
            }
            pdfPath = buildPdfPath();
            PdfMerger.merge(paths, pdfPath);
            // Page numbers are stamped on the merged file before its size is read for the record.
            addPageNumbers(pdfPath);
            PDF pdf = createPdfRecord();
            ApiClient.runOnMain(() -> finishExport(pdf));
            return;
        }

        final Diary diary = diaries.get(diaryIndex);
        // Image downloads finish on this thread before the diary is handed to the web view.
        downloadDiaryImages(diaryIndex, diary);

        if (DiaryUtils.isJsonContent(diary)) {
            final Gson gson = new Gson();
            //JSON内容
            final ArrayList<Section> sections = (ArrayList<Section>) JsonUtils.sectionAdapter.fromJson(diary.getContent(), new TypeToken<List<Section>>() {
            }.getType());
            List<Section> sectionList = new ArrayList<>();

            // Each text section's text goes through CryptoUtils.decrypt; any section that is not a
            // TextSection is cast to ImageSection.
            for (Section section : sections) {
                if (section instanceof TextSection) {
                    final TextSection section1 = (TextSection) section;
                    section1.setText(CryptoUtils.decrypt(section1.getText()));
                    sectionList.add(section1);

                } else {
                    final ImageSection section1 = (ImageSection) section;
                    //图片URL
                    String explicitFilePath = FileUtils.resolveFilePath(section1.getFileName());
                    String localFilePath = FileUtils.getLocalFilePath(section1.getFileName());
                    section1.setFilePath(localFilePath);
                    // An empty file name falls back to resolveFilePath; otherwise the image is
                    // referenced by the user's image domain plus the file name.
                    if (TextUtils.isEmpty(section1.getFileName())) {
                        section1.setFilePath(explicitFilePath);
                    } else {
                        section1.setFilePath(user.getImgDomain() + section1.getFileName());
                    }
                    sectionList.add(section1);
                }
            }

            // The date header is sent before the body; the page's later onDataFinish call
            // continues the loop.
            webView.loadDiary(diary);

            final JsonContent jsonContent = new JsonContent();
            jsonContent.setJson(true);
            jsonContent.setContent(gson.toJson(sectionList));
            jsonContent.setImagePath(FileUtils.getImageDir());
            jsonContent.setNightTheme(AppPrefs.getInstance().shouldUseDarkTheme());
            jsonContent.setCreateDate(diary.getCreateDate());
            webView.loadContent(jsonContent);

        } else {
            webView.loadDiary(diary);

            final JsonContent jsonContent = new JsonContent();
            jsonContent.setJson(false);
            jsonContent.setContent(diary.getContent());
            jsonContent.setImagePath(FileUtils.getImageDir());
            jsonContent.setNightTheme(AppPrefs.getInstance().shouldUseDarkTheme());
            jsonContent.setCreateDate(diary.getCreateDate());
            webView.loadContent(jsonContent);
        }
    }

    /**
     * 准备导出
     */
    private void prepareAndExport() {
        // An empty result only clears the flag; no toast or event is posted.
        if (diaries.isEmpty()) {
            DiaryExporter.exporting = false;
            return;
        }

        webView.setOnJavaScriptListener(new ExportWebView.EditorListener() {
            @Override
            public void onDataFinish() {
                // Both delays start together, so the image refresh is requested about 220 ms (300
                // − 80) before the page is printed.
                DeviceUtils.postDelayedBackground(this::refreshImages, 80L);
                DeviceUtils.postDelayedBackground(this::exportPage, 300L);
            }

            private void refreshImages() {
                webView.refreshAllImages();
            }

            @Override
            public void onPageReady() {
            }

            private void exportPage() {
                // Millisecond-timestamp names keep each diary's page file separate within
                // cache_pdf.
                final String path = cacheDir + System.currentTimeMillis() + ".pdf";
                PdfPrinter.printToPdf(webView, path, new PdfPrinter.PrintCallback() {
                    @Override
                    public void onSuccess() {
                        pagePaths.add(path);
                        // The next diary starts on a fresh thread, so its blocking downloads stay
                        // off the print callback's thread.
                        diaryIndex++;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                exportNextDiary();
                            }
                        }).start();
                    }

                    @Override
                    public void onFailure() {
                        // A page that fails to print ends the export with no PDF.
                        ApiClient.runOnMain(() -> finishExport(null));
                    }
                });
            }
        });

        // The first diary starts directly on the caller's thread; later ones start from the print
        // callback.
        exportNextDiary();
    }

    /**
     * 添加页码到 PDF
     *
     * @param pdfPath PDF 文件路径
     */
    private static void addPageNumbers(String pdfPath) {
        try {
            File pdfFile = new File(pdfPath);
            File parent = pdfFile.getParentFile();
            // The stamped copy is written to a fixed name beside the output and then replaces it.
            String tempPath = new File(parent, "temp_with_numbers.pdf").getPath();

            PdfReader reader = new PdfReader(pdfPath);
            PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(tempPath));

            int totalPages = reader.getNumberOfPages();
            // The page numbers are Chinese, so they are drawn in the CJK font that AssetCopier puts
            // in files/exe/.
            BaseFont baseFont = BaseFont.createFont(
                    MoJiApplication.getInstance().getFilesDir() + "/exe/pdf_font.otf",
                    BaseFont.IDENTITY_H,
                    BaseFont.EMBEDDED
            );

            // Pages are 1-based. With 3 pages, page 2 gets "第 2 页 / 共 3 页", centred at half the
            // page width, 12 units above the bottom edge, in 10-point type.
            for (int i = 1; i <= totalPages; i++) {
                PdfContentByte cb = stamper.getOverContent(i);
                final String text = String.format("第 %d 页 / 共 %d 页", i, totalPages);

                cb.beginText();
                cb.setFontAndSize(baseFont, 10);
                float centerX = reader.getPageSize(i).getWidth() / 2;
                float centerY = 12;
                // 1 为居中对齐
                cb.showTextAligned(1, text, centerX, centerY, 0);
                cb.endText();
            }

            // Closing the stamper writes the temp file, so it must happen before the original is
            // deleted and the temp file is renamed over it.
            stamper.close();
            reader.close();
            FileUtil.deleteFile(pdfPath);
            new File(tempPath).renameTo(pdfFile);

        } catch (Exception e) {
            // Errors are printed only; the caller goes on to create the database record.
            e.printStackTrace();
        }
    }

    /**
     * 导出
     */
    public void export() {
        if (diaries == null) {
            DiaryExporter.exporting = false;
            return;
        }

        try {
            // pdfPath is given a non-null value so the catch below can build a File from it.
            imageCacheDir = MoJiApplication.getInstance().getFilesDir() + "/image_cache/";
            pdfPath = "";

            prepareAndExport();
        } catch (Exception e) {
            e.printStackTrace();
            DiaryExporter.exporting = false;
            File file = new File(pdfPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 查询日记
     */
    @SuppressLint("DefaultLocale")
    @Override
    public void start() {
        // The status and isDelete values are fixed. With a category the query is restricted to
        // that category's id, except for the "all" entry (id "-1").
        String where;
        if (category == null || "-1".equals(category.getId())) {
            where = String.format("userGuid='%s' and status!='%s' and isDelete='%s'", user.getGuid(), 3, 0);
        } else {
            where = String.format("userGuid='%s' and categoryId='%s' and status!='%s' and isDelete='%s'", user.getGuid(), category.getId(), 3, 0);
        }

        FreshQueryBuilder<Diary> queryBuilder = new DiaryListQuery(false);
        queryBuilder.setCondition(where);
        // Diaries are sorted by createDate in the requested direction, and this order becomes the
        // page order.
        queryBuilder.setSortColumn("createDate").setSortOrder(descending ? "DESC" : "ASC");

        final List<Diary> entities = DatabaseManager.getInstance().query(queryBuilder);
        if (entities != null) {
            diaries = new ArrayList<>();
            for (Diary diary : entities) {
                // The creation day becomes a 14-character key that is compared as a string, so
                // rangeStart and rangeEnd must use the same layout; an ISO date 2021-03-05 gives
                // 20210305000000.
                String createDay = String.format("%s000000", DateUtils.getIsoDate(diary.getCreateDate()).replace("-", ""));
                if (createDay.compareTo(rangeStart) >= 0 && createDay.compareTo(rangeEnd) <= 0) {
                    diaries.add(diary);
                }
            }
        }
    }

    private void postDownloadProgress(int index) {
        // index is the zero-based diaryIndex, so with 5 diaries the first one posts 0/5.
        String message = String.format("正在下载%s/%s篇日记图片...", index, diaries.size());
        EventBus.getDefault().post(new ExportProgress(message));
    }
}
