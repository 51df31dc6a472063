/*
 * Hosts the note editor in a WebView loaded from mj.html in the app's files folder, sending
 * formatting, undo, image and export commands to the page as one-way scripts. setJsonContent and
 * setDefaultStyle both set editMode. Their payload is either sent straight away through a
 * zero-delay post or parked until RichPageClient.onPageFinished, which replays it 80 ms after load
 * and then fires onPageReady. Image refreshes are parked the same way and replayed at 100 ms.
 * Results travel back through the EditorInterface registered as nativeEditor and the
 * evaluateJavascript callbacks used by getHtml and getImageList.
 */
package com.drasatro.moji.widget.h5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drasatro.moji.app.MoJiApplication;
import com.google.gson.Gson;

import app.data.AssetCopier;

import app.util.AppPrefs;
import app.util.FileUtil;
import app.util.KeyboardUtil;

import editor.EditorInterface;
import editor.EditorJsListener;

public class RichWebView extends WebView {

    private RichBackPressListener backPressListener;
    private EditorJsListener javaScriptListener;
    private EditorInterface jsInterface;
    private String pendingRefreshScript;
    /**
     * Style waiting for page load. onPageFinished sends it only when no content is also pending.
     */
    private DefaultStyle pendingStyle;
    private JsonContent pendingContent;
    /**
     * Set by setJsonContent and setDefaultStyle and read by sendEditContent to choose initEdit
     * over initDetail.
     */
    private boolean editMode;
    private boolean pageLoaded;
    private boolean deferred;

    /**
     * Fire-and-forget: the script's result is discarded, so anything the page must report comes
     * through nativeEditor or a callback-taking call.
     */
    private void execJs(final String script) {
        Log.e("exec", script);
        evaluateJavascript(script, null);
    }

    /**
     * Wraps a value as a quoted, escaped JavaScript string literal, so text with quotes or
     * newlines cannot break the call it is spliced into. A null argument becomes the quoted word
     * null.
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
        setWebViewClient(new RichPageClient());
        // Kept in a field so the counts and image list pushed by the page can be read back through
        // the getters.
        addJavascriptInterface(jsInterface = new EditorInterface(), "nativeEditor");
        // Templates are copied out of assets only when mj.html is missing, before that page is
        // loaded below.
        if (!FileUtil.exists(MoJiApplication.getInstance().getFilesDir().toString() + "/exe/mj.html")) {
            AssetCopier.rewriteTemplates();
        }
        loadUrl("file:///" + MoJiApplication.getInstance().getFilesDir() + "/exe/mj.html");
        getSettings().setTextZoom(100);
    }

    /**
     * Stores the getImageList result only while a listener is set; without one, the value is
     * dropped.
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

    private void initDefaultStyle2(DefaultStyle defaultStyle) {
        requestFocus();
        execJs("javascript:focus();");
        execJs(String.format("javascript:initDefaultStyle(%s);", new Gson().toJson(defaultStyle)));
    }

    /**
     * Sends content only when pageLoaded is set. Otherwise nothing is sent and nothing is stored
     * for later.
     */
    private void initEdit2(JsonContent jsonContent) {
        requestFocus();
        if (pageLoaded) {
            setDeferred();
            execJs("javascript:focus();");
            execJs(String.format("javascript:initEdit(%s);", new Gson().toJson(jsonContent)));
        }
    }

    private void attachInputHelper() {
        KeyboardUtil.attach(this);
    }

    private void applyPlaceHolder(String text) {
        execJs(String.format("javascript:setPlaceHolder(%s);", jsString(text)));
    }

    public RichWebView(Context context) {
        super(context);
        this.pendingRefreshScript = null;
        initWebView();
    }

