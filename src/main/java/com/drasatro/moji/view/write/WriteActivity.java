/*
 * Runs a diary editor screen: a rich-text editor sits above a SmoothLayout panel that swaps
 * between the font and paper fragments, and the panel and soft keyboard take turns at the bottom.
 * Diary content, date, category, background and image limits live in a DiaryController that
 * initData builds from the launch intent. The activity turns clicks and picker callbacks into
 * controller calls, and shows the controller's results through the PagerCallback methods as
 * dialogs, toasts and editor updates. Most dialog dismiss listeners mark the keyboard open again
 * when the panel is hidden. The static start methods forward to WriteActivityH5V2.
 */
package com.drasatro.moji.view.write;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.OnClick;

import com.drasatro.moji.R;
import com.drasatro.moji.app.MoJiApplication;
import com.drasatro.moji.base.activity.BackActivity;
import com.drasatro.moji.base.activity.BaseActivity;
import com.drasatro.moji.base.dialog.BaseDialog;
import com.drasatro.moji.model.Category;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.model.Event;
import com.drasatro.moji.model.Order;
import com.drasatro.moji.model.Pager;
import com.drasatro.moji.model.Section;
import com.drasatro.moji.model.User;
import com.drasatro.moji.view.vip.VIPActivity;
import com.drasatro.moji.view.write.font.FontFragment;
import com.drasatro.moji.view.write.pager.PagerFragment;
import com.drasatro.moji.widget.AutoImageView;
import com.drasatro.moji.widget.SmoothLayout;
import com.drasatro.moji.widget.media.ImagePickerActivity;
import com.drasatro.moji.widget.rich.RichEditLayout;
import com.haibin.calendarview.Calendar;

import permission.PermissionCallback;
import permission.PermissionUtils;

import app.util.ToastUtils;
import app.util.AppPrefs;
import app.util.AppResources;
import app.util.DeviceUtils;
import app.util.EventLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.category2.CategoryDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.diary.CategoryTracker;

import graphics.DrawableTint;

import app.support.VipUtil;

import ui.ExitDialog;
import ui.PagerCallback;
import ui.ThemeListener;

/**
 * Marked deprecated, and its static start methods launch WriteActivityH5V2 rather than this class.
 */
