/*
 * Shows a swipeable pager of diary pages, one DiaryDetailFragment per diary, and runs the share
 * flow for the diary the pager is on. initViews reads the intent extras and builds the presenter
 * and adapter, and initData then attaches the adapter and asks the presenter for the list. The
 * presenter answers through the DiaryView callbacks: showDiaries fills the pager, and showContent
 * binds one diary into the hidden mDetailView and opens the share dialog. A confirmed share passes
 * a storage-permission gate and then a keyword check on a background thread before
 * ShareDialog.finishShare runs.
 */
package com.drasatro.moji.view.detail3;

import mvp.base.BasePresenter2;
import diary.DiaryPageTransformer;
import app.contract.DiaryView;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.drasatro.moji.R;

import com.drasatro.moji.base.activity.BaseActivity;
import com.drasatro.moji.base.dialog.BaseDialog;
import com.drasatro.moji.model.Category;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.model.Event;
import com.drasatro.moji.view.detail2.DetailShareScrollView;
import com.drasatro.moji.view.share.ShareBase;
import com.drasatro.moji.view.share.ShareDialog;
import com.drasatro.moji.view.update.UpdateActivityH5V2;
import com.drasatro.moji.view.vip.VIPActivity;
import com.drasatro.moji.widget.h5.JsonContent;
import com.haibin.calendarview.Calendar;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import permission.PermissionCallback;
import permission.PermissionUtils;

import ui.TabPagerAdapter;

import app.util.AppPrefs;
import app.util.AppResources;
import app.util.DeviceUtils;
import app.util.EventLogger;
import app.util.KeywordMatcher;
import app.util.ToastUtils;
import app.util.ViewCaptureUtils;

import app.support.VipUtil;

public class DiaryDetailActivity extends BaseActivity implements DiaryView, PermissionCallback, View.OnClickListener {
    @BindView(R.id.scrollView)
    DetailShareScrollView mDetailView;
    @BindView(R.id.linear_tool_bar)
    LinearLayout mLinearToolBar;
    @BindView(R.id.vp_diary)
    ViewPager mViewPager;

    /**
     * Built on the first showShareDialog call and reused after that, so its listeners are attached
     * only once.
     */
    private ShareDialog shareDialog;
    private DiaryDetailPresenter presenter;
    private DiaryPagerAdapter pagerAdapter;
    /**
     * True until the first showDiaries has placed the pager, so the page selection caused by that
     * initial jump is not logged as a page turn.
     */
    private boolean firstLoad = true;


    /**
     * Runs on the thread set by subscribeOn in checkSensitiveAndShare and emits the matched
     * keyword. An empty result means the content passed the check.
     */
    private void emitContentQuery(ObservableEmitter<String> emit) {
        String contentQuery = presenter.getDiary().getContentQuery();
        String keyword = KeywordMatcher.findKeyword(contentQuery);
        emit.onNext(keyword);
    }

    /**
     * Returns true so the copy click is consumed here. The action mode is closed 200 ms later,
     * after getSelectText2 has been called on the current page's web view.
     */
    private boolean onCopyActionClicked(ActionMode mode, MenuItem item) {
        if (pagerAdapter.getCurrentFragment() != null) {
            if (pagerAdapter.getCurrentFragment() instanceof DiaryDetailFragment) {
                DiaryDetailFragment currentFragment = ((DiaryDetailFragment) pagerAdapter.getCurrentFragment());
                currentFragment.mDetailView.getWebView().getSelectText2();
            }
        }
        DeviceUtils.postDelayed(mode::finish,200);
        return true;
    }

    /**
     * Guarded by isDestroyed because it runs from a posted callback that can fire after the
     * activity has been destroyed.
     */
    private void showDetailView() {
        if (isDestroyed()) return;
        mDetailView.setVisibility(View.VISIBLE);
        firstLoad = false;
    }

    private void onShareConfirmed(ShareBase shareBase, boolean isSelectionMode, HashMap<String, String> replacementMap, String summary) {
        shareWithStoragePermission(shareBase, isSelectionMode, replacementMap, summary);
    }

    /**
     * Each start variant puts a clone of the diary into the intent, so the presenter does not work
     * on the caller's instance.
     */
    public static void start(Context context, Diary diary) {
        context.startActivity(new Intent(context, DiaryDetailActivity.class)
                .putExtra("diary", diary.cloneDiary()));
    }