    public RichWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.pendingRefreshScript = null;
        initWebView();
    }

    public void focusEditor() {
        requestFocus();
        // The keyboard helper is attached on a 30 ms delay after focus is requested, not in the
        // same pass.
        postDelayed(() -> attachInputHelper(), 30);
    }

    public void redo2() {
        execJs("javascript:redo();");
    }

    public void refreshAllImages() {
        if (!this.pageLoaded) {
            this.pendingRefreshScript = "javascript:refreshAllImage();";
        } else {
            this.pendingRefreshScript = null;
            execJs("javascript:refreshAllImage();");
        }
    }

    /**
     * getContext() must be an Activity, or the cast throws ClassCastException. ADJUST_NOTHING
     * keeps the window from resizing or panning when the keyboard opens.
     */
    public void configureSoftInput() {
        ((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent keyEvent) {
        // Reports a released back key before the input method sees it. The event is still passed
        // on, not consumed.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP && this.backPressListener != null) {
            this.backPressListener.onBackPress();
        }
        return super.dispatchKeyEventPreIme(keyEvent);
    }

    public void getEditorImageCount() {
        execJs("javascript:getEditorImageCount();");
    }

    public void getHtml() {
        // The callback gets the script result in JSON form, and dispatchHtml hands it to the
        // listener's onHtml.
        evaluateJavascript("javascript:getHtml();", this::dispatchHtml);
    }

    public int getImageCount() {
        return this.jsInterface.imageCount;
    }

    public String getImageList() {
        // The callback runs later, so the returned value is what jsInterface.imageList holds now,
        // not this call's result.
        evaluateJavascript("javascript:getImageList();", this::setImageListResult);
        return this.jsInterface.imageList;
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

    public void onEditorReady() {
    }

    public void setAlign(int align) {
        // 0 is left, 1 is centre, and every other value is right.
        if (align == 0) {
            setAlignLeft3();
        } else if (align == 1) {
            setAlignCenter3();
        } else {
            setAlignRight3();
        }
    }

    public void setAlignCenter3() {
        execJs("javascript:setAlignCenter();");
    }

    public void setAlignLeft3() {
        execJs("javascript:setAlignLeft();");
    }

    public void setAlignRight3() {
        execJs("javascript:setAlignRight();");
    }

    public void setBold2() {
        execJs("javascript:setBold();");
    }

    public void setDeferred() {
        this.deferred = true;
    }

    public void setDefaultStyle(DefaultStyle defaultStyle) {
        if (defaultStyle != null) {
            // Swaps the two default text colours to match the theme, ignoring case. 333333 becomes
            // 9B9B9B when the dark theme is on, and 9B9B9B becomes 333333 when it is off. Any
            // other colour is kept, and the caller's object is changed in place.
            if ("333333".equalsIgnoreCase(defaultStyle.getTextColor()) && AppPrefs.getInstance().shouldUseDarkTheme()) {
                defaultStyle.setTextColor("9B9B9B");
            } else if ("9B9B9B".equalsIgnoreCase(defaultStyle.getTextColor()) && !AppPrefs.getInstance().shouldUseDarkTheme()) {
                defaultStyle.setTextColor("333333");
            }
            // The night flag always follows the current preference, whatever the caller set.
            defaultStyle.setNightTheme(AppPrefs.getInstance().shouldUseDarkTheme());
        }
        // editMode is set even for a null style. When the page is loaded, a null style is still
        // posted and reaches initDefaultStyle as null. Before load it leaves pendingStyle null, so
        // nothing is replayed.
        editMode = true;
        if (pageLoaded) {
            postDelayed(() -> initDefaultStyle2(defaultStyle), 0);
        } else {
            pendingStyle = defaultStyle;
        }
    }

    public void setIndent2() {
        execJs("javascript:setIndent();");
    }

    public void setItalic2() {
        execJs("javascript:setItalic();");
    }

    public void setJsonContent(JsonContent jsonContent) {
        // Same pattern as setDefaultStyle: post initEdit2 with zero delay when loaded, otherwise
        // keep only the latest content for onPageFinished.
        editMode = true;
        if (pageLoaded) {
            postDelayed(() -> initEdit2(jsonContent), 0);
        } else {
            pendingContent = jsonContent;
        }
    }

    public void setOnJavaScriptListener(EditorJsListener editorJsListener) {
        this.javaScriptListener = editorJsListener;
        if (this.jsInterface == null) {
            return;
        }
        this.jsInterface.setListener(editorJsListener);
    }

    public void setOrderedList2() {
        execJs("javascript:setOrderedList();");
    }

    public void setSectionSelect2() {
        execJs("javascript:setSectionSelect();");
    }

    public void setStrikeThrough2() {
        execJs("javascript:setStrikeThrough();");
    }

    public void setTodo2() {
        execJs("javascript:setTodo();");
    }

    public void setUnOrderedList2() {
        execJs("javascript:setUnOrderedList();");
    }

    public void setUnderline2() {
        execJs("javascript:setUnderline();");
    }

    public void toHtml2(boolean flag) {
        execJs("javascript:toHtml(" + (flag ? "true" : "false") + ");");
    }

    public void toHtmlDraft2(boolean flag) {
        execJs("javascript:toHtmlDraft(" + (flag ? "true" : "false") + ");");
    }

    public void toJson2() {
        execJs("javascript:toJson();");
    }

    public void undo2() {
        execJs("javascript:undo();");
    }

    public void insertImages(String[] paths) {
        // Null or empty arrays send nothing. Paths are joined with commas and the trailing comma
        // is cut off, so a.png and b.png become "a.png,b.png" in one insertImage call.
        if (paths != null && paths.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (String path : paths) {
                sb.append(path);
                sb.append(',');
            }
            String joined = sb.substring(0, sb.length() - 1);
            execJs("javascript:insertImage(" + jsString(joined) + ");");
        }
    }

    public void clearSectionSelect2() {
        execJs("javascript:clearSectionSelect();");
    }

    public void getSelectText3() {
        execJs("javascript:getSelectText();");
    }

    public void setAutoSelectAll(boolean enabled) {
        execJs("javascript:setAutoSelectAll(" + (enabled ? "true" : "false") + ");");
    }

    public void setBrushColor(String color) {
        execJs(String.format("javascript:setBrushColor(%s);", jsString(color)));
    }

    public void setFontSize(int size) {
        // Sent as a bare number; for example, 18 gives setFontSize(18);.
        execJs(String.format("javascript:setFontSize(%s);", Integer.valueOf(size)));
    }

    public void setHtml(String html) {
        execJs(String.format("javascript:setHtml(%s);", jsString(html)));
    }

    public void setLoadDefaultStyle(boolean loadDefaultStyle) {
    }

    public void setOnHandleBackPressListener(RichBackPressListener richBackPressListener) {
        this.backPressListener = richBackPressListener;
    }

    public void setPlaceHolder(String text) {
        postDelayed(() -> applyPlaceHolder(text), 0);
    }

    public void setTextColor(String color) {
        // Callers pass the colour without '#'; 9B9B9B is sent as "#9B9B9B".
        execJs(String.format("javascript:setTextColor(%s);", jsString("#" + color)));
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        return super.startActionMode(callback);
    }

    public void firstOpenKeyboard2() {
        execJs("javascript:firstOpenKeyboard();");
    }

    public void insertImage2(String path) {
        execJs("javascript:insertImage(" + jsString(path) + ");");
    }

    public interface RichBackPressListener {
        void onBackPress();
    }

    private class RichPageClient extends WebViewClient {
        private void sendEditContent() {
            // Chooses initEdit when editMode is set, else initDetail. The content is read when
            // this delayed task runs, then cleared.
            if (editMode) {
                execJs(String.format("javascript:initEdit(%s);", new Gson().toJson(pendingContent)));
            } else {
                execJs(String.format("javascript:initDetail(%s);", new Gson().toJson(pendingContent)));
            }
            pendingContent = null;
            if (javaScriptListener != null) {
                javaScriptListener.onPageReady();
            }
        }

        private void sendDefaultStyle() {
            // Sends the parked style, clears it and reports readiness, as sendEditContent does for
            // content.
            execJs(String.format("javascript:initDefaultStyle(%s);", new Gson().toJson(pendingStyle)));
            pendingStyle = null;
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
            // Set first so the image refresh replayed at 100 ms runs rather than being parked
            // again.
            pageLoaded = true;
            if (deferred) {
                setDeferred();
            }
            // When the edit select-all preference is off, the page's auto-select is turned off
            // before any content arrives.
            if (!AppPrefs.getInstance().isEditDefaultSelAll()) {
                setAutoSelectAll(false);
            }
            // Content is checked before style: if both were parked, only the content is sent here
            // and pendingStyle stays set. Each branch fires onPageReady once, 80 ms after load.
            if (pendingContent != null) {
                execJs("javascript:focus();");
                RichWebView.this.postDelayed(() -> sendEditContent(), 80);
            } else if (pendingStyle != null) {
                execJs("javascript:focus();");
                RichWebView.this.postDelayed(() -> sendDefaultStyle(), 80);
            } else {
                RichWebView.this.postDelayed(() -> notifyPageReady(), 80);
            }
            // The 100 ms delay puts the refresh after the 80 ms content or style task.
            if (!TextUtils.isEmpty(pendingRefreshScript)) {
                RichWebView.this.postDelayed(() -> refreshImages(), 100);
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
            RichWebView.this.refreshAllImages();
        }
    }
}
