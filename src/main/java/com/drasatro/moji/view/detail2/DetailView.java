/*
 * Shows a diary's detail page in a nested scroll view, with a DetailWebView for the content and an
 * ImageView for the paper background. bindDiary first hides the background view. In light theme
 * only, it resolves the diary's background id to a Pager row and loads that image through the
 * app-wide Glide RequestManager; then it passes the JSON content to the web view. The Pager's mode
 * chooses between loading the file as the view's image and drawing it as a tiled background.
 * Events from the page's JavaScript reach the outside through three optional listeners: saved
 * plain text, image clicks and data finished.
 */
package com.drasatro.moji.view.detail2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.drasatro.moji.R;
import com.drasatro.moji.app.MoJiApplication;
import com.drasatro.moji.fresh.FreshQueryBuilder;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.model.Pager;
import com.drasatro.moji.widget.h5.DetailWebView;
import com.drasatro.moji.widget.h5.JsonContent;

import app.category.PagerQuery;

import database.DatabaseManager;

import editor.EditorJsListener;

import com.bumptech.glide.RequestManager;

import com.bumptech.glide.request.target.Target;

import app.util.AppPrefs;

public class DetailView extends NestedScrollView {

    /**
     * Renders the diary content; getWebView exposes it to callers.
     */
    private DetailWebView webView;

    /**
     * Target for every background load; bindDiary sets it to GONE on each call.
     */
    private ImageView backgroundView;

    private Diary diary;

    public DetailView(Context context) {
        this(context, null);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_detail_scroll, this, true);
        backgroundView = findViewById(R.id.detail_background_view);
        webView = findViewById(R.id.detail_web_view);

        webView.enableWideViewport();
        // Only save, image-click and data-finish events are forwarded, each to its own listener;
        // all other callbacks are ignored here.
        webView.setOnJavaScriptListener(new EditorJsListener() {
            @Override
            public void onPageReady() {
            }

            @Override
            public void onSaveRequested(boolean canUndo, boolean canRedo, String plain, String html, String json, String note) {
                // Listeners are optional and set through setters, so a page event can arrive
                // before any listener exists and is then dropped.
                if (dataChangeListener != null) {
                    // Only the plain text is forwarded; the html, json and note arguments are
                    // discarded.
                    dataChangeListener.onDataChange(plain);
                }
            }

            @Override
            public void onTextCountChanged(boolean show, int keyboardHeight) {

            }

            @Override
            public void onImageClick(String fileName, int width, String sha) {
                if (imageClickListener != null) {
                    // Forwards the file name, width and sha unchanged.
                    imageClickListener.onImageClick(fileName, width, sha);
                }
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
                if (dataFinishListener != null) {
                    dataFinishListener.onDataFinish();
                }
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

    public DetailView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public void bindDiary(Diary diary, JsonContent jsonContent) {
        // The view is hidden on every bind. In dark theme no database query or image load happens
        // at all, so the background from an earlier bind is not replaced.
        backgroundView.setVisibility(GONE);
        if (!AppPrefs.getInstance().shouldUseDarkTheme()) {
            applyBackground(diary);
        }

        this.diary = diary;

        webView.setJsonContent(jsonContent);
    }

    public void refreshWebView() {
        webView.refreshAllImages();
    }

    /**
     * There are three outcomes: a matching row goes to loadPagerBackground; background id 0 or no
     * matching row gives a transparent color and a fresh load into the view.
     */
    private void applyBackground(Diary diary) {
        if (diary.getBackgroundId() != 0) {
            FreshQueryBuilder<Pager> queryBuilder = new PagerQuery();
            queryBuilder.setCondition(String.format("id=%s", diary.getBackgroundId()));
            Pager background = DatabaseManager.getInstance().queryFirst(queryBuilder);

            if (background != null) {
                // Uses the application-wide RequestManager, not one tied to this view's lifecycle.
                loadPagerBackground(MoJiApplication.appHelper, background);
            } else {
                backgroundView.setBackgroundColor(Color.TRANSPARENT);
                // Starting a new Glide request on the same view replaces any earlier background
                // request for it.
                MoJiApplication.appHelper.asBitmap().load("").apply(new RequestOptions().dontAnimate()).into(backgroundView);
            }
        } else {
            backgroundView.setBackgroundColor(Color.TRANSPARENT);
            MoJiApplication.appHelper.asBitmap().load("").apply(new RequestOptions().dontAnimate()).into(backgroundView);
        }
    }

    /**
     * Mode 1 decodes the file and sets it as the view's tiled background drawable. Mode 0, and any
     * mode other than 1, loads the same file as the view's image without a fade.
     */
    public void loadPagerBackground(RequestManager imageLoader, Pager background) {
        if (background.getMode() == 0) {
            imageLoader.asBitmap().load(getContext().getFilesDir() + "/pager/" + background.getFileName()).apply(new RequestOptions().dontAnimate()).into(backgroundView);
        } else if (background.getMode() == 1) { //纹理
            imageLoader.asBitmap().load(getContext().getFilesDir() + "/pager/" + background.getFileName()).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    // Returning false lets Glide carry on with its default failure handling.
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), resource);
                    // Repeating on both axes lets a small texture tile fill the whole view,
                    // however large the view is.
                    bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    bitmapDrawable.setDither(false);
                    // submit delivers on the loader's thread; the view changes on the main thread.
                    backgroundView.post(() -> backgroundView.setBackground(bitmapDrawable));
                    // Returning false lets the submitted request complete normally as well.
                    return false;
                }
            }).submit(Integer.MIN_VALUE, Integer.MIN_VALUE);
        } else {
            imageLoader.asBitmap().load(getContext().getFilesDir() + "/pager/" + background.getFileName()).apply(new RequestOptions().dontAnimate()).into(backgroundView);
        }
    }

    public DetailWebView getWebView() {
        return webView;
    }

    /**
     * Each listener slot holds one instance; calling a setter replaces the previous one, and
     * passing null turns that event off.
     */
    private OnDataChangeListener dataChangeListener;

    public void setOnDataChangeListener(OnDataChangeListener listener) {
        this.dataChangeListener = listener;
    }

    private OnImageClickListener imageClickListener;

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.imageClickListener = listener;
    }

    private OnDataFinishListener dataFinishListener;

    public void setOnDataFinishListener(OnDataFinishListener listener) {
        this.dataFinishListener = listener;
    }

    public interface OnDataChangeListener {
        void onDataChange(String text);
    }

    public interface OnImageClickListener {
        void onImageClick(String fileName, int width, String sha);
    }

    public interface OnDataFinishListener {
        void onDataFinish();
    }
}