    /**
     * A null category is left out of the intent, and initViews then reads it back as null.
     */
    public static void startWithCategory(Context context, Diary diary, Category category) {
        Intent intent = new Intent(context, DiaryDetailActivity.class)
                .putExtra("diary", diary.cloneDiary());
        if (category != null) intent.putExtra("category", category);
        context.startActivity(intent);
    }

    public static void startWithCalendar(Context context, Diary diary, Calendar calendar) {
        Intent intent = new Intent(context, DiaryDetailActivity.class)
                .putExtra("diary", diary.cloneDiary());
        if (calendar != null) intent.putExtra("calendar", calendar);
        context.startActivity(intent);
    }

    public static void startWithKeyword(Context context, Diary diary, String keyword) {
        Intent intent = new Intent(context, DiaryDetailActivity.class)
                .putExtra("diary", diary.cloneDiary());
        if (keyword != null) intent.putExtra("keyword", keyword);
        context.startActivity(intent);
    }

    /**
     * Only showPermissionDeniedDialog calls this, and it passes a null positive listener. The
     * dialog cannot be cancelled, so a button must be pressed to close it.
     */
    private void showAlertDialog(int title, int msg, View.OnClickListener cancel, View.OnClickListener dismiss) {
        new BaseDialog.Builder(this)
                .setTitle(title)
                .setMessageRes(msg)
                .setNegativeText(R.string.button_dismiss)
                .setPositiveText(R.string.button_confirm)
                .setNegativeListener(cancel)
                .setPositiveListener(dismiss)
                .setTextColor(AppResources.getColor2(R.color.theme_primary))
                .setCancelable2(false)
                .create().show();
    }

    /**
     * The negative button runs cancelListener and the positive button runs confirmListener. In the
     * one caller these request the permission and show the denied dialog.
     */
    private void showPermissionDialog(int title, int message, View.OnClickListener cancelListener, View.OnClickListener confirmListener) {
        new BaseDialog.Builder(this)
                .setTitle(title)
                .setMessageRes(message)
                .setNegativeText(R.string.permission_settings_action)
                .setPositiveText(R.string.button_confirm)
                .setNegativeListener(cancelListener)
                .setPositiveListener(confirmListener)
                .setTextColor(AppResources.getColor2(R.color.theme_primary))
                .setCancelable2(false)
                .create().show();
    }

