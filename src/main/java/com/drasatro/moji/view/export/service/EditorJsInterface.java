package com.drasatro.moji.view.export.service;

import android.webkit.JavascriptInterface;

/**
 * 编辑器接口
 */
public class EditorJsInterface {
    private ExportWebView.EditorListener listener;
    /**
     * Plain public fields; only the web view's stored image-count and image-list results write to
     * them here.
     */
    public int imageCount;
    public String imageList;

    /**
     * Called from the page once it has finished rendering the data. It does nothing when no
     * listener is set.
     */
    @JavascriptInterface
    public void onDataFinish() {
        if (listener == null) {
            return;
        }
        listener.onDataFinish();
    }

    public void setListener(ExportWebView.EditorListener listener) {
        this.listener = listener;
    }
}
