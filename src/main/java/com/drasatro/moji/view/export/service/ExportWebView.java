/*
 * Renders one diary at a time in a local HTML page so it can be printed. The page pdf_detail.html
 * loads once at construction. Each diary's date strings are then sent through initDiaryData, and
 * its body through initDetail, using evaluateJavascript. The page loads asynchronously, so calls
 * made before onPageFinished are parked in pendingContent, the date fields and
 * pendingRefreshScript. PageClient replays them once pageLoaded is set. The page answers through
 * the nativeEditor bridge, whose onDataFinish is forwarded to the EditorListener, and through
 * evaluateJavascript results stored on EditorJsInterface.
 */
package com.drasatro.moji.view.export.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drasatro.moji.model.Diary;
import com.drasatro.moji.widget.h5.JsonContent;
import com.google.gson.Gson;

import app.util.DateUtils;

public class ExportWebView extends WebView {
    private EditorJsInterface jsInterface;
    private EditorListener listener;
    /**
     * Holds a body given to loadContent before the page finished loading;
     * PageClient.loadPendingContent consumes it and nulls it.
     */
    private JsonContent pendingContent;
    /**
     * Only onPageFinished sets this, and nothing here clears it, so after the first load every
     * later diary goes straight to the scripts.
     */
    private boolean pageLoaded;
    private String pendingRefreshScript = null;
    /**
     * Date strings of the last diary passed to loadDiary, kept so onPageFinished can send them if
     * the page was not ready; a non-null dateShort marks that a diary was given.
     */
    private String dateFull;
    private String dateShort;
    private String dateLong;
    private String dateCompact;
    private String weekdayText;

    public ExportWebView(Context context) {
        super(context);
        initWebView();
    }

