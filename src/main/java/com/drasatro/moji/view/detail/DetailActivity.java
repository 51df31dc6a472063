/*
 * Displays a single diary passed in the launching intent and lets the user open its images, edit
 * it or share it. initData builds a DetailPresenter, which loads the content on a worker thread
 * and reads the background; the presenter then calls back showDiary, showBackground or
 * onLoadError. EventBus keeps the screen current: an Event of type 2 makes the presenter reload
 * the diary, and an Order upgrades the cached user. Sharing goes through a ShareDialog that is
 * built on first use, a daily limit for free users, a storage-permission check below API 29 and a
 * keyword check before ShareDialog.finishShare runs.
 */
package com.drasatro.moji.view.detail;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.drasatro.moji.R;
import com.drasatro.moji.base.activity.BaseActivity;
import com.drasatro.moji.base.dialog.BaseDialog;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.model.Event;
import com.drasatro.moji.model.Order;
import com.drasatro.moji.view.detail2.DetailShareScrollView;
import com.drasatro.moji.view.detail2.DetailView;
import com.drasatro.moji.view.share.ShareBase;
import com.drasatro.moji.view.share.ShareDialog;
import com.drasatro.moji.view.update.UpdateActivity;
import com.drasatro.moji.view.vip.VIPActivity;
import com.drasatro.moji.widget.h5.JsonContent;
import com.drasatro.moji.widget.media.ImageGalleryActivity;

import app.support.VipUtil;

import mvp.base.BasePresenter2;
import contract.DiaryDetailView;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import permission.PermissionCallback;
import permission.PermissionUtils;

import app.util.AppPrefs;
import app.util.AppResources;
import app.util.DeviceUtils;
import app.util.EventLogger;
import app.util.KeywordMatcher;
import app.util.ToastUtils;
import app.util.ViewCaptureUtils;

public class DetailActivity  extends BaseActivity implements View.OnClickListener, DiaryDetailView, PermissionCallback {
    @BindView(R.id.detail)
    DetailView mDetailView;
    @BindView(R.id.scrollView)
    DetailShareScrollView mDetailShareView;
    @BindView(R.id.detail_image_pager)
    ImageView mImagePager;
    @BindView(R.id.device_top_view)
    View mLine;

    /**
     * Created in initData only when the intent carries a diary, so it stays null if the activity
     * finishes early; the event handler checks for that.
     */
    private DetailPresenter presenter;
    /**
     * Built and wired on the first share tap and reused afterwards, so its checkbox state survives
     * between taps.
     */
    private ShareDialog shareDialog;

