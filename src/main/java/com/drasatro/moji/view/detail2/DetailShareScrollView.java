/*
 * Shows one diary inside a nested scroll view, for sharing. The diary is drawn by a DetailWebView
 * whose minimum height follows the screen width at a fixed ratio. bindDiary passes the JSON
 * content to the web view. It also looks up the diary's paper background in the database and hands
 * the file path and the current dark-theme flag to the web view. When the page reports ready
 * through its JavaScript listener, onWebReady shows the watermark. The other public methods each
 * toggle a date or watermark in the web view, and every other listener callback does nothing.
 */
package com.drasatro.moji.view.detail2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import androidx.core.widget.NestedScrollView;

import com.drasatro.moji.R;
import com.drasatro.moji.fresh.FreshQueryBuilder;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.model.Pager;
import com.drasatro.moji.widget.h5.DetailWebView;
import com.drasatro.moji.widget.h5.JsonContent;

import app.category.PagerQuery;

import database.DatabaseManager;

import app.util.AppPrefs;
import app.util.DeviceUtils;

import editor.EditorJsListener;

public class DetailShareScrollView extends NestedScrollView {

    /**
     * Renders the diary content; bindDiary, the four toggle methods and getWebView all act on this
     * one instance.
     */
    private DetailWebView webView;

    private ImageView backgroundView;

    private Diary diary;

    private boolean darkMode;

    /**
     * Chains to the two-argument constructor, so initViews runs exactly once whichever constructor
     * is used.
     */
    public DetailShareScrollView(Context context) {
        this(context, null);
    }

    private void initViews(Context context) {
        // Attaching to this view makes the inflated children part of the scroll view, which is
        // what lets the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_detail_share_scroll, this, true);
        backgroundView = findViewById(R.id.background_view);
        webView = findViewById(R.id.web_view);

        darkMode = AppPrefs.getInstance().shouldUseDarkTheme();
        // Minimum height keeps the 360:450 width-to-height ratio of the screen width, so a 1080 px
        // wide screen asks for 1350 px.
        webView.setMinimumHeight((int) (
                (float) DeviceUtils.getScreenWidth(context) * DeviceUtils.dp2px(context, 450) / DeviceUtils.dp2px(context, 360)));

        webView.enableWideViewport();
        // Of all the callbacks below, only onPageReady does anything; save, style, image, keyboard
        // and height events from the page are ignored in this view.
        webView.setOnJavaScriptListener(new EditorJsListener() {
            @Override
            public void onPageReady() {
                // The qualified this reaches the outer view's method from inside the anonymous
                // listener.
                DetailShareScrollView.this.onWebReady();
            }

            @Override
            public void onSaveRequested(boolean canUndo, boolean canRedo, String plain, String html, String json, String note) {

            }

            @Override
            public void onTextCountChanged(boolean show, int keyboardHeight) {

            }

            @Override
            public void onImageClick(String fileName, int width, String sha) {

            }

            @Override
            public void onBackRequested(boolean bold, boolean italic, String fontFamily, String fontHex, String fontSize, String blockType) {

            }

            @Override
            public void onStyleChanged(boolean canUndo, boolean canRedo, boolean bold, boolean italic, boolean underline, boolean strikethrough, boolean now, boolean all, String fontHex, int alignment, int indentLevel, boolean inputMode) {

            }

            @Override
            public void onHeightChanged(int progress) {

            }

            @Override
            public void onDataFinish() {

            }

            @Override
            public void onKeyboardStateChanged(boolean inputMode) {

            }

            @Override
            public void onAddImage(int errorCode, String msg) {

            }

            @Override
            public void onAutoSelect() {

            }

            @Override
            public void onHtml(String url) {

            }
        });
    }

    public DetailShareScrollView(Context context, AttributeSet attrs) {
        // The super call must come first, and initViews then inflates into the finished ViewGroup.
        super(context, attrs);

        initViews(context);
    }

    /**
     * The diary must be non-null. The web view receives its content before the background, so
     * setPaper is always called after setJsonContent.
     */
    public void bindDiary(Diary diary, JsonContent jsonContent) {
        this.diary = diary;

        webView.setJsonContent(jsonContent);

        // The path stays empty when the diary has background id 0 or when no Pager row matches the
        // id, and it is passed on unchanged in both cases.
        String backgroundPath = "";
        if (diary.getBackgroundId() != 0) {
            FreshQueryBuilder<Pager> queryBuilder = new PagerQuery();
            // The id filter is handed to setCondition as a formatted string, so the id is stored as a
            // number and never quoted.
            queryBuilder.setCondition(String.format("id=%s", diary.getBackgroundId()));
            // Returns null when no row has this id, which the check below handles.
            Pager background = DatabaseManager.getInstance().queryFirst(queryBuilder);
            if (background != null) {
                // For a file name like "a.png" this gives "<app files dir>/pager/a.png".
                backgroundPath = getContext().getFilesDir() + "/pager/" + background.getFileName();
            }
        }
        // The theme preference is read again here at bind time, not taken from the field captured
        // at construction, so a theme change made after construction reaches setPaper.
        webView.setPaper(backgroundPath, AppPrefs.getInstance().shouldUseDarkTheme());
    }

    /**
     * Pause, resume and clear only show or hide the date and watermark in the page; none of them
     * calls a WebView lifecycle method.
     */
    public void pauseWebView() {
        webView.hideDate2();
    }

    public void resumeWebView() {
        webView.hideWatermark2();
    }

    public void clearWebView() {
        webView.showDate2();
    }

    /**
     * Runs when the page's JavaScript reports ready, and is public so a caller can also force the
     * watermark on.
     */
    public void onWebReady() {
        webView.showWatermark2();
    }

    public DetailWebView getWebView() {
        return webView;
    }
}