@Deprecated
public class WriteActivity extends BackActivity implements View.OnClickListener,
        FontFragment.FontChangeListener,
        DatePicker.OnDateChangedListener,
        TimePicker.OnTimeChangedListener,
        PermissionCallback,
        PagerFragment.OnPagerSelectListener,
        PagerCallback {

    /**
     * Created in initViews and shown first. The SmoothLayout panel swaps between this and
     * pagerFragment inside frame_content.
     */
    private FontFragment fontFragment;
    /**
     * Built in initData from the diary's background id, so it stays null until initData runs.
     */
    private PagerFragment pagerFragment;

    /**
     * Created lazily on the first back press with unsaved content, then reused. It is dismissed
     * and nulled by dismissOpenDialogs.
     */
    private ExitDialog exitDialog;
    /**
     * Both dialogs are created once in initViews. dismissOpenDialogs nulls them, so they must not
     * be shown after onDestroy.
     */
    private CategoryDialog categoryDialog;
    private DateTimePickerDialog dateTimeDialog;

    /**
     * Stays true until one second after the first onResume. While it is true, onResume leaves the
     * panel alone.
     */
    private boolean firstResume = true;
    /**
     * Set just before the image picker opens. The next onResume consumes it, so the panel is not
     * expanded when the picker returns.
     */
    private boolean pickingImage;

    /**
     * Holds the diary and its date fields. It is null until initData runs and stays null if the
     * intent was missing.
     */
    private DiaryController diaryController;
    /**
     * The date and time picker callbacks set these flags. The date-time dialog's dismiss listener
     * logs each set flag once and then clears both, so many changes in one dialog session give one
     * event each.
     */
    private boolean dateChanged;
    private boolean timeChanged;

    @BindView(R.id.edit_view)
    RichEditLayout mEditView;
    @BindView(R.id.btn_category)
    ImageButton mBtnCategory;
    @BindView(R.id.frame_content)
    SmoothLayout mFrameContent;
    @BindView(R.id.img_pager)
    AutoImageView mImagePager;
    @BindView(R.id.text_date)
    TextView mTextDate;
    @BindView(R.id.text_count)
    TextView mTextCount;

    /**
     * Marks the keyboard open again only when the content panel is GONE. If a panel is showing,
     * the panel stays the active input.
     */
    private void reopenKeyboardAfterVipExclDismiss(DialogInterface dialog) {
        if (mFrameContent.getVisibility() == View.GONE) {
            mEditView.setKeyboardOpen(true);
        }
    }

    /**
     * Completion callback for insertImages: restores the keyboard state, then removes the loading
     * indicator shown before the import.
     */
    private void reopenKeyboardAndHideLoading() {
        mEditView.setKeyboardOpen(true);
        dismissLoading();
    }

    private void reopenKeyboardAfterLoginDismiss(DialogInterface dialog) {
        if (mFrameContent.getVisibility() == View.GONE) {
            mEditView.setKeyboardOpen(true);
        }
    }

    private void reopenKeyboardAfterStorageDismiss(DialogInterface dialog) {
        if (mFrameContent.getVisibility() == View.GONE) {
            mEditView.setKeyboardOpen(true);
        }
    }

    /**
     * Handles an ACTION_SEND_MULTIPLE share. Without read permission it requests storage access
     * with request code 4 and stops. onPermissionGranted then re-runs handleIntent on the launch
     * intent, so the share is retried once access is given. A null or empty list does nothing.
     */
    private void handleSendMultipleImages(Intent intent) {
        ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (uris == null || uris.size() == 0) {
            return;
        }
        if (!PermissionUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PermissionUtils.requestPermissions(this, 4,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return;
        }
        showLoadingWithMessage("正在加载中...");
        // Copies the list into an array for importImages. The editor's current image count is
        // passed along with the URIs.
        Uri[] imageUris = new Uri[uris.size()];
        int index = 0;
        for (Uri uri : uris) {
            imageUris[index++] = uri;
        }
        diaryController.importImages(this, mEditView.getImageCount(), imageUris);
    }

    /**
     * Nulling each field after dismissing makes a second call a no-op. This matters because
     * onFinishRequested and onDestroy can both run for the same activity.
     */
    private void dismissOpenDialogs() {
        if (categoryDialog != null) {
            categoryDialog.dismiss();
            categoryDialog = null;
        }
        if (dateTimeDialog != null) {
            dateTimeDialog.dismiss();
            dateTimeDialog = null;
        }
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }
    }

    /**
     * Single-image version of the share handler above, with the same permission request and retry
     * path.
     */
    private void handleSendSingleImage(Intent intent) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri == null) {
            return;
        }
        if (!PermissionUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PermissionUtils.requestPermissions(this, 4,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return;
        }
        showLoadingWithMessage("正在加载中...");
        diaryController.importImages(this, mEditView.getImageCount(), imageUri);
    }

    /**
     * The destroyed check guards the view access because the dialog can close while the activity
     * is being torn down. Logging and the flag reset still run in that case.
     */
    private void onDateTimeDialogDismissed(DialogInterface dialog) {
        if (!isDestroyed()) {
            if (mFrameContent != null && mFrameContent.getVisibility() == View.GONE) {
                mEditView.setKeyboardOpen(true);
            }
        }
        // 统计本次对话框里是否改过日期或时间
        if (dateChanged) {
            EventLogger.logEvent(this, "create_time_date");
        }
        if (timeChanged) {
            EventLogger.logEvent(this, "create_time_moment");
        }
        dateChanged = false;
        timeChanged = false;
    }

    /**
     * Posted from initData so it runs after the first layout. It collapses the font panel
     * that initViews showed by default, and resets both the editor's panel state and the layout's
     * own state.
     */
    private void hideContentPanel() {
        // Also checks for a null layout, because this runs from a posted runnable that may fire
        // after teardown.
        if (!isDestroyed() && mFrameContent != null) {
            mFrameContent.setVisibility(View.GONE);
            mEditView.resetPanel();
            mFrameContent.hide();
        }
    }

    /**
     * Hides the panel if it is still showing when the category dialog closes. The dismiss listener
     * set in initData replaces this one.
     */
    private void onCategoryDialogDismissed(DialogInterface dialog) {
        if (mFrameContent.getVisibility() == View.VISIBLE) {
            mEditView.hidePanel();
        }
    }

    /**
     * Opens the system application settings list. It is wired as a dismiss listener, so it runs
     * whenever the permission dialog closes.
     */
    private void openAppSettings(DialogInterface dialog) {
        Intent settingIntent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
        startActivity(settingIntent);
    }

    /**
     * Handles the exit dialog buttons by what each does. btn_keep discards the diary and finishes.
     * btn_unsaved saves the sections with the shown word count and posts an empty Diary on
     * EventBus. btn_draft saves a draft. Any other id only closes the dialog.
     */
    private void onBackDialogAction(View view) {
        switch (view.getId()) {
            case R.id.btn_keep:
                diaryController.discardDiary();
                finish();
                break;
            case R.id.btn_unsaved:
                diaryController.saveDiary(mEditView.getSections(), mTextCount.getText().toString());
                EventBus.getDefault().post(new Diary());
                finish();
                break;
            case R.id.btn_draft:
                diaryController.saveDraft(mEditView.getSections());
                finish();
                break;
            default:
                break;
        }
        // Runs after finish() on the finishing paths. It still closes the dialog, which triggers
        // onExitDialogDismissed.
        exitDialog.dismiss();
    }

    private void onImageLimitRenewClick(View view) {
        VIPActivity.launch(this, false, 2);
    }

    private void onExitDialogDismissed(DialogInterface dialog) {
        if (mFrameContent != null && mFrameContent.getVisibility() == View.GONE) {
            mEditView.setKeyboardOpen(true);
        }
    }

    /**
     * Called from posted or delayed runnables, so it re-checks that the activity and editor are
     * still alive before focusing.
     */
    private void focusEditorDelayed() {
        if (!isDestroyed() && mEditView != null) {
            mEditView.focusEditor();
        }
    }

    private void reopenKeyboardAfterPhotoLimitDismiss(DialogInterface dialog) {
        if (mFrameContent.getVisibility() == View.GONE) {
            mEditView.setKeyboardOpen(true);
        }
    }

    private void reopenKeyboardAfterRenewDismiss(DialogInterface dialog) {
        if (mFrameContent.getVisibility() == View.GONE) {
            mEditView.setKeyboardOpen(true);
        }
    }

    private void reopenKeyboardAfterImageLimitDismiss(DialogInterface dialog) {
        if (mFrameContent.getVisibility() == View.GONE) {
            mEditView.setKeyboardOpen(true);
        }
    }

    private void reopenKeyboardAfterSectionLimitDismiss(DialogInterface dialog) {
        if (mFrameContent.getVisibility() == View.GONE) {
            mEditView.setKeyboardOpen(true);
        }
    }

    private void onImageLimitVipClick(View view) {
        VIPActivity.launch(this, false, 3);
    }

    /**
     * Picker result. The loading indicator stays up here; each result method in this class
     * (onImagesSelected, onImageInsertResult, onImageInsertFailed, showErrorMessage and the limit
     * dialogs) removes it.
     */
    private void onImagesPicked(String[] paths) {
        showLoadingWithMessage("正在加载中...");
        diaryController.addImages(paths);
    }

    /**
     * Applies the color to the editor's current span and logs the choice with the hex value as the
     * colorHex parameter.
     */
    @Override
    public void onColorChanged(String colorHex) {
        mEditView.setColorSpan(colorHex);
        HashMap<String, String> params = new HashMap<>();
        params.put("colorHex", colorHex);
        EventLogger.logEvent(this, "fontColor_click_count", params);
    }

    @Override
    public void onFinishRequested() {
        // Dialogs are dismissed before the destroyed check, so they are cleaned up even when the
        // activity is already gone. The two events and finish() are skipped in that case.
        dismissOpenDialogs();
        if (isDestroyed()) {
            return;
        }
        EventBus.getDefault().post(new Event(2));
        EventBus.getDefault().post(new Event(1000));
        finish();
    }

    @Override
    public void onImagesSelected(String[] paths) {
        if (isDestroyed()) {
            return;
        }
        // Inserts all paths in one call. The callback restores the keyboard state and hides
        // loading once insertion completes.
        mEditView.insertImages(paths, () -> reopenKeyboardAndHideLoading());
    }

    @Override
    public void onPagerSelected(Pager pager) {
        // A paper flagged VIP-exclusive is only applied for VIP users. Otherwise an unlock dialog
        // is shown and the diary's background id stays unchanged.
        if (pager.getIsVipExcl() == 1 && !diaryController.isVip()) {
            new BaseDialog.Builder(this)
                    .setTitle(R.string.label_unlock)
                    .setMessage(R.string.vip_excl_paper)
                    .setPositiveListener(view -> onVipExclClick(view))
                    .setPositiveText(R.string.label_now_renew)
                    .setNegativeText(R.string.label_cancel)
                    .setDismissListener(dialog -> reopenKeyboardAfterVipExclDismiss(dialog))
                    .create()
                    .show();
        } else {
            // Loads the paper image and records its id on the diary, which the controller later
            // saves.
            mImagePager.loadPager(MoJiApplication.appHelper, pager);
            diaryController.diary.setBackgroundId(pager.getId());
        }
    }

    private void onVipExclClick(View view) {
        VIPActivity.launch(this, false, 7);
    }

    /**
     * Passes the updated user to the controller and the paper panel. Either may still be null if
     * this runs before initData.
     */
    @Override
    protected void onUserRefreshed(User user) {
        super.onUserRefreshed(user);
        if (diaryController != null) {
            diaryController.user = user;
        }
        if (pagerFragment != null) {
            pagerFragment.setUser(user);
        }
    }

    /**
     * Hides loading before the dialog so the two do not overlap. Its positive button opens the VIP
     * screen.
     */
    @Override
    public void showVipUpgradeDialog() {
        if (isDestroyed()) {
            return;
        }
        dismissLoading();
        new BaseDialog.Builder(this)
                .setTitle(R.string.label_unlock)
                .setMessage(R.string.vip_upgrade_images)
                .setPositiveListener(view -> onVipUpgradeClick(view))
                .setPositiveText(R.string.label_now_renew)
                .setNegativeText(R.string.label_cancel)
                .setDismissListener(dialog -> reopenKeyboardAfterLoginDismiss(dialog))
                .create()
                .show();
    }

    private void onVipUpgradeClick(View view) {
        VIPActivity.launch(this, false, 3);
    }

    @Override
    public void showVipRenewDialog() {
        if (isDestroyed()) {
            return;
        }
        dismissLoading();
        new BaseDialog.Builder(this)
                .setTitle(R.string.label_unlock)
                .setMessage(R.string.vip_renew_images)
                .setPositiveListener(view -> onVipRenewClick(view))
                .setPositiveText(R.string.label_now_renew)
                .setNegativeText(R.string.label_cancel)
                .setDismissListener(dialog -> reopenKeyboardAfterRenewDismiss(dialog))
                .create()
                .show();
    }

    private void onVipRenewClick(View view) {
        VIPActivity.launch(this, false, 2);
    }

    /**
     * Shows the result of one image insertion. If the panel is not visible, the editor is asked to
     * show it after 100 ms. If the editor's panel is disabled, the panel is hidden and the frame
     * made visible. Then the image goes in.
     */
    @Override
    public void onImageInsertResult(String path, int failCount) {
        if (isDestroyed()) {
            return;
        }
        if (mFrameContent.getVisibility() != View.VISIBLE) {
            mEditView.showPanelDelayed(100L);
        }
        if (!mEditView.isPanelEnabled()) {
            mEditView.hidePanel();
            mFrameContent.setVisibility(View.VISIBLE);
        }
        mEditView.insertImage(path);
        // A positive failCount adds a toast with that count. For example, 3 gives a message that
        // starts with "3".
        if (failCount > 0) {
            ToastUtils.showToastText(this, String.format("%s张图片涉嫌违规，添加失败", failCount));
        }
        dismissLoading();
    }

    @Override
    public void showErrorMessage(String message) {
        if (isDestroyed()) {
            return;
        }
        dismissLoading();
        ToastUtils.showToastText(this, message);
    }

    /**
     * A failCount of 0 means nothing was rejected, so the other toast is used for a missing image
     * file.
     */
    @Override
    public void onImageInsertFailed(int failCount) {
        if (isDestroyed()) {
            return;
        }
        if (failCount > 0) {
            ToastUtils.showToastText(this, String.format("%s张图片涉嫌违规，添加失败", failCount));
        } else {
            ToastUtils.showToastText(this, "图片不存在...");
        }
        dismissLoading();
    }

    @Override
    public void showImageLimitToast() {
        if (isDestroyed()) {
            return;
        }
        dismissLoading();
        ToastUtils.showToastRes(this, R.string.tip_image_count);
    }

    /**
     * The code argument is not read; every denial shows the same settings prompt.
     */
    @Override
    public void showPermissionDenied(int code) {
        new BaseDialog.Builder(this)
                .setTitle(R.string.label_permission_request)
                .setMessage(R.string.label_permission_setting)
                .setPositiveText(R.string.label_go_setting)
                .setNegativeText(R.string.label_cancel)
                .setDismissListener(dialog -> openAppSettings(dialog))
                .create()
                .show();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Registered here and unregistered in onDestroy, so the Order subscriber runs only while
        // this activity exists.
        EventBus.getDefault().register(this);
        setStatusBarDark(false);
        // 处理各个子控件的夜间模式
        mEditView.setNightTheme(darkMode);
        // 默认显示字体面板
        fontFragment = FontFragment.newInstance();
        // The font fragment must exist before it is passed as the section-change listener below.
        switchFragment(R.id.frame_content, fontFragment);
        // 设置相关的监听器
        mEditView.setContentPanel(mFrameContent);
        mEditView.setOnSectionChangeListener(fontFragment);
        // 创建日期时间对话框
        dateTimeDialog = new DateTimePickerDialog(this);
        // 初始化分类对话框
        categoryDialog = new CategoryDialog(this, "写日记");
        // This dismiss listener is replaced in initData by one that reopens the keyboard, so
        // only that later listener takes effect.
        categoryDialog.setOnDismissListener(dialog -> onCategoryDialogDismissed(
                dialog));
        categoryDialog.setListener(new CategoryDialog.CategoryListener() {

            @Override
            public void onOrderChanged() {

            }

            // Clears the diary's category only when the deleted category is the one the diary
            // uses. The button tint then goes back to the neutral color and the dialog closes.
            @Override
            public void onCategoryDeleted(Category category, Diary diary, int position) {
                if (diary != null && category != null &&
                        category.getId().equals(diaryController.diary.getCategoryId())) {
                    diaryController.diary.setCategoryId("");
                    Drawable drawable = mBtnCategory.getDrawable();
                    DrawableTint.setTint(drawable, Color.parseColor("#353535"));
                    categoryDialog.dismiss();
                }
            }

            @Override
            public void onCategorySelected(Category category, Diary diary, int position) {
                diaryController.diary.setCategoryId(category.getId());
                categoryDialog.dismiss();
                Drawable drawable = mBtnCategory.getDrawable();
                DrawableTint.setTint(drawable, AppResources.parseColor(category.getColorHex()));
                CategoryTracker.notifyChanged();
                EventLogger.logEvent(WriteActivity.this, "create_class_choice");
            }

            @Override
            public void onCategoryCreated(Category category) {
                EventLogger.logEvent(WriteActivity.this, "create_class_create");
                CategoryTracker.notifyChanged();
            }

            @Override
            public void onCategoryApplied(Category category, Diary diary, int position) {
                CategoryTracker.notifyChanged();
            }

            @Override
            public void onCategoryPicked(Category category) {
                categoryDialog.dismiss();
            }
        });

        // Type 0 means neither the font panel (1) nor the paper panel (2) is the current panel
        // type yet. The btn_font and btn_pager toggles compare against 1 and 2.
        mFrameContent.setType(0);
        // Puts the editor in the layout's content area.
        mFrameContent.attachContent(mEditView);

        // The font button starts neutral: the night icon color in dark mode, otherwise 0xFF353535.
        // 0xFF32B9AE is used as the highlight in onClick.
        mEditView.setFontTint(darkMode ? AppResources.getColor2(R.color.colorIconNight) : 0xFF353535);
        // Mirrors the soft keyboard's real state into the editor. The null checks cover callbacks
        // that arrive before binding or after teardown.
        setKeyboardListener(
                new BaseActivity.OnKeyboardStateListener() {
                    @Override
                    public void onKeyboardShown() {
                        if (mEditView == null) {
                            return;
                        }
                        mEditView.setKeyboardOpen(true);
                    }

                    @Override
                    public void onKeyboardHidden() {
                        if (mEditView == null) {
                            return;
                        }
                        mEditView.setKeyboardOpen(false);
                    }
                });
    }

    @Override
    protected void initData() {
        // Without an intent there is nothing to edit, so the screen closes. diaryController then
        // stays null, and onPause's catch absorbs the failed draft save.
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        User user = AppPrefs.getInstance().getUser();
        // Each extra is optional. A missing diary is replaced by the controller's default diary
        // for the current user.
        Calendar calendar = (Calendar) intent.getSerializableExtra("calendar");
        Category category = (Category) intent.getSerializableExtra("category");
        Diary diary = (Diary) intent.getSerializableExtra("diary");
        if (diary == null) {
            diary = DiaryController.createDefaultDiary(user);
        }

        // A category passed in at launch tints the category button right away; the controller also
        // receives it.
        if (category != null) {
            String colorHex = category.getColorHex();
            int color = AppResources.parseColor(colorHex);
            Drawable drawable = mBtnCategory.getDrawable();
            DrawableTint.setTint(drawable, color);
        }
        diaryController = new DiaryController(this, user, diary, calendar, category);
        Diary controllerDiary = diaryController.diary;
        // Falls back to background id 0 when the controller has no diary.
        pagerFragment = PagerFragment.newInstance(controllerDiary == null ? 0 : controllerDiary.getBackgroundId());
        mTextDate.setText(diaryController.getDateText());
        // The date label and the dialog title are both taken from the controller, so they agree
        // from the start.
        dateTimeDialog.setTitleText(diaryController.getDateText());
        diaryController.initData();
        // Keeps the count label in step with the editor. onBackDialogAction and btn_save read this
        // label as the count to save.
        mEditView.setOnTextCountChangeListener(new RichEditLayout.TextCountListener() {
            @Override
            public void onTextCountChanged(int count) {
                mTextCount.setText(String.valueOf(count));
            }
        });
        if (diary != null) {
            // Existing sections are loaded with the controller's font settings. With no sections,
            // focusing is posted so it runs after the editor is laid out.
            List<Section> sections = DiaryController.getSections(diary, diaryController.user);
            if (sections != null && sections.size() > 0) {
                mEditView.setSections(sections, diaryController.getFontConfig());
            } else {
                mEditView.post(new Runnable() {
                    @Override
                    public void run() {
                        focusEditorDelayed();
                    }
                });
            }
        } else {
            mEditView.post(new Runnable() {
                @Override
                public void run() {
                    focusEditorDelayed();
                }
            });
        }
        categoryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!isDestroyed()) {
                    if (mFrameContent != null && mFrameContent.getVisibility() == View.GONE) {
                        mEditView.setKeyboardOpen(true);
                    }
                }
            }
        });
        // Set here rather than in initViews because the callback reads the controller's state,
        // which exists only now.
        dateTimeDialog.setOnDismissListener(dialog -> onDateTimeDialogDismissed(dialog));
        // Posted so the collapse happens after the first layout. It undoes the font panel that
        // initViews switched in.
        mFrameContent.post(
                () -> hideContentPanel());
    }

    /**
     * Routes a share intent by action and MIME type. Text shares go to handleTextShare. A single
     * image goes through the permission check. Multiple items are accepted only when the type
     * starts with image/; otherwise a toast explains the refusal.
     */
    @Override
    protected void handleIntent(Intent intent) {
        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("text/")) {
                handleTextShare(intent);
            } else if (type.startsWith("image/")) {
                handleSendSingleImage(intent);
            }
        }
        if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                handleSendMultipleImages(intent);
            } else {
                ToastUtils.showToastText(this, "添加失败，仅支持添加图片");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An empty diary is left with the default back behavior and no prompt. Any content shows
        // the exit dialog, with the panel hidden first so it does not stay open behind the dialog.
        boolean sectionEmpty = DiaryController.isDiaryEmpty(mEditView.getSections());
        if (sectionEmpty) {
            super.onBackPressed();
        } else {
            if (exitDialog == null) {
                exitDialog = new ExitDialog(this, view -> onBackDialogAction(view),
                        false);
                exitDialog.setOnDismissListener(dialog -> onExitDialogDismissed(dialog));
            }
            if (mFrameContent.getVisibility() == View.VISIBLE) {
                mEditView.hidePanel();
            }
            exitDialog.show();
        }
    }

    private void handleTextShare(Intent intent) {
        intent.getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * Butter Knife binds only the three listed ids. The other cases run only if those views are
     * given this activity as their View.OnClickListener.
     */
    @Override
    @OnClick({R.id.text_date, R.id.edit_view, R.id.btn_category})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_category:
                // The frame is made GONE before the keyboard is hidden. The category dialog's
                // dismiss listener then sees GONE and marks the keyboard open again when it
                // closes.
                if (mEditView.isKeyboardVisible()) {
                    mFrameContent.setVisibility(View.GONE);
                    mEditView.hideKeyboard();
                    mEditView.focusEditor();
                }
                if (mFrameContent.getVisibility() == View.VISIBLE) {
                    mEditView.hidePanel();
                }
                categoryDialog.bindDiary(diaryController.diary, 0);
                categoryDialog.show();
                EventLogger.logEvent(this, "create_class");
                break;
            case R.id.text_date:
                if (mEditView.isKeyboardVisible()) {
                    mFrameContent.setVisibility(View.GONE);
                    mEditView.hideKeyboard();
                    mEditView.focusEditor();
                }
                if (mFrameContent.getVisibility() == View.VISIBLE) {
                    mEditView.hidePanel();
                }
                dateTimeDialog.show();
                EventLogger.logEvent(this, "create_time");
                break;
            case R.id.btn_save:
                ArrayList<Section> sections = mEditView.getSections();
                diaryController.saveDiary(sections, mTextCount.getText().toString());
                break;
            case R.id.btn_image:
                EventLogger.logEvent(this, "create_photo",
                        diaryController.isVip() ? "会员" : "非会员");
                // VIP users first check the controller's storage limit, then a cap of 20 images in
                // the editor.
                if (diaryController.isVip()) {
                    if (diaryController.isImageLimitReached(mEditView.getImageCount())) {
                        new BaseDialog.Builder(this)
                                .setTitle(R.string.label_image_count)
                                .setMessage(R.string.tip_storage_limit)
                                .setPositiveText(R.string.label_exclusive_code)
                                .setNegativeText(R.string.label_cancel)
                                .setDismissListener(dialog -> reopenKeyboardAfterPhotoLimitDismiss(
                                        dialog))
                                .create()
                                .show();
                        return;
                    } else if (mEditView.getImageCount() >= 20) {
                        ToastUtils.showToastRes(this, R.string.tip_image_count);
                        return;
                    }
                } else {
                    // Non-VIP users have two limits. If saved images plus the editor's images
                    // reach 20, an upgrade dialog is shown, for example with 15 saved and 5 in the
                    // editor. Otherwise, 2 or more images in the editor show a renew dialog, for
                    // example with 0 saved and 2 in the editor. Either dialog returns before the
                    // picker opens.
                    if (diaryController.savedImageCount + mEditView.getImageCount() >= 20) {
                        if (mEditView.isKeyboardVisible()) {
                            mFrameContent.setVisibility(View.GONE);
                            mEditView.hideKeyboard();
                            mEditView.focusEditor();
                        }
                        new BaseDialog.Builder(this)
                                .setTitle(R.string.label_unlock)
                                .setMessage(R.string.vip_upgrade_images)
                                .setPositiveListener(view1 -> onImageLimitVipClick(view1))
                                .setPositiveText(R.string.label_now_renew)
                                .setNegativeText(R.string.label_cancel)
                                .setDismissListener(dialog -> reopenKeyboardAfterImageLimitDismiss(
                                        dialog))
                                .create()
                                .show();
                        return;
                    } else if (mEditView.getImageCount() >= 2) {
                        if (mEditView.isKeyboardVisible()) {
                            mFrameContent.setVisibility(View.GONE);
                            mEditView.hideKeyboard();
                            mEditView.focusEditor();
                        }
                        new BaseDialog.Builder(this)
                                .setTitle(R.string.label_unlock)
                                .setMessage(R.string.vip_renew_images)
                                .setPositiveListener(view1 -> onImageLimitRenewClick(view1))
                                .setPositiveText(R.string.label_now_renew)
                                .setNegativeText(R.string.label_cancel)
                                .setDismissListener(dialog -> reopenKeyboardAfterSectionLimitDismiss(
                                        dialog))
                                .create()
                                .show();
                        return;
                    }
                }
                if (mEditView.isKeyboardVisible()) {
                    mFrameContent.setVisibility(View.GONE);
                    mEditView.hideKeyboard();
                    mEditView.focusEditor();
                }

                // Set before launching so the onResume after the picker returns does not expand
                // the panel.
                pickingImage = true;

                // The controller sets how many images may be picked, based on how many the editor
                // already holds.
                ImagePickerActivity.startPickerWithSize(this, paths -> onImagesPicked(paths),
                        diaryController.getImagePickLimit(mEditView.getImageCount()), false, true);
                break;
            case R.id.btn_font:
                EventLogger.logEvent(this, "create_font", mEditView.isKeyboardVisible() ? "输入" : "收起");
                // Type 1 is the font panel. Tapping while it is showing closes it and resets the
                // font tint. Otherwise it opens font mode, highlights the font button and resets
                // the other two tints.
                if (mFrameContent.getType() == 1 &&
                        mFrameContent.getVisibility() == View.VISIBLE) {
                    mFrameContent.togglePanel(1);
                    mEditView.setFontTint(darkMode ? AppResources.getColor2(R.color.colorIconNight) : 0xFF353535);
                } else {
                    mFrameContent.togglePanel(1);
                    switchFragment(R.id.frame_content, fontFragment);
                    mEditView.setFontTint(0xFF32B9AE);
                    mEditView.setKeyboardTint(darkMode ? AppResources.getColor2(R.color.colorIconNight) : 0xFF353535);
                    mEditView.setPagerTint(darkMode ? AppResources.getColor2(R.color.colorIconNight) : 0xFF353535);
                }
                break;
            case R.id.btn_pager:
                EventLogger.logEvent(this, "create_paper",
                        diaryController.isVip() ? "会员" : "非会员");
                // Same toggle as the font case, for the paper panel with type 2.
                if (mFrameContent.getType() == 2 &&
                        mFrameContent.getVisibility() == View.VISIBLE) {
                    mFrameContent.togglePanel(2);
                    mEditView.setPagerTint(darkMode ? AppResources.getColor2(R.color.colorIconNight) : 0xFF353535);
                } else {
                    mFrameContent.togglePanel(2);
                    switchFragment(R.id.frame_content, pagerFragment);
                    mEditView.setPagerTint(0xFF32B9AE);
                    mEditView.setKeyboardTint(darkMode ? AppResources.getColor2(R.color.colorIconNight) : 0xFF353535);
                    mEditView.setFontTint(darkMode ? AppResources.getColor2(R.color.colorIconNight) : 0xFF353535);
                }
                break;
            case R.id.btn_keyboard:
                // Hiding cancels pending DeviceUtils callbacks first, so an earlier delayed action
                // cannot reopen the keyboard. Focus is restored 150 ms later. Showing closes any
                // open panel and resets both tints, or focuses the editor if no panel was open.
                if (mEditView.isKeyboardVisible()) {
                    DeviceUtils.cancelPendingCallbacks();
                    mEditView.hideKeyboard();
                    mFrameContent.setVisibility(View.GONE);
                    mEditView.setFontTint(darkMode ? AppResources.getColor2(R.color.colorIconNight) : 0xFF353535);
                    mEditView.setPagerTint(darkMode ? AppResources.getColor2(R.color.colorIconNight) : 0xFF353535);
                    DeviceUtils.postDelayed(() -> focusEditorDelayed(), 150L);
                    EventLogger.logEvent(this, "create_keyboard", "收起");
                } else {
                    if (mFrameContent.getVisibility() == View.VISIBLE) {
                        mEditView.hidePanel();
                        mEditView.setFontTint(darkMode ? AppResources.getColor2(R.color.colorIconNight) : 0xFF353535);
                        mEditView.setPagerTint(darkMode ? AppResources.getColor2(R.color.colorIconNight) : 0xFF353535);
                    } else {
                        mEditView.focusEditor();
                    }
                    mEditView.showKeyboard();
                    EventLogger.logEvent(this, "create_keyboard", "输入");
                }
                break;
            default:
                break;
        }
    }

    /**
     * The request id is not checked; any grant re-runs the launch intent, which retries a share
     * that was blocked on permission.
     */
    @Override
    public void onPermissionGranted(int id) {
        handleIntent(getIntent());
    }

    @Override
    public void onTintChanged(ThemeListener listener) {

    }

    /**
     * DatePicker months start at 0 and the controller stores them from 1, so March arrives as 2
     * and is stored as 3. The label and the dialog title are refreshed from the controller.
     */
    @Override
    public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        diaryController.year = year;
        diaryController.month = monthOfYear + 1;
        diaryController.day = dayOfMonth;

        mTextDate.setText(diaryController.getDateText());
        dateTimeDialog.setTitleText(diaryController.getDateText());
        dateChanged = true;
    }

    /**
     * Same as onDateChanged for hour and minute, which need no offset.
     */
    @Override
    public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
        diaryController.hour = hourOfDay;
        diaryController.minute = minute;

        mTextDate.setText(diaryController.getDateText());
        dateTimeDialog.setTitleText(diaryController.getDateText());
        timeChanged = true;
    }

    @Override
    public void onSizeChanged(boolean enlarge) {
        mEditView.setTextSizeSpan(enlarge);
    }

    @Override
    public void onAlignmentChanged(int alignment) {
        mEditView.setAlignStyle(alignment);
    }

    @Override
    public void onWeightChanged(boolean isBold) {
        mEditView.setFontStyle(isBold);
    }

    /**
     * Clears the preview and sets the diary's background id back to 0.
     */
    @Override
    public void onPagerDeselected() {
        mImagePager.loadBlank(MoJiApplication.appHelper);
        diaryController.diary.setBackgroundId(0);
    }

    @Override
    public void showStorageDialog() {
        if (isDestroyed()) {
            return;
        }
        dismissLoading();
        new BaseDialog.Builder(this)
                .setTitle(R.string.label_image_count)
                .setMessage(R.string.tip_storage_limit)
                .setPositiveText(R.string.label_exclusive_code)
                .setNegativeText(R.string.label_cancel)
                .setDismissListener(dialog -> reopenKeyboardAfterStorageDismiss(dialog))
                .create()
                .show();
    }

    /**
     * Saves a draft on every pause. Any exception is only printed, so a failed save does not break
     * the lifecycle, including when initData returned before creating the controller.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            diaryController.saveDraft(mEditView.getSections());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only shows the paper; unlike onPagerSelected, the diary's background id is not changed.
     */
    @Override
    public void onPagerPreview(Pager pager) {
        if (isDestroyed()) {
            return;
        }
        mImagePager.loadPager(MoJiApplication.appHelper, pager);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards results to PermissionUtils, which calls this activity's PermissionCallback
        // methods.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_write;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the keyboard open on every resume. On the first resume nothing else happens, and
        // firstResume turns false one second later. On later resumes a visible panel is closed and
        // the keyboard marked closed. A return from the image picker only clears pickingImage. Any
        // other resume expands the layout.
        mEditView.setKeyboardOpen(true);
        if (firstResume) {
            mEditView.postDelayed(() -> markNotFirstResume(), 1000L);
        } else if (mFrameContent.getVisibility() == View.VISIBLE) {
            mEditView.hidePanel();
            mEditView.setKeyboardOpen(false);
        } else if (pickingImage) {
            pickingImage = false;
        } else {
            mFrameContent.expand();
        }
    }

    private void markNotFirstResume() {
        firstResume = false;
    }

    /**
     * Keeps the chosen date and time across recreation. The month is stored 1-based as the
     * controller holds it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("year", diaryController.year);
        outState.putInt("month", diaryController.month);
        outState.putInt("day", diaryController.day);
        outState.putInt("hour", diaryController.hour);
        outState.putInt("minute", diaryController.minute);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // Bundle.getInt returns 0 for a missing key, so an absent field becomes 0. Only the date
        // label is refreshed here.
        diaryController.year = savedInstanceState.getInt("year");
        diaryController.month = savedInstanceState.getInt("month");
        diaryController.day = savedInstanceState.getInt("day");
        diaryController.hour = savedInstanceState.getInt("hour");
        diaryController.minute = savedInstanceState.getInt("minute");
        mTextDate.setText(diaryController.getDateText());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes open dialogs so none outlive the activity, then stops EventBus delivery.
        dismissOpenDialogs();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs when an order is posted on EventBus. It refreshes the controller's user, grants VIP of
     * the order's type and saves the user to AppPrefs.
     */
    @Subscribe
    public void onEventMainThread(Order order) {
        if (isDestroyed()) {
            return;
        }
        refreshUserInfo(diaryController.user);
        VipUtil.grantVip(diaryController.user, order.getVipType());
        AppPrefs.getInstance().saveUser(diaryController.user);
    }

    /**
     * Each starter forwards its arguments to WriteActivityH5V2, so this class is never the screen
     * these methods open.
     */
    public static void start(Context context) {
        WriteActivityH5V2.start(context);
    }

    public static void startWithCategory(Context activity, Category category) {
        WriteActivityH5V2.startWithCategory(activity, category);
    }

    public static void startWithCalendar(Context activity, Calendar calendar) {
        WriteActivityH5V2.startWithCalendar(activity, calendar);
    }


}