    /**
     * Sets the share text to the diary summary in all three slots, syncs the detail view with the
     * dialog's checkboxes, and then opens the dialog unless the non-VIP daily limit blocks it.
     */
    private void showShareDialog() {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this);
            shareDialog.setSelectionListener(new ShareDialog.SelectionListener() {
                @Override
                public void onWatermarkChanged(boolean isChecked) {
                    if (isChecked) {
                        EventLogger.logEvent(DiaryDetailActivity.this, "diary_share_qrcode");
                    }
                    // When the user is not logged in, the toggle is not applied to mDetailView.
                    // Instead a dialog offers the VIP page with its own launch code.
                    if (!presenter.isLoggedIn()) {
                        new BaseDialog.Builder(DiaryDetailActivity.this)
                                .setTitle(R.string.activate_member)
                                .setMessageRes(R.string.member_waterMark_tip)
                                .setNegativeText(R.string.activate_member_later)
                                .setNegativeListener(this::openVipForQrCode)
                                .setTextColor(AppResources.getColor2(R.color.theme_primary))
                                .setPositiveText(R.string.button_confirm)
                                .create().show();
                        // The watermark box is set back to the value the user just chose, while
                        // the date box below is forced to false.
                        shareDialog.setWatermarkChecked(isChecked);
                    } else {
                        if (isChecked) {
                            mDetailView.resumeWebView();
                        } else {
                            mDetailView.onWebReady();
                        }
                    }
                }

                @Override
                public void onDateChanged(boolean isChecked) {
                    if (isChecked) EventLogger.logEvent(DiaryDetailActivity.this, "diary_share_date");
                    if (!presenter.isLoggedIn()) {
                        new BaseDialog.Builder(DiaryDetailActivity.this)
                                .setTitle(R.string.activate_member)
                                .setMessageRes(R.string.member_share_diary_tip)
                                .setNegativeText(R.string.activate_member_later)
                                .setNegativeListener(this::openVipForDate)
                                .setTextColor(AppResources.getColor2(R.color.theme_primary))
                                .setPositiveText(R.string.button_confirm)
                                .create().show();
                        shareDialog.setDateChecked(false);
                    } else {
                        // For a logged-in user, a checked date box calls pauseWebView and an
                        // unchecked one calls clearWebView. The 500 ms sync below applies the same
                        // mapping.
                        if (isChecked) {
                            mDetailView.pauseWebView();
                        } else {
                            mDetailView.clearWebView();
                        }
                    }
                }

                private void openVipForDate(View view) {
                    VIPActivity.launch(DiaryDetailActivity.this, false, 6);
                }

                private void openVipForQrCode(View view) {
                    VIPActivity.launch(DiaryDetailActivity.this, false, 5);
                }

            });
            // Confirming in the dialog starts the permission and keyword checks and does not share
            // at once.
            shareDialog.setShareHandler((base, isSelectionMode, replacementMap, summary) -> onShareConfirmed(base, isSelectionMode, replacementMap, summary));
            // Supplies the dialog with a bitmap of the share view when it asks for one.
            shareDialog.setClickListener(this::captureShareImage);
        }
        shareDialog.setShareContent(this,
                presenter.getDiary().getSummary(),
                presenter.getDiary().getSummary(),
                presenter.getDiary().getSummary());
        // 按分享弹窗的选项同步详情视图
        DeviceUtils.postDelayedBackground(new Runnable() {
            @Override
            public void run() {
                // This runs 500 ms later, so it reapplies both checkbox states after
                // setShareContent has been applied. Both the date branch and the watermark branch
                // run on every pass.
                if (shareDialog == null) return;
                if (shareDialog.isDateChecked()) {
                    mDetailView.pauseWebView();
                } else {
                    mDetailView.clearWebView();
                }

                if (shareDialog.isWatermarkChecked()) {
                    mDetailView.resumeWebView();
                } else {
                    mDetailView.onWebReady();
                }
            }
        }, 500);
        // The daily limit applies only to non-VIP users. The count lives in AppPrefs under sstc
        // and the time under sstd.
        if (!VipUtil.isVipActive(presenter.user)) {
            int sstcValue = AppPrefs.getInstance().getSstcValue();
            long sstdValue = AppPrefs.getInstance().getSstdValue();
            if (sstcValue >= 2) { // 分享日记已达2次
                // The window is 24*60*60*1000 = 86,400,000 ms. For example, with a count of 2 and
                // sstd set 3 hours ago the share is blocked. At 25 hours the count is reset to 0
                // and the dialog opens.
                if (System.currentTimeMillis() - sstdValue < (24 * 60 * 60 * 1000)) {
                    // 提示开通会员
                    new BaseDialog.Builder(this)
                            .setTitle(R.string.level_member)
                            .setMessageRes(R.string.exceed_share_diary_limit)
                            .setNegativeText(R.string.private_member)
                            .setTextColor(AppResources.getColor2(R.color.theme_primary))
                            .setNegativeListener(this::openVipPage)
                            .setPositiveText(R.string.button_confirm)
                            .create().show();
                    // The method returns here, so shareDialog.show() is skipped while the limit
                    // holds.
                    return;
                } else {
                    // 超过时间限制 清空计数 可执行分享
                    AppPrefs.getInstance().setSstcValue(0);
                }
            }
        }
        // 显示分享弹窗
        shareDialog.show();
    }

    /**
     * Copies the list into the adapter and jumps to currentPosition without animation. The page
     * transformer is set after the jump.
     */
    @Override
    public void showDiaries(List<Diary> diaries, int currentPosition) {
        if (isDestroyed()) return;
        pagerAdapter.setDiaries(diaries);
        mViewPager.setCurrentItem(currentPosition, false);
        mViewPager.setPageTransformer(false, new DiaryPageTransformer());
        // Posting with a 0 ms delay keeps firstLoad true during the onPageSelected call made by
        // setCurrentItem above. The flag is cleared only on the next message.
        mViewPager.postDelayed(this::showDetailView, 0L);
    }

    @Override
    public void showError(int errorRes) {
        if (isDestroyed()) return;
        dismissLoading();
        ToastUtils.showToastResFallback(this, errorRes);
    }

    /**
     * A non-empty keyword dismisses the share dialog and shows a notice asking the user to remove
     * that word and share again. Each terminal callback dismisses the loading view that
     * shareWithStoragePermission opened.
     */
    public void checkSensitiveAndShare(final ShareBase shareBase, boolean isSelectionMode, final HashMap<String, String> replacementMap, final String summary) {
        // emitContentQuery never calls onComplete, so on success the loading view is dismissed in
        // onNext.
        Observable.create(this::emitContentQuery)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(String sensitiveWord) {
                        dismissLoading();
                        if (TextUtils.isEmpty(sensitiveWord)) {
                            shareDialog.finishShare(shareBase, isSelectionMode, replacementMap, summary);
                        } else {
                            shareDialog.dismiss();
                            new BaseDialog.Builder(DiaryDetailActivity.this)
                                    .setTitle(R.string.details)
                                    .setMessage(String.format("依据政策要求，分享内容含敏感关键词\"%s\"等，请您更改内容后重新分享。", sensitiveWord))
                                    .setNegativeText(R.string.got_it)
                                    .setTextColor(AppResources.getColor2(R.color.theme_primary))
                                    .setPositiveText(R.string.button_confirm)
                                    .create().show();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        dismissLoading();
                    }

                    @Override
                    public void onComplete() {
                        dismissLoading();
                    }
                });
    }

    /**
     * Binds into the activity's own DetailShareScrollView, which the share image is captured from,
     * rather than into the page fragment.
     */
    @Override
    public void showContent(Diary diary, JsonContent jsonContent) {
        if (isDestroyed()) return;
        mDetailView.bindDiary(diary, jsonContent);
        showShareDialog();
    }

    /**
     * The rationale text depends on the API level, with Android 13 (TIRAMISU) and later getting
     * its own message. The negative button asks for the permission again.
     */
    @Override
    public void showPermissionDenied(int requestCode) {
        new BaseDialog.Builder(this).setTitle(R.string.storage_permission)
                .setMessageRes(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? R.string.rationale_permission33 : R.string.rationale_permission)
                .setNegativeListener(this::onRetryClicked)
                .setNegativeText(R.string.got_it)
                .setTextColor(AppResources.getColor2(R.color.theme_primary))
                .setPositiveText(R.string.button_confirm)
                .create().show();
    }

    /**
     * The page listener is added before the adapter is set so that it sees the first selection.
     * refreshDiaries runs last, once the pager is ready to receive showDiaries.
     */
    @Override
    protected void initData() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                if (isDestroyed()) return;
                // 更新当前Diary
                presenter.setCurrentDiary(position);
                // The presenter's current diary is updated on every selection, but the turn is
                // logged only after the first load.
                if (firstLoad) return;
                EventLogger.logEvent(getApplicationContext(), "diary_turn");
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        mViewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        // 载入日记列表
        presenter.refreshDiaries();
    }

    @Override
    public void setCurrentDiary(int position) {
    }

    /**
     * On Android 10 (Q) and later no runtime permission is checked. Earlier versions need
     * WRITE_EXTERNAL_STORAGE before the keyword check, or else a permission dialog is shown.
     */
    public void shareWithStoragePermission(ShareBase shareBase, boolean isSelectionMode, HashMap<String, String> replacementMap, String summary) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            showLoadingWithMessage("加载中...");
            checkSensitiveAndShare(shareBase, isSelectionMode, replacementMap, summary);
        } else {
            if (PermissionUtils.hasPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showLoadingWithMessage("加载中...");
                checkSensitiveAndShare(shareBase, isSelectionMode, replacementMap, summary);
            } else {
                // The negative button requests the permission. The positive button opens the
                // denied dialog, which offers the app settings screen.
                showPermissionDialog(R.string.access_storage_permission, R.string.need_storage_permission, this::requestStoragePermission, this::showPermissionDeniedDialog);
            }
        }
    }

    /**
     * Registers for EventBus here, and onDestroy unregisters. The category, calendar and keyword
     * extras may each be null, and the presenter receives them as read.
     */
    @Override
    protected void initViews() {
        setSwipeBackEnabled(false);
        // 注册事件(EventBus)
        EventBus.getDefault().register(this);
        final Intent intent = getIntent();
        Category category = (Category) intent.getSerializableExtra("category");
        Calendar calendar = (Calendar) intent.getSerializableExtra("calendar");
        Diary diary = (Diary) intent.getSerializableExtra("diary");
        String keyword = intent.getStringExtra("keyword");
        presenter = new DiaryDetailPresenter(this, diary, calendar, category, keyword);
        pagerAdapter = new DiaryPagerAdapter(getSupportFragmentManager());
    }

    /**
     * Hooks the text selection toolbar so that its copy item goes through onCopyActionClicked.
     */
    @Override
    public void onActionModeStarted(ActionMode mode) {
        Menu menu = mode.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.getItemId();
            // A menu item with a null title ends the loop and also skips
            // super.onActionModeStarted.
            if (item.getTitle() == null) return;
            CharSequence title = item.getTitle();
            String label = title.toString();
            // Labels are matched case-insensitively against the simplified Chinese, traditional
            // Chinese and English copy labels.
            if ("复制".equalsIgnoreCase(label)
                    || "復製".equalsIgnoreCase(label)
                    || "copy".equalsIgnoreCase(label)) {
                item.setOnMenuItemClickListener(item2 -> onCopyActionClicked(mode, item2));
            }
        }
        super.onActionModeStarted(mode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_daily_pager;
    }


    /**
     * Edit and share both go ahead only when presenter.isLoading() returns true. Otherwise a toast
     * asks the user to wait for the images to finish downloading.
     */
    @Override
    @OnClick({R.id.toolbar_return, R.id.btn_share, R.id.btn_edit})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_return:
                // 事件统计
                EventLogger.logEvent(this, "diary_return");
                finish();
                break;
            case R.id.btn_edit:
                // 事件统计
                EventLogger.logEvent(this, "diary_edit");
                if (!presenter.isLoading()) {
                    ToastUtils.showToastTextFallback(this, "请等待图片下载完成");
                    break;
                }
                presenter.refreshDiary();
                // refreshDiary runs before the check. A diary with an empty user GUID does not
                // open the editor.
                if (TextUtils.isEmpty(presenter.getDiary().getUserGuid())) break;
                UpdateActivityH5V2.startEditor(this, presenter.getDiary());
                EventLogger.logEvent(this, "diary_date_count");
                break;
            case R.id.btn_share:
                if (!presenter.isLoading()) {
                    ToastUtils.showToastTextFallback(this, "请等待图片下载完成");
                    break;
                }
                // 事件统计
                EventLogger.logEvent(this, "diary_share", presenter.isLoggedIn() ? "会员" : "非会员");
                // Share does not open the dialog directly. It asks the presenter to select the
                // current page's diary, and the dialog opens from showContent.
                presenter.selectDiary(mViewPager.getCurrentItem());
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 注销事件(EventBus)
        EventBus.getDefault().unregister(this);
    }

    /**
     * Passes this activity as the PermissionCallback so that the result reaches its callback
     * methods.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    // 权限 再次询问
    private void onRetryClicked(View view) {
        requestStoragePermission(view);
    }

    // 申请权限
    private void requestStoragePermission(View view) {
        // The request uses code 4, and showPermissionDenied receives the request code back through
        // PermissionCallback.
        PermissionUtils.requestPermission(this, 4, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    // 打开 Settings
    private void openAppSettings(View view) {
        startActivity(new Intent(Settings.ACTION_APPLICATION_SETTINGS));
    }

    // 权限 Denied
    private void showPermissionDeniedDialog(View view) {
        // The negative button opens the system application settings list. The positive listener is
        // null.
        showAlertDialog(R.string.storage_access_denied, R.string.permission_access_storage, this::openAppSettings, null);
    }

    // 订阅消息
    @Subscribe
    public void onEventMainThread(Event event) {
        if (isDestroyed()) {
            return;
        }
        if (presenter == null) {
            return;
        }
        // Only event type 2 is handled, and it reloads the diary on the current pager page. Other
        // types are ignored.
        switch (event.getType()) {
            case 2:
                presenter.reloadDiary(mViewPager.getCurrentItem());
                break;
        }
    }

    /**
     * Captures the first child of the share scroll view, meaning its whole content, as a bitmap
     * and hands it to the share dialog.
     */
    private void captureShareImage() {
        Bitmap bitmap = ViewCaptureUtils.capture(mDetailView.getChildAt(0));
        shareDialog.setBitmap(bitmap);
    }

    /**
     * This is the VIP entry reached from the share-limit dialog. It uses launch code 4, while the
     * watermark and date prompts use 5 and 6.
     */
    private void openVipPage(View view) {
        VIPActivity.launch(this, false, 4);
    }

    @Override
    public void setPresenter(BasePresenter2 presenter) {
    }

    // Adapter
    private static class DiaryPagerAdapter extends TabPagerAdapter {
        /**
         * The adapter keeps its own list, so later changes to the list passed to setDiaries do not
         * change the pages.
         */
        private final List<Diary> diaries = new ArrayList<>();

        /**
         * Clears and refills the list and then notifies the pager. An empty list gives a count of
         * 0 and no pages.
         */
        private void setDiaries(List<Diary> diaries) {
            this.diaries.clear();
            this.diaries.addAll(diaries);
            notifyDataSetChanged();
        }

        private DiaryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return diaries.size();
        }

        @Override
        public Fragment getItem(int i) {
            // Each call builds a new fragment from the diary at that position, and newInstance
            // clones the diary again into the arguments.
            Diary diary = diaries.get(i);
            return DiaryDetailFragment.newInstance(diary);
        }
    }
}
