/*
 * Shows an entry in a WebView by loading detail.html from the app's files folder and driving it
 * through JavaScript calls. Callers pass content with setJsonContent. If the page has not finished
 * loading, the content and any image refresh are parked in fields and replayed from
 * DetailPageClient.onPageFinished, after which the listener's onPageReady fires. Every other
 * command is a one-way script run through execJs. The page reports back through the
 * EditorInterface registered as nativeEditor and through evaluateJavascript callbacks. pageLoaded
 * decides between running a call now and parking it for later.
 */
package com.drasatro.moji.widget.h5;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drasatro.moji.app.MoJiApplication;
import com.google.gson.Gson;

import app.data.AssetCopier;

import app.util.FileUtil;

import editor.EditorInterface;
import editor.EditorJsListener;

public class DetailWebView extends WebView {
    private DetailBackPressListener backPressListener;
    private EditorJsListener javaScriptListener;
    private EditorInterface jsInterface;
    /**
     * Content waiting for the page to load. Only the latest value is kept, so a second
     * setJsonContent before load replaces the first.
     */
    private JsonContent pendingContent;
    /**
     * Script parked by refreshAllImages while the page is still loading; onPageFinished replays it
     * when non-empty.
     */
    private String pendingRefreshScript;
    private boolean deferred;
    private boolean loadDefaultStyle;
    /**
     * Becomes true in onPageFinished and is never reset here. Until then, content and refresh
     * requests are stored instead of run.
     */
    private boolean pageLoaded;

    /**
     * Runs a script with no result callback, so whatever the script returns is discarded. Results
     * come back only through nativeEditor or the callback-taking calls below.
     */
    private void execJs(final String script) {
        Log.e("exec", script);
        evaluateJavascript(script, null);
    }

    /**
     * Turns any value into a quoted, escaped JavaScript string literal so text can be spliced into
     * a call. For example, the text a"b becomes "a\"b", quotes included. A null argument becomes
     * the quoted word null.
     */
    private static String jsString(String value) {
        return new Gson().toJson(String.valueOf(value));
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        setBackgroundColor(0);
        setVerticalScrollBarEnabled(true);
        setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowContentAccess(true);
        getSettings().setAllowFileAccess(true);
        setWebChromeClient(new WebChromeClient());
        setWebViewClient(new DetailPageClient());
        // The page reaches this object as nativeEditor. The field keeps it so the counts and image
        // list the page pushes can be read back by the getters.
        addJavascriptInterface(jsInterface = new EditorInterface(), "nativeEditor");
        // Templates are rewritten from assets only when mj.html is missing. The page loaded below
        // is detail.html in the same exe folder.
        if (!FileUtil.exists(MoJiApplication.getInstance().getFilesDir().toString() + "/exe/mj.html")) {
            AssetCopier.rewriteTemplates();
        }
        loadUrl("file:///" + MoJiApplication.getInstance().getFilesDir() + "/exe/detail.html");
        // Fixes text zoom at 100 percent so the system font-size setting does not rescale the
        // page.
        getSettings().setTextZoom(100);
    }

    private void applyPlaceHolder(String text) {
        execJs(String.format("javascript:setPlaceHolder(%s);", jsString(text)));
    }

    /**
     * Callback for getImageList: the result is stored only while a listener is set, otherwise it
     * is dropped.
     */
    private void setImageListResult(String imageList) {
        if (this.javaScriptListener == null) {
            return;
        }
        this.jsInterface.imageList = imageList;
    }

    private void dispatchHtml(String html) {
        EditorJsListener editorJsListener = this.javaScriptListener;
        if (editorJsListener == null) {
            return;
        }
        editorJsListener.onHtml(html);
    }

    /**
     * Sends content to a page that is already loaded. Focus is requested on both the view and the
     * page before initDetail receives the content as Gson JSON.
     */
    private void initDetail2(JsonContent jsonContent) {
        requestFocus();
        Log.e("initDetail", "initDetail");
        execJs("javascript:focus();");
        execJs(String.format("javascript:initDetail(%s);", new Gson().toJson(jsonContent)));
    }

    public DetailWebView(Context context) {
        super(context);
        this.pendingRefreshScript = null;
        initWebView();
    }

