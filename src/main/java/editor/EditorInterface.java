/*
 * Bridge from the page's JavaScript to Java. Each call first records the values it carries in
 * public fields, so Java code can read the latest state without waiting for a callback. It then
 * posts the call to the main looper, where the listener is checked and invoked. A call that
 * arrives while no listener is set is dropped, not queued.
 */
package editor;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * The Java object the editor pages see as "nativeEditor". It keeps the last state the page
 * reported and hands each call to the {@link EditorJsListener} on the main thread.
 */
public class EditorInterface {

    /**
     * Only setImageCount writes this field.
     */
    public int imageCount;
    public String imageList;
    public int textCount;
    public String textColor;
    /**
     * The public state fields are written on the calling bridge thread and read from other threads
     * with no locking.
     */
    public int fontSize;
    public int alignment;
    public boolean sectionSelected;
    /**
     * Set by the style popup, not by the page: whether paragraph editing is on.
     */
    public boolean paragraphEdit;

    /**
     * WebView runs JavascriptInterface methods on its own background thread, so every listener
     * call is posted to the main thread through this handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private EditorJsListener listener;

    public void setListener(EditorJsListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is checked when the runnable runs, not when it is posted. A listener cleared in
     * between drops the call, and one set in between receives it.
     */
    private void post(Runnable runnable) {
        handler.post(() -> {
            if (listener != null) {
                runnable.run();
            }
        });
    }

    @JavascriptInterface
    public void setImageCount(int count) {
        // Only stores the count; no listener call is made.
        imageCount = count;
    }

    @JavascriptInterface
    public void onStyleChanged(boolean canUndo, boolean isBold, boolean isItalic, boolean isStrike,
                               boolean isUnderline, boolean hasOrderedList, boolean hasUnorderedList,
                               boolean canRedo, String textColor, int fontSize, int alignment,
                               boolean sectionSelected) {
        // The fields are updated before the post, so they already hold the new values when the
        // listener's onStyleChanged runs.
        this.textColor = textColor;
        this.fontSize = fontSize;
        this.alignment = alignment;
        this.sectionSelected = sectionSelected;
        post(() -> listener.onStyleChanged(canUndo, isBold, isItalic, isStrike, isUnderline,
                hasOrderedList, hasUnorderedList, canRedo, textColor, fontSize, alignment, sectionSelected));
    }

    @JavascriptInterface
    public void onTextCountChanged(boolean canSave, int textCount) {
        // Stored before posting, as in onStyleChanged.
        this.textCount = textCount;
        post(() -> listener.onTextCountChanged(canSave, textCount));
    }

    @JavascriptInterface
    public void onHeightChanged(int height) {
        post(() -> listener.onHeightChanged(height));
    }

    @JavascriptInterface
    public void onKeyboardStateChanged(boolean visible) {
        post(() -> listener.onKeyboardStateChanged(visible));
    }

    @JavascriptInterface
    public void onBackRequested(boolean shouldHandle, boolean preventFinish, String content,
                                String summary, String contentQuery, String mediaList) {
        // Back and save replies carry the draft only in the callback; nothing is cached in fields.
        post(() -> listener.onBackRequested(shouldHandle, preventFinish, content, summary, contentQuery, mediaList));
    }

    @JavascriptInterface
    public void onSaveRequested(boolean shouldFinish, boolean isEmpty, String content,
                                String summary, String contentQuery, String mediaList) {
        post(() -> listener.onSaveRequested(shouldFinish, isEmpty, content, summary, contentQuery, mediaList));
    }

    @JavascriptInterface
    public void onHtml(String html) {
        post(() -> listener.onHtml(html));
    }

    @JavascriptInterface
    public void onAddImage(int index, String placeholder) {
        post(() -> listener.onAddImage(index, placeholder));
    }

    @JavascriptInterface
    public void onImageClick(String fileName, int position, String photos) {
        post(() -> listener.onImageClick(fileName, position, photos));
    }

    @JavascriptInterface
    public void onPageReady() {
        post(() -> listener.onPageReady());
    }

    @JavascriptInterface
    public void onDataFinish() {
        post(() -> listener.onDataFinish());
    }

    @JavascriptInterface
    public void onAutoSelect() {
        post(() -> listener.onAutoSelect());
    }
}