    public ExportWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initWebView();
    }

    /**
     * 初始化WebView
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        setVerticalScrollBarEnabled(true);
        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        //webview是否支持javaScript脚本
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowContentAccess(true);
        getSettings().setAllowFileAccess(true);

        //应用可以有权限访问或改变文件系统中任何文件，例如sd卡中的文件

        setWebChromeClient(new WebChromeClient());
        setWebViewClient(new PageClient());

        jsInterface = new EditorJsInterface();
        // The page reaches this object as window.nativeEditor; registering it before loadUrl makes
        // it available to that first load.
        addJavascriptInterface(jsInterface, "nativeEditor");

        WebSettings webSettings = getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        loadUrl("file:///android_asset/" + "pdf_detail.html");

        // Fixes text zoom at 100% so the printed layout does not follow the system font-size
        // setting.
        getSettings().setTextZoom(100);
    }

    private void storeImageList(String data) {
        if (listener == null) {
            return;
        }
        // The value is stored only while a listener is set; it is the JSON-encoded result of
        // getImageList().
        this.jsInterface.imageList = data;
    }

    private void initDetailPage(final JsonContent jsonContent) {
        requestFocus();
        runScript("javascript:focus();");
        // Gson turns the whole JsonContent into a JavaScript object literal, passed directly as
        // initDetail's argument.
        runScript(String.format("javascript:initDetail(%s);", new Gson().toJson(jsonContent)));
    }

    private void showDiaryData(final Diary diary) {
        requestFocus();

        dateFull = DateUtils.getChineseFullDate(diary.getCreateDate());
        dateShort = DateUtils.getSpacedChineseMonth(diary.getCreateDate(), 2);
        dateLong = DateUtils.getSpacedChineseYear(diary.getCreateDate(), 2);
        dateCompact = DateUtils.getDay(diary.getCreateDate());
        weekdayText = DateUtils.getChineseWeekday(diary.getWeekday());

        if (pageLoaded) {
            // Before the page loads only the fields are set, and onPageFinished sends them.
            runScript(String.format("javascript:initDiaryData('%s','%s','%s','%s','%s');", dateFull, dateShort, dateLong, dateCompact, weekdayText));
        }
    }

    /**
     * 获取所有图片的列表
     */
    public String getImageList(){
        // evaluateJavascript delivers its result later on the UI thread, so this returns whatever
        // an earlier callback stored.
        evaluateJavascript("javascript:getImageList();", this::storeImageList);
        return jsInterface.imageList;
    }

    public void loadContent(final JsonContent jsonContent) {
        if (pageLoaded) {
            // postDelayed with 0 queues the call on the view's UI thread, which WebView calls
            // require, because the export drives this from background threads.
            postDelayed(() -> initDetailPage(jsonContent), 0);
        } else {
            pendingContent = jsonContent;
        }
    }

    /**
     * 设置回调监听器
     */
    public void setOnJavaScriptListener(final EditorListener listener) {
        this.listener = listener;
        if (jsInterface == null) {
            return;
        }
        jsInterface.setListener(listener);
    }

    /**
     * 刷新所有图片
     */
    public void refreshAllImages() {
        if (!pageLoaded) {
            // The request is remembered, and onPageFinished replays it 100 ms after the page
            // loads.
            pendingRefreshScript = "javascript:refreshAllImage();";
            return;
        }
        pendingRefreshScript = null;
        runScript("javascript:refreshAllImage();");
    }

    @Override
    public android.view.ActionMode startActionMode(android.view.ActionMode.Callback callback) {
        android.view.ActionMode mode = super.startActionMode(callback);
        return mode;
    }

    /**
     * 催动脚本执行
     */
    private void runScript(String script) {
        evaluateJavascript(script, null);
    }

    public void getEditorImageCount() {
        // The result arrives later; read it afterwards with getImageCount.
        evaluateJavascript("javascript:getEditorImageCount();", this::storeImageCount);
    }

    private void storeImageCount(String data) {
        try {
            // A numeric JSON result such as "4" parses directly; anything else, for example
            // "null", leaves the previous count.
            jsInterface.imageCount = Integer.parseInt(data);
        } catch (NumberFormatException ignored) {
        }
    }

    /**
     * 获取图片数量
     */
    public int getImageCount() {
        return jsInterface.imageCount;
    }

    /**
     * 获取JS接口
     */
    public EditorJsInterface getInterface() {
        return this.jsInterface;
    }

    public void loadDiary(Diary diary) {
        if (diary == null) {
            return;
        }
        // Posted to the UI thread in the same way as loadContent; a null diary is ignored.
        postDelayed(() -> showDiaryData(diary), 0);
    }

    public interface EditorListener {

        /**
         * 完成所有数据获取
         */
        void onDataFinish();

        /**
         * 页面加载完毕
         */
        void onPageReady();
    }

    private class PageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Replays the parked work in order: first the date strings, then the body (after focus
            // and an 80 ms delay) or a bare ready notice, then any parked image refresh after 100
            // ms.
            pageLoaded = true;

            if (dateShort != null) {
                runScript(String.format("javascript:initDiaryData('%s','%s','%s','%s','%s');", dateFull, dateShort, dateLong, dateCompact, weekdayText));
            }

            if (pendingContent != null) {
                runScript("javascript:focus();");
                postDelayed(this::loadPendingContent, 80L);
            } else {
                postDelayed(this::notifyPageReady, 80L);
            }

            if (!TextUtils.isEmpty(pendingRefreshScript)) {
                postDelayed(this::refreshImages, 100L);
            }
        }

        private void loadPendingContent() {
            runScript(String.format("javascript:initDetail(%s);", new Gson().toJson(pendingContent)));
            // Cleared so that a later page load does not resend the same body.
            pendingContent = null;
            if (listener != null) {
                listener.onPageReady();
            }
        }

        private void notifyPageReady() {
            if (listener != null) {
                listener.onPageReady();
            }
        }

        private void refreshImages() {
            // Goes through refreshAllImages, which now sees pageLoaded, clears
            // pendingRefreshScript and runs the script.
            ExportWebView.this.refreshAllImages();
        }
    }
}