    /**
     * The diary travels under the "diary" extra, the key initData reads back with
     * getSerializableExtra, so the value put here must be Serializable.
     */
    public static void start(Context context, Diary diary) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("diary", diary.cloneDiary());
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail;
    }

    @Override
    public void setPresenter(BasePresenter2 presenter) {

    }

    @SuppressLint("InflateParams")
    @Override
    protected void initViews() {
        mDetailView.setOnImageClickListener((filePath, order, pathStr) ->
                openImageGallery(filePath, order, pathStr));
    }

    /**
     * pathStr is a comma-separated list; each entry is resolved by the presenter, and order is the
     * index the gallery opens at, e.g. "a.jpg,b.jpg" with order 1 opens on b.jpg. The logged label
     * depends on whether the cached user's VIP is active.
     */
    private void openImageGallery(String filePath, int order, String pathStr) {
        ImageGalleryActivity.launchWithPaths(this,
                presenter.resolveImagePaths(pathStr.split(",")), order);
        EventLogger.logEvent(this, "diary_photo", presenter.isVipUser() ? "会员" : "非会员");
    }

    @Override
    protected void initData() {
        // Registration comes before the null check below, so even when the activity finishes at
        // once, onDestroy still has a registration to remove.
        EventBus.getDefault().register(this);


        Diary diary = (Diary) getIntent().getSerializableExtra("diary");
        if (diary == null) {
            finish();
            return;
        }
        // The presenter constructor runs start(), which must create its section list before
        // loadContentAsync fills it.
        presenter = new DetailPresenter(this, diary);
        presenter.loadContentAsync();
        // In dark mode the background image is not requested here.
        if (!darkMode) {
            presenter.loadBackground();
        }
        // A diary with no owner guid cannot be edited, so the edit button is hidden; onClick also
        // ignores it in that case.
        if (TextUtils.isEmpty(diary.getUserGuid())) {
            findViewById(R.id.img1).setVisibility(View.INVISIBLE);
        }

    }

    @Subscribe
    public void onEventMainThread(Event event) {
        // Events can arrive after destruction or when the intent had no diary and no presenter was
        // made.
        if (isDestroyed() || presenter == null) {
            return;
        }
        if (event.getType() == 2) {
            presenter.reloadDiary();
        }
    }


    @Override
    public void showDiary(Diary diary, JsonContent content) {
        // The content arrives asynchronously and may land after the activity is gone.
        if (isDestroyed()) {
            return;
        }
        mDetailView.bindDiary(diary, content);
    }

    @Override
    public void onLoadError(int errorCode) {
        ToastUtils.showToastRes(this, errorCode);
    }

    @Override
    public void showBackground(final String url) {
        if (isDestroyed()) {
            return;
        }
        // The top view is made transparent before the image loads, so the background can show
        // through behind it.
        mLine.setBackgroundColor(Color.TRANSPARENT);
        // Integer.MIN_VALUE asks for the image at its original size
        Glide.with(this)
                .asBitmap()
                .load(url)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        if (isDestroyed()) {
                            return false;
                        }
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), resource);
                        // Repeat tiling fills the image view with copies of the bitmap instead of
                        // stretching one copy.
                        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        drawable.setDither(false);
                        // submit delivers on the loader's thread; the view changes on the main
                        // thread.
                        mImagePager.post(() -> mImagePager.setBackground(drawable));
                        // Returning false leaves the result to the target as usual; the drawable
                        // was already handed to the view above.
                        return false;
                    }
                })
                .submit(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    @Override
    public void showPermissionDenied(int type) {
        // API 33 and later get a different message text. The negative button opens app settings
        // through dismissDialog, and the dialog cannot be cancelled by touching outside it.
        new BaseDialog.Builder(this)
                .setTitle(R.string.permission_denied)
                .setMessageRes(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                        R.string.permission_denied_tip_33 : R.string.permission_denied_tip)
                .setNegativeListener(view -> {
                    dismissDialog(view);
                })
                .setNegativeText(R.string.sure)
                .setTextColor(AppResources.getColor2(R.color.accent_color))
                .setPositiveText(R.string.cancel)
                .setCancelable(false)
                .create()
                .show();
    }

    @OnClick({R.id.close, R.id.share, R.id.img1})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close: {
                finish();
                break;
            }
            case R.id.img1: {
                // Both edit and share are gated on the presenter's isEditable flag and show a wait
                // message while it is false.
                if (!presenter.isEditable()) {
                    ToastUtils.showToastTextFallback(this, "请等待图片下载完成");
                    return;
                }
                if (TextUtils.isEmpty(presenter.diary.getUserGuid())) {
                    return;
                }
                UpdateActivity.start(this, presenter.diary);
                EventLogger.logEvent(this, "diary_date_count");
                break;
            }
            case R.id.share:
                if (!presenter.isEditable()) {
                    ToastUtils.showToastTextFallback(this, "请等待图片下载完成");
                    return;
                }
                // On the first share tap the dialog is created and its listeners and summary text
                // are set; on later taps only the web view state is re-applied.
                if (shareDialog == null) {
                    shareDialog = new ShareDialog(this);
                    shareDialog.setSelectionListener(new ShareDialog.SelectionListener() {
                        @Override
                        public void onDateChanged(boolean checked) {
                            // Checking is logged before the VIP test, so a free user's attempt is
                            // counted even though the box is reset below.
                            if (checked) {
                                EventLogger.logEvent(DetailActivity.this, "diary_share_date");
                            }
                            // VIP users toggle the share view directly: a checked date box calls
                            // pauseWebView and an unchecked one calls clearWebView.
                            if (presenter.isVipUser()) {
                                if (checked) {
                                    mDetailShareView.pauseWebView();
                                } else {
                                    mDetailShareView.clearWebView();
                                }
                                return;
                            }
                            new BaseDialog.Builder(DetailActivity.this)
                                    .setTitle(R.string.upgrade_vip_tip)
                                    .setMessageRes(R.string.remote_share_date_tip)
                                    .setNegativeText(R.string.upgrade_now)
                                    .setNegativeListener(this::openVipForDate)
                                    .setTextColor(AppResources.getColor2(R.color.accent_color))
                                    .setPositiveText(R.string.cancel)
                                    .create()
                                    .show();
                            // Free users cannot keep the option, so the checkbox is turned back
                            // off after the upgrade dialog is shown.
                            shareDialog.setDateChecked(false);
                        }

                        @Override
                        public void onWatermarkChanged(boolean checked) {
                            if (checked) {
                                EventLogger.logEvent(DetailActivity.this, "diary_share_qrcode");
                            }
                            // For VIP users a checked watermark box calls resumeWebView and an
                            // unchecked one calls onWebReady, the same pairing the delayed task
                            // below re-applies.
                            if (presenter.isVipUser()) {
                                if (checked) {
                                    mDetailShareView.resumeWebView();
                                } else {
                                    mDetailShareView.onWebReady();
                                }
                                return;
                            }
                            new BaseDialog.Builder(DetailActivity.this)
                                    .setTitle(R.string.upgrade_vip_tip)
                                    .setMessageRes(R.string.remote_share_water_tip)
                                    .setNegativeText(R.string.upgrade_now)
                                    .setNegativeListener(this::openVipForWatermark)
                                    .setTextColor(AppResources.getColor2(R.color.accent_color))
                                    .setPositiveText(R.string.cancel)
                                    .create()
                                    .show();
                            shareDialog.setWatermarkChecked(false);
                        }

                        // The two helpers differ only in the number passed to VIPActivity.launch,
                        // which tells the upgrade screen which option led there.
                        private void openVipForWatermark(View v) {
                            VIPActivity.launch(DetailActivity.this, false, 5);
                        }

                        private void openVipForDate(View v) {
                            VIPActivity.launch(DetailActivity.this, false, 6);
                        }
                    });
                    shareDialog.setShareHandler((share, isForward, params, weiboList) ->
                            onShareRequested(share, isForward, params, weiboList));
                    shareDialog.setClickListener(() -> setShareScreenshot());
                    // The diary summary fills all three text slots of the share content.
                    shareDialog.setShareContent(this, presenter.diary.getSummary(),
                            presenter.diary.getSummary(), presenter.diary.getSummary());
                } else {
                    // After a 500 ms delay the share view is brought back in line with the
                    // dialog's two checkboxes, using the same pairings as the listeners above.
                    DeviceUtils.postDelayedBackground(new Runnable() {
                        @Override
                        public void run() {
                            if (shareDialog == null) {
                                return;
                            }
                            if (shareDialog.isDateChecked()) {
                                mDetailShareView.pauseWebView();
                            } else {
                                mDetailShareView.clearWebView();
                            }
                            if (shareDialog.isWatermarkChecked()) {
                                mDetailShareView.resumeWebView();
                            } else {
                                mDetailShareView.onWebReady();
                            }
                        }
                    }, 500);
                }
                // Free users are limited by a stored count and timestamp. With a count of at least
                // 2 and a last time within 86,400,000 ms (24 hours), an upgrade dialog is shown
                // instead of the share dialog. For example, a count of 2 and a last share 3 hours
                // ago is blocked, while 30 hours ago resets the count to 0 and the dialog opens.
                if (!VipUtil.isVipActive(presenter.user)) {
                    int times = AppPrefs.getInstance().getSstcValue();
                    long lastDate = AppPrefs.getInstance().getSstdValue();
                    if (times >= 2) {
                        if ((System.currentTimeMillis() - lastDate) < 24 * 60 * 60 * 1000) {
                            new BaseDialog.Builder(this)
                                    .setTitle(R.string.open_vip)
                                    .setMessageRes(R.string.open_vip_share_tip)
                                    .setNegativeText(R.string.upgrade_vip_now)
                                    .setNegativeListener(this::openVipFromDialog)
                                    .setTextColor(AppResources.getColor2(R.color.accent_color))
                                    .setPositiveText(R.string.cancel)
                                    .create()
                                    .show();
                            return;
                        } else {
                            AppPrefs.getInstance().setSstcValue(0);
                        }
                    }
                }
                shareDialog.show();
        }
    }

    /**
     * Returning true consumes the click, so the item's default handling does not run. The web view
     * copies the selected text and the action mode closes 200 ms later.
     */
    private boolean finishActionModeAfterCopy(ActionMode mode, MenuItem menuItem) {
        mDetailView.getWebView().getSelectText2();
        DeviceUtils.postDelayed(mode::finish, 200);
        return true;
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        // Each menu item titled with one of the three copy labels gets a click handler that ends
        // the mode after copying.
        final Menu menu = mode.getMenu();
        int size = menu.size();
        for (int i = 0; i < size; ++i) {
            MenuItem item = menu.getItem(i);
            item.getItemId();
            // An item with a null title stops the scan, and the method then returns before
            // super.onActionModeStarted is called.
            if (item.getTitle() == null) {
                return;
            }
            String title = item.getTitle().toString();
            if ("复制".equalsIgnoreCase(title) || "復製".equalsIgnoreCase(title) || "copy".equalsIgnoreCase(title)) {
                item.setOnMenuItemClickListener(menuItem -> finishActionModeAfterCopy(mode, menuItem));
            }
        }
        super.onActionModeStarted(mode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration at the start of initData.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onEventMainThread(Order order) {
        // The presenter's user gets the VIP type from the order, and the updated user is then
        // saved to preferences.
        VipUtil.grantVip(presenter.user, order.getVipType());
        AppPrefs.getInstance().saveUser(presenter.user);
    }

    private void openVipFromDialog(View view) {
        VIPActivity.launch(this, false, 4);
    }


    /**
     * The share dialog is dismissed right after the share is prepared; finishShare is called on it
     * later, once the keyword check completes.
     */
    private void onShareRequested(ShareBase share, boolean isForward, HashMap<String, String> params, String weiboList) {
        prepareShare(share, isForward, params, weiboList);
        shareDialog.dismiss();
    }

    public void prepareShare(ShareBase share, boolean isForward, HashMap<String, String> params, String weiboList) {
        // On API 29 and later the share goes straight to the keyword check without asking for
        // storage permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            showLoadingWithMessage("加载中...");
            checkSensitiveWordsAndShare(share, isForward, params, weiboList);
            return;
        }
        // Already has storage permission
        if (PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showLoadingWithMessage("加载中...");
            checkSensitiveWordsAndShare(share, isForward, params, weiboList);
        } else {
            // Show rationale dialog
            showPermissionRationaleDialog(
                    R.string.request_storage_permission_title_tip,
                    R.string.request_storage_permission_msg_tip,
                    this::requestStoragePermission,
                    this::showPermissionSettingsDialog
            );
        }
    }

    private void emitDiaryContent(ObservableEmitter<String> emitter) {
        // The matched keyword is emitted, or an empty value when nothing matched, as the
        // subscriber in checkSensitiveWordsAndShare expects.
        emitter.onNext(KeywordMatcher.findKeyword(presenter.diary.getContentQuery()));
    }

    /**
     * The keyword search runs on a new thread and its result is handled on the main thread, where
     * the loading indicator started in prepareShare is dismissed on every outcome.
     */
    public void checkSensitiveWordsAndShare(ShareBase share, boolean isForward,
                                            HashMap<String, String> params, String weiboList) {
        Observable.<String>create(this::emitDiaryContent)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String sc) {
                        dismissLoading();
                        // An empty match lets the share finish; otherwise a dialog names the first
                        // keyword found and nothing is shared.
                        if (TextUtils.isEmpty(sc)) {
                            shareDialog.finishShare(share, isForward, params, weiboList);
                        } else {
                            new BaseDialog.Builder(DetailActivity.this)
                                    .setTitle(R.string.share_error_title)
                                    .setMessage(String.format("依据政策要求，分享内容含敏感关键词\"%s\"等，请您更改内容后重新分享。", sc))
                                    .setNegativeText(R.string.sure)
                                    .setTextColor(AppResources.getColor2(R.color.accent_color))
                                    .setPositiveText(R.string.cancel)
                                    .create()
                                    .show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the loading indicator is removed and no share happens.
                        dismissLoading();
                    }

                    @Override
                    public void onComplete() {
                        dismissLoading();
                    }
                });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission result is handed on with this activity as the PermissionCallback.
        PermissionUtils.handlePermissionResult(requestCode, permissions, grantResults, this);
    }

    private void setShareScreenshot() {
        // The share image is taken from the scroll view's first child, the content inside it, and
        // handed to the dialog.
        shareDialog.setBitmap(ViewCaptureUtils.captureView(mDetailShareView.getChildAt(0)));
    }

    private void dismissDialog(View v) {
        openAppSettings();
    }


    private void requestStoragePermission(View v) {
        // Request code 4 identifies this request when the result is passed to PermissionUtils.
        PermissionUtils.requestPermission(
                this,
                4,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        );
    }

    private void openAppSettings(View v) {
        // Opens the system application settings screen.
        startActivity(new Intent(Settings.ACTION_APPLICATION_SETTINGS));
    }

    private void showPermissionSettingsDialog(View v) {
        showSettingsDialog(
                R.string.permission_tip,
                R.string.storage_permission,
                this::openAppSettings,
                null
        );
    }

    /**
     * A non-cancelable dialog whose negative button leads to the permission request and whose
     * positive button is labelled cancel.
     */
    private void showPermissionRationaleDialog(int titleRes, int messageRes, View.OnClickListener negativeListener,
                                               View.OnClickListener positiveListener) {
        new BaseDialog.Builder(this)
                .setTitle(titleRes)
                .setMessageRes(messageRes)
                .setNegativeText(R.string.to_request_permission)
                .setPositiveText(R.string.cancel)
                .setNegativeListener(negativeListener)
                .setPositiveListener(positiveListener)
                .setTextColor(AppResources.getColor2(R.color.accent_color))
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Same layout as the rationale dialog, but its negative button leads to settings.
     */
    private void showSettingsDialog(int titleRes, int messageRes, View.OnClickListener negativeListener,
                                    View.OnClickListener positiveListener) {
        new BaseDialog.Builder(this)
                .setTitle(titleRes)
                .setMessageRes(messageRes)
                .setNegativeText(R.string.go_to_setting)
                .setPositiveText(R.string.cancel)
                .setNegativeListener(negativeListener)
                .setPositiveListener(positiveListener)
                .setTextColor(AppResources.getColor2(R.color.accent_color))
                .setCancelable(false)
                .create()
                .show();
    }
}