    public DetailWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.pendingRefreshScript = null;
        initWebView();
    }

    public void enableWideViewport() {
        WebSettings settings = getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent keyEvent) {
        // Reports a released back key before the input method sees it. The event is still passed
        // on, so the listener does not consume it.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP && this.backPressListener != null) {
            this.backPressListener.onBackPress();
        }
        return super.dispatchKeyEventPreIme(keyEvent);
    }

    public void getEditorImageCount() {
        execJs("javascript:getEditorImageCount();");
    }

    public void getHtml() {
        // The evaluateJavascript callback receives the script's result in JSON form, which
        // dispatchHtml forwards to the listener's onHtml.
        evaluateJavascript("javascript:getHtml();", this::dispatchHtml);
    }

    public String getImageList() {
        // The callback runs later, so the value returned is what jsInterface.imageList holds now,
        // not this call's result.
        evaluateJavascript("javascript:getImageList();", this::setImageListResult);
        return this.jsInterface.imageList;
    }

    public int getImageCount() {
        return this.jsInterface.imageCount;
    }

    public EditorInterface getInterface() {
        return this.jsInterface;
    }

    public int getTextCount() {
        if (this.jsInterface == null) {
            return 0;
        }
        return this.jsInterface.textCount;
    }

    public void hideDate2() {
        execJs("javascript:hideDate();");
    }

    public void hideWatermark2() {
        execJs("javascript:hideWatermark();");
    }

    public void setAlign(int align) {
        // 0 is left, 1 is centre, and any other value, negative ones included, is right.
        if (align == 0) {
            setAlignLeft2();
        } else if (align == 1) {
            setAlignCenter2();
        } else {
            setAlignRight2();
        }
    }

    public void setAutoSelectAll(boolean enabled) {
        execJs("javascript:setAutoSelectAll(" + (enabled ? "true" : "false") + ");");
    }

    public void setBrushColor(String color) {
        execJs(String.format("javascript:setBrushColor(%s);", jsString(color)));
    }

    public void setDeferred() {
        this.deferred = true;
    }

    public void setFontSize(int size) {
        // The size is inserted as a bare number; for example, 16 gives setFontSize(16);.
        execJs(String.format("javascript:setFontSize(%s);", Integer.valueOf(size)));
    }

    /**
     * Marks the view deferred. It then either queues initDetail2 behind current work with a zero
     * delay, or parks the content for onPageFinished.
     */
    public void setJsonContent(JsonContent jsonContent) {
        setDeferred();
        if (this.pageLoaded) {
            postDelayed(() -> initDetail2(jsonContent), 0);
        } else {
            this.pendingContent = jsonContent;
        }
    }

    public void setHtml(String html) {
        execJs(String.format("javascript:setHtml(%s);", jsString(html)));
    }

    public void setLoadDefaultStyle(boolean loadDefaultStyle) {
        this.loadDefaultStyle = loadDefaultStyle;
    }

    public void setOnHandleBackPressListener(DetailBackPressListener detailBackPressListener) {
        this.backPressListener = detailBackPressListener;
    }

    public void setOnJavaScriptListener(EditorJsListener editorJsListener) {
        this.javaScriptListener = editorJsListener;
        if (this.jsInterface == null) {
            return;
        }
        // Hands the same listener to the bridge so callbacks started by page script reach it too.
        this.jsInterface.setListener(editorJsListener);
    }

    public void setPaper(String paper, boolean flag) {
        // flag is written as true or false after the quoted paper name.
        execJs(String.format("javascript:setPaperForDetail(%s,%s);", jsString(paper), Boolean.valueOf(flag)));
    }

    public void setPlaceHolder(String text) {
        postDelayed(() -> applyPlaceHolder(text), 0);
    }

    public void refreshAllImages() {
        // Before load, only the script is remembered. A call after load clears it and runs the
        // refresh at once.
        if (!this.pageLoaded) {
            this.pendingRefreshScript = "javascript:refreshAllImage();";
            return;
        }
        this.pendingRefreshScript = null;
        execJs("javascript:refreshAllImage();");
    }

    public void setTextColor(String color) {
        // Callers pass the colour without '#'; for example, 333333 is sent as "#333333".
        execJs(String.format("javascript:setTextColor(%s);", jsString("#" + color)));
    }

    public void showDate2() {
        execJs("javascript:showDate();");
    }

    public void showWatermark2() {
        execJs("javascript:showWatermark();");
    }

    public void getSelectText2() {
        execJs("javascript:getSelectText();");
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        return super.startActionMode(callback);
    }

    public void setAlignCenter2() {
        execJs("javascript:setAlignCenter();");
    }

    public void setAlignLeft2() {
        execJs("javascript:setAlignLeft();");
    }

    public void setAlignRight2() {
        execJs("javascript:setAlignRight();");
    }

    public interface DetailBackPressListener {
        void onBackPress();
    }

    private class DetailPageClient extends WebViewClient {
        private void sendDetailContent() {
            // Reads pendingContent when the delayed task runs, not when it was scheduled, then
            // clears it and reports readiness.
            execJs(String.format("javascript:initDetail(%s);", new Gson().toJson(pendingContent)));
            pendingContent = null;
            if (javaScriptListener != null) {
                javaScriptListener.onPageReady();
            }
        }

        private void notifyPageReady() {
            if (javaScriptListener != null) {
                javaScriptListener.onPageReady();
            }
        }

        @Override
        public void onPageFinished(final WebView webView, String url) {
            // Set first so the refresh replayed below runs instead of being parked again.
            pageLoaded = true;
            if (deferred) {
                setDeferred();
            }
            // Focus is sent at once and the content 80 ms later. With nothing pending, only
            // onPageReady fires, so either branch reports readiness once per page load.
            if (pendingContent != null) {
                execJs("javascript:focus();");
                DetailWebView.this.postDelayed(() -> sendDetailContent(), 80);
            } else {
                DetailWebView.this.postDelayed(() -> notifyPageReady(), 80);
            }
            // The 100 ms delay places the image refresh after the 80 ms content task.
            if (!TextUtils.isEmpty(pendingRefreshScript)) {
                DetailWebView.this.postDelayed(() -> refreshImages(), 100);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
            return super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }

        private void refreshImages() {
            DetailWebView.this.refreshAllImages();
        }
    }
}
