/*
 * Drives a rich-text diary editing screen: initViews builds the editor widgets, the bottom panel
 * and the dialogs, then initData wraps the Diary extra in a DiaryEditor that holds the date,
 * category, background and user shared by the handlers. Toolbar clicks switch the bottom
 * SmoothLayout between a font panel (type 1) and a pager panel (type 2), open the category and
 * date dialogs, or start the image picker after membership and count checks. Most dialog dismiss
 * handlers restore the keyboard-open state when the panel is hidden. Saving goes through
 * DiaryEditor.saveSections from the save button, the exit sheet and onStop, while unsaved sections
 * and date fields survive recreation through onSaveInstanceState and restoreState, and Order
 * events from EventBus update the stored user.
 */
package com.drasatro.moji.view.update;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.drasatro.moji.view.write.DateTimePickerDialog;
import com.drasatro.moji.view.write.font.FontFragment;
import com.drasatro.moji.view.write.pager.PagerFragment;
import com.drasatro.moji.widget.AutoImageView;
import com.drasatro.moji.widget.SmoothLayout;
import com.drasatro.moji.widget.h5.JsonContent;
import com.drasatro.moji.widget.media.ImagePickerActivity;
import com.drasatro.moji.widget.rich.RichEditLayout;

import editor.EditorToolbarListener;
import mvp.base.BasePresenter2;

import app.support.VipUtil;

import java.util.ArrayList;
import java.util.HashMap;

import gallery.ActionSheetDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.util.AppPrefs;
import app.util.AppResources;
import app.util.DeviceUtils;
import app.util.EventLogger;
import app.util.ToastUtils;

import graphics.DrawableTint;

import app.category2.CategoryDialog;

/**
 * 更新日记
 */
@Deprecated
public class UpdateActivity extends BackActivity implements View.OnClickListener,
        FontFragment.FontChangeListener, DatePicker.OnDateChangedListener,
        TimePicker.OnTimeChangedListener, PagerFragment.OnPagerSelectListener, EditorToolbarListener {

    /**
     * Created once in initViews, swapped into frame_bottom whenever the font panel opens, and also
     * fed section changes by mEditView.
     */
    private FontFragment fontFragment;
    /**
     * Created in initData with the diary's background id, so it is null until then;
     * onUserRefreshed skips it while null.
     */
    private PagerFragment pagerFragment;
    /**
     * Set by the date and time picker callbacks and cleared by the date dialog's dismiss handlers,
     * so each dialog session logs at most one date event and one time event.
     */
    private boolean dateChanged, timeChanged;
    /**
     * Set just before the image picker starts so that the next onResume clears it instead of
     * calling mFrameContent.restore().
     */
    private boolean awaitingImagePick;
    /**
     * Stays true until one second after the first onResume; while it is true, onResume only posts
     * markFirstResumeDone and skips the panel branches.
     */
    private boolean firstResume = true;
    /**
     * Holds the edited Diary plus the date fields, user and media counts; created in initData, so
     * every handler that dereferences it expects initData to have run.
     */
    private DiaryEditor diaryEditor;

    private CategoryDialog categoryDialog;
    private ActionSheetDialog exitDialog;
    private DateTimePickerDialog dateTimeDialog;

    @BindView(R.id.tv_count)
    TextView mTextCount;

    @BindView(R.id.tv_date)
    TextView mTextDate;

    @BindView(R.id.image_paper)
    AutoImageView mImagePager;

    @BindView(R.id.rle_view)
    RichEditLayout mEditView;

    @BindView(R.id.frame_bottom)
    SmoothLayout mFrameContent;

    @BindView(R.id.btn_category)
    ImageButton mBtnCategory;

    /**
     * Completion callback for insertImages: marks the keyboard open and ends the loading indicator
     * shown by onImagesPicked.
     */
    private void openKeyboard() {
        if (mEditView == null) return;
        mEditView.setKeyboardOpen(true);
        dismissLoading();
    }

    /**
     * Called from onDestroy; each reference is nulled after dismissing it.
     */
    private void dismissDialogs() {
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
     * Dismiss handler attached in initData; the keyboard-open state comes back only when the
     * bottom panel is hidden, so a visible panel stays in place.
     */
    private void onCategoryPickerDismissed(DialogInterface d) {
        if (mEditView == null) return;
        if (!isDestroyed() && mFrameContent != null && mFrameContent.getVisibility() == View.GONE) {
            mEditView.setKeyboardOpen(true);
        }
    }

    /**
     * Logs one event per kind of change made during this dialog session, then resets both flags;
     * for example, changing only the time logs create_time_moment alone.
     */
    private void onDateTimeDismissedOnInit(DialogInterface d) {
        if (mEditView == null) return;
        if (!isDestroyed() && mFrameContent != null && mFrameContent.getVisibility() == View.GONE) {
            mEditView.setKeyboardOpen(true);
        }
        if (dateChanged) {
            EventLogger.logEvent(this, "create_time_date");
        }
        if (timeChanged) {
            EventLogger.logEvent(this, "create_time_moment");
        }
        dateChanged = timeChanged = false;
    }

    /**
     * Runs 300 ms after initViews posts it and does nothing once the activity is destroyed.
     */
    private void hideContentPanel() {
        if (!isDestroyed() && mFrameContent != null) {
            mFrameContent.setVisibility(View.GONE);
            mEditView.initPanel();
            mEditView.hideKeyboard();
        }
    }

    /**
     * Dismiss handler set in initViews; with the bottom panel visible it locks the content height.
     */
    private void onCategoryDialogHidden(DialogInterface d) {
        if (mFrameContent.getVisibility() == View.VISIBLE) {
            mEditView.lockContentHeight();
        }
    }

    /**
     * category_cancel locks the editor and leaves without saving, exit_submit saves with the true
     * flag as the save button does but does not call finish here, and exit_back just finishes; the
     * sheet is dismissed in every case.
     */
    private void onExitDialogAction(View v) {
        switch (v.getId()) {
            case R.id.category_cancel:
                diaryEditor.lock();
                finish();
                break;
            case R.id.exit_submit:
                diaryEditor.saveSections(mEditView.getSections(), true);
                break;
            case R.id.exit_back:
                finish();
                break;
        }
        exitDialog.dismiss();
    }

    /**
     * Checks both views for null but, unlike most other dismiss handlers, not isDestroyed.
     */
    private void onExitDialogDismissed(DialogInterface d) {
        if (mEditView != null && mFrameContent != null && mFrameContent.getVisibility() == View.GONE) {
            mEditView.setKeyboardOpen(true);
        }
    }

    /**
     * Dismiss handler for the two-image limit dialog shown to non-members.
     */
    private void onPhotoLimitDialogDismissed(DialogInterface d) {
        if (mEditView == null) return;
        if (mFrameContent.getVisibility() == View.GONE) {
            mEditView.setKeyboardOpen(true);
        }
    }

    /**
     * Shows loading before the import; it is dismissed later by openKeyboard or onTextInserted.
     */
    private void onImagesPicked(String[] paths) {
        showLoading();
        diaryEditor.importFiles(paths);
    }

    /**
     * Same logging and flag reset as onDateTimeDismissedOnInit, for a date dialog built from the
     * date click.
     */
    private void onDateTimeDismissedFromMenu(DialogInterface d) {
        if (mEditView == null) return;
        if (!isDestroyed() && mFrameContent != null && mFrameContent.getVisibility() == View.GONE) {
            mEditView.setKeyboardOpen(true);
        }
        if (dateChanged) {
            EventLogger.logEvent(this, "create_time_date");
        }
        if (timeChanged) {
            EventLogger.logEvent(this, "create_time_moment");
        }
        dateChanged = timeChanged = false;
    }

    /**
     * Dismiss handler for a category dialog built inside onClick.
     */
    private void onCategoryMenuDismissed(DialogInterface d) {
        if (mEditView == null) return;
        if (!isDestroyed() && mFrameContent != null && mFrameContent.getVisibility() == View.GONE) {
            mEditView.setKeyboardOpen(true);
        }
    }

    /**
     * Dismiss handler for the exceed dialog shown to members.
     */
    private void onVipPhotoDialogDismissed(DialogInterface d) {
        if (mEditView == null) return;
        if (mFrameContent.getVisibility() == View.GONE) {
            mEditView.setKeyboardOpen(true);
        }
    }

    /**
     * Dismiss handler for the non-member dialog shown when otherMediaCount plus this diary's
     * images reaches 20.
     */
    private void onPhotoCountDialogDismissed(DialogInterface d) {
        if (mEditView == null) return;
        if (mFrameContent.getVisibility() == View.GONE) {
            mEditView.setKeyboardOpen(true);
        }
    }

    /**
     * Dismiss handler for the VIP-only pager dialog.
     */
    private void onVipPagerDialogDismissed(DialogInterface d) {
        if (mEditView == null) return;
        if (mFrameContent.getVisibility() == View.GONE) {
            mEditView.setKeyboardOpen(true);
        }
    }

    /**
     * Applies the colour to the text as a span and logs it with the hex as the colorHex parameter.
     */
    @Override
    public void onColorChanged(String hex) {
        mEditView.setColorSpan(hex);

        HashMap<String, String> map = new HashMap<>();
        map.put("colorHex", hex);
        EventLogger.logEvent(this, "fontColor_click_count", map);
    }

    /**
     * Keeps the user held by the editor and the pager fragment in step with the refreshed account;
     * either may still be null before initData.
     */
    @Override
    protected void onUserRefreshed(User user) {
        super.onUserRefreshed(user);
        if (diaryEditor != null) {
            diaryEditor.user = user;
        }
        if (pagerFragment != null) {
            pagerFragment.setUser(user);
        }
    }

    /**
     * Inserts the given image paths, with openKeyboard as the completion callback.
     */
    @Override
    public void onImagesInserted(String[] paths) {
        if (isDestroyed()) return;
        mEditView.insertImages(paths, this::openKeyboard);
    }

    /**
     * When the panel is hidden, a height unlock is scheduled 100 ms ahead; if the panel is not
     * showing, it is shown with the content height locked, and only then is the text inserted.
     */
    @Override
    public void onTextInserted(String text) {
        if (isDestroyed()) return;

        if (mFrameContent.getVisibility() != View.VISIBLE)
            mEditView.unlockContentHeightDelayed(100L);

        if (!mEditView.isPanelShowing()) {
            mEditView.lockContentHeight();
            mFrameContent.setVisibility(View.VISIBLE);
        }
        mEditView.insertText(text);
        dismissLoading();
    }

    /**
     * Clears the paper: loads a blank image and stores background id 0, the same value initData
     * uses when no diary is passed.
     */
    @Override
    public void onPagerDeselected() {

        mImagePager.loadBlank(MoJiApplication.appHelper);

        diaryEditor.diary.setBackgroundId(0);
    }

    @Override
    public void onToastRequested(String message) {
        if (isDestroyed()) return;
        ToastUtils.showToastTextFallback(this, message);
    }

    /**
     * Finishes at once when there is no Intent; the Diary extra itself may be null. It
     * dereferences dateTimeDialog and categoryDialog, which initViews creates, so initViews must
     * run first.
     */
    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        Diary diary = (Diary) intent.getSerializableExtra("diary");

        // With no diary the pager starts at background id 0.
        pagerFragment = PagerFragment.newInstance(diary == null
                ? 0 : diary.getBackgroundId());

        diaryEditor = new DiaryEditor(this, diary);
        mTextDate.setText(diaryEditor.buildCreateDate());
        dateTimeDialog.setTitleText(diaryEditor.buildCreateDate());

        diaryEditor.loadBackground();
        mEditView.setOnTextCountChangeListener(this::updateTextCount);

        // Fallback tint when no category is loaded: dark mode gives #9b9b9b and otherwise #111111;
        // a loaded category gives '#' plus its colorHex.
        Category category = diaryEditor.loadCategory();
        String hex = "#" + (category == null ? darkMode ? "9b9b9b" : "111111" : category.getColorHex());
        DrawableTint.setTint(mBtnCategory.getDrawable(), AppResources.parseColor(hex));

        // These listeners are set after the one initViews gave categoryDialog.
        categoryDialog.setOnDismissListener(this::onCategoryPickerDismissed);
        dateTimeDialog.setOnDismissListener(this::onDateTimeDismissedOnInit);
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Registered here and unregistered in onDestroy; the Order subscriber depends on it.
        EventBus.getDefault().register(this);

        setSwipeBackEnabled(false);

        mEditView.setNightTheme(darkMode);

        fontFragment = FontFragment.newInstance();
        fontFragment.setIndexDeferred(true);
        switchFragment(R.id.frame_bottom, fontFragment);

        // The panel starts hidden after a 300 ms delay.
        mFrameContent.postDelayed(this::hideContentPanel, 300);
        mEditView.setContentPanel(mFrameContent);
        mEditView.setOnSectionChangeListener(fontFragment);

        // Created here because initData sets its title and dismiss listener.
        dateTimeDialog = new DateTimePickerDialog(this);

        // Built with the same label that onClick passes when it builds one.
        categoryDialog = new CategoryDialog(this, "写日记");
        categoryDialog.setOnDismissListener(this::onCategoryDialogHidden);

        categoryDialog.setListener(new CategoryDialog.CategoryListener() {

            @Override
            public void onCategoryDeleted(Category category, Diary diary, int position) {
                // The diary's category is cleared only when the deleted category is the current
                // one; the button is then retinted and the dialog closed.
                if (diary != null && category != null) {
                    if (category.getId().equals(diaryEditor.diary.getCategoryId())) {
                        diaryEditor.diary.setCategoryId("");
                        DrawableTint.setTint(mBtnCategory.getDrawable(), Color.parseColor("#353535"));
                        categoryDialog.dismiss();
                    }
                }
            }

            @Override
            public void onCategorySelected(Category category, Diary diary, int position) {
                // Stores the chosen id, closes the dialog and tints the button with the category
                // colour.
                diaryEditor.diary.setCategoryId(category.getId());

                categoryDialog.dismiss();

                DrawableTint.setTint(mBtnCategory.getDrawable(),
                        AppResources.parseColor(category.getColorHex()));

                EventLogger.logEvent(UpdateActivity.this, "create_class_choice");
            }

            @Override
            public void onCategoryPicked(Category category) {
                categoryDialog.dismiss();
            }

            @Override
            public void onCategoryCreated(Category category) {

            }

            @Override
            public void onOrderChanged() {

            }

            @Override
            public void onCategoryApplied(Category category, Diary diary, int position) {

            }

        });

        // Type 0 is set before mEditView is attached; togglePanel later uses 1 for the font panel
        // and 2 for the pager panel.
        mFrameContent.setType(0);
        mFrameContent.attachContent(mEditView);
        mEditView.setFontTint(darkMode ? AppResources.getColor2(R.color.writeBgDarkMode) : -13290187);

        // Mirrors the keyboard state reported by the activity into mEditView.
        setKeyboardListener(new BaseActivity.OnKeyboardStateListener() {

            @Override
            public void onKeyboardShown() {
                if (mEditView == null) return;
                mEditView.setKeyboardOpen(true);
            }

            @Override
            public void onKeyboardHidden() {
                if (mEditView == null) return;
                mEditView.setKeyboardOpen(false);
            }

        });
    }

    @Override
    public void onPagerSelected(Pager pager) {
        // A pager with isVipExcl 1 is refused to non-members: the dialog's negative button opens
        // the VIP screen and the background stays unchanged.
        if (pager.getIsVipExcl() == 1 && !diaryEditor.isMember()) {
            new BaseDialog.Builder(this).setTitle(R.string.create_vip_tip)
                    .setMessageRes(R.string.create_vip_message)
                    .setNegativeListener(this::openVipFromPagerExcl)
                    .setNegativeText(R.string.make_vip_cancel)
                    .setPositiveText(R.string.confirm)
                    .setOnDismissListener2(this::onVipPagerDialogDismissed)
                    .create().show();
            return;
        }
        mImagePager.loadPager(MoJiApplication.appHelper, pager);
        diaryEditor.diary.setBackgroundId(pager.getId());
    }

    @Override
    public void onBackPressed() {
        // Any non-blank content shows the exit sheet instead of leaving, building it once and
        // reusing it; blank content leaves directly.
        if (!DiaryEditor.isBlankContent(mEditView.getSections())) {

            if (exitDialog == null) {
                exitDialog = new ActionSheetDialog(this, this::onExitDialogAction, true);
                exitDialog.setOnDismissListener(this::onExitDialogDismissed);
            }

            if (mFrameContent.getVisibility() == View.VISIBLE)
                mEditView.lockContentHeight();

            exitDialog.show();
        } else super.onBackPressed();
    }

    /**
     * rle_view has no case of its own and falls through to default.
     */
    @OnClick({R.id.tv_date, R.id.rle_view, R.id.btn_category})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Logs the event and saves the current sections with the true flag, as the exit
            // sheet's submit does.
            case R.id.btn_save:
                EventLogger.logEvent(this, "diary_edit_finish");
                ArrayList<Section> sections = mEditView.getSections();
                diaryEditor.saveSections(sections, true);
                break;

            case R.id.btn_font:
                fontFragment.scheduleIndexRestore(true);
                EventLogger.logEvent(this, "create_font", !mEditView.isKeyboardShowing() ? "收起" : "输入");
                // A visible font panel is toggled again and only the font tint is reset; otherwise
                // the panel toggles to type 1, the font fragment is swapped in, and the font
                // button is highlighted while the other tints are reset.
                if (mFrameContent.getType() == 1 && mFrameContent.getVisibility() == View.VISIBLE) {
                    mFrameContent.togglePanel(1);
                    mEditView.setFontTint(darkMode ? AppResources.getColor2(R.color.writeBgDarkMode) : -13290187);
                    break;
                }
                mFrameContent.togglePanel(1);
                switchFragment(R.id.frame_bottom, fontFragment);
                mEditView.setFontTint(-13452882);
                mEditView.setKeyboardTint(darkMode ? AppResources.getColor2(R.color.writeBgDarkMode) : -13290187);
                mEditView.setPagerTint(darkMode ? AppResources.getColor2(R.color.writeBgDarkMode) : -13290187);
                break;

            case R.id.btn_image:
                EventLogger.logEvent(this, "create_photo", !diaryEditor.isMember() ? "非会员" : "会员");
                if (diaryEditor.isMember()) {
                    // For members, a true canAddMedia result shows the exceed dialog and stops,
                    // and 20 or more images in this diary stop it with a toast.
                    if (diaryEditor.canAddMedia(mEditView.getImageCount())) {
                        new BaseDialog.Builder(this).setTitle(R.string.image_exceed_tip)
                                .setMessageRes(R.string.image_exceed)
                                .setNegativeText(R.string.sure)
                                .setPositiveText(R.string.confirm)
                                .setOnDismissListener2(this::onVipPhotoDialogDismissed)
                                .create().show();
                        return;
                    }
                    if (mEditView.getImageCount() >= 20) {
                        ToastUtils.showToastRes(this, R.string.vip_media_limit_tip);
                        return;
                    }
                } else {
                    // For non-members, otherMediaCount 18 plus 2 images here reaches 20 and shows
                    // the upgrade dialog; otherwise 2 images here already hits the second limit,
                    // so a non-member passes only with 0 or 1 image in this diary.
                    if (diaryEditor.otherMediaCount + mEditView.getImageCount() >= 20) {
                        if (mEditView.isKeyboardShowing()) {
                            mFrameContent.setVisibility(View.GONE);
                            mEditView.clearCursor();
                            mEditView.hideKeyboard();
                        }
                        new BaseDialog.Builder(this).setTitle(R.string.create_vip_tip)
                                .setMessageRes(R.string.upgrade_vip_account_with_use_up)
                                .setNegativeListener(this::openVipFromPhotoLimit)
                                .setNegativeText(R.string.make_vip_cancel)
                                .setPositiveText(R.string.confirm)
                                .setOnDismissListener2(this::onPhotoCountDialogDismissed)
                                .create().show();
                        return;
                    }
                    if (mEditView.getImageCount() >= 2) {
                        if (mEditView.isKeyboardShowing()) {
                            mFrameContent.setVisibility(View.GONE);
                            mEditView.clearCursor();
                            mEditView.hideKeyboard();
                        }
                        new BaseDialog.Builder(this).setTitle(R.string.create_vip_tip)
                                .setMessageRes(R.string.upgrade_vip_account_with_limit)
                                .setNegativeListener(this::openVipFromPageLimit)
                                .setNegativeText(R.string.make_vip_cancel)
                                .setPositiveText(R.string.confirm)
                                .setOnDismissListener2(this::onPhotoLimitDialogDismissed)
                                .create().show();
                        return;
                    }
                }
                // Hides the panel and the keyboard before leaving for the picker.
                if (mEditView.isKeyboardShowing()) {
                    mFrameContent.setVisibility(View.GONE);
                    mEditView.clearCursor();
                    mEditView.hideKeyboard();
                }
                // Set before the picker starts so the resume that follows its return skips
                // restore; remainingMediaQuota caps how many items can be picked.
                awaitingImagePick = true;
                ImagePickerActivity.startPickerWithSize(this, this::onImagesPicked,
                        diaryEditor.remainingMediaQuota(mEditView.getImageCount()), false, true);
                break;

            case R.id.btn_pager:
                EventLogger.logEvent(this, "create_paper", !diaryEditor.isMember() ? "非会员" : "会员");
                // Same toggle scheme as the font button, using type 2 and the pager fragment.
                if (mFrameContent.getType() == 2 && mFrameContent.getVisibility() == View.VISIBLE) {
                    mFrameContent.togglePanel(2);
                    mEditView.setPagerTint(darkMode ? AppResources.getColor2(R.color.writeBgDarkMode) : -13290187);
                    break;
                }
                mFrameContent.togglePanel(2);
                switchFragment(R.id.frame_bottom, pagerFragment);
                mEditView.setPagerTint(-13452882);
                mEditView.setKeyboardTint(darkMode ? AppResources.getColor2(R.color.writeBgDarkMode) : -13290187);
                mEditView.setFontTint(darkMode ? AppResources.getColor2(R.color.writeBgDarkMode) : -13290187);
                break;

            case R.id.btn_category:

                // If the keyboard is up, the panel and keyboard are hidden; otherwise a visible
                // panel has its height locked while the dialog shows.
                if (mEditView.isKeyboardShowing()) {
                    mFrameContent.setVisibility(View.GONE);
                    mEditView.clearCursor();
                    mEditView.hideKeyboard();
                }

                if (mFrameContent.getVisibility() == View.VISIBLE)
                    mEditView.lockContentHeight();

                if (categoryDialog == null) {
                    categoryDialog = new CategoryDialog(this, "写日记");
                    categoryDialog.setOnDismissListener(this::onCategoryMenuDismissed);
                }
                // Rebinds the current diary at position 0 each time the dialog opens.
                categoryDialog.bindDiary(diaryEditor.diary, 0);
                categoryDialog.show();

                EventLogger.logEvent(UpdateActivity.this, "create_class");

                break;

            case R.id.tv_date:

                // Same hide-or-lock steps as the category button, before the date dialog shows.
                if (mEditView.isKeyboardShowing()) {
                    mFrameContent.setVisibility(View.GONE);
                    mEditView.clearCursor();
                    mEditView.hideKeyboard();
                }

                if (mFrameContent.getVisibility() == View.VISIBLE)
                    mEditView.lockContentHeight();

                if (dateTimeDialog == null) {
                    dateTimeDialog = new DateTimePickerDialog(this);
                    dateTimeDialog.setTitleText(diaryEditor.buildCreateDate());
                    dateTimeDialog.setOnDismissListener(this::onDateTimeDismissedFromMenu);
                }
                dateTimeDialog.show();

                EventLogger.logEvent(UpdateActivity.this, "create_time");

                break;

            case R.id.btn_keyboard:

                // With the keyboard up, pending device callbacks are cancelled, the panel is
                // hidden, the tints are reset and the keyboard closes 150 ms later. Otherwise a
                // visible panel is height-locked with its tints reset, or else hideKeyboard runs,
                // and then the cursor is shown.
                if (mEditView.isKeyboardShowing()) {
                    DeviceUtils.cancelPendingCallbacks();
                    mEditView.clearCursor();
                    mFrameContent.setVisibility(View.GONE);
                    mEditView.setFontTint(darkMode ? AppResources.getColor2(R.color.writeBgDarkMode) : -13290187);
                    mEditView.setPagerTint(darkMode ? AppResources.getColor2(R.color.writeBgDarkMode) : -13290187);
                    DeviceUtils.postDelayed(this::closeEditKeyboard, 150);
                    EventLogger.logEvent(UpdateActivity.this, "create_keyboard", "收起");

                } else {
                    if (mFrameContent.getVisibility() == View.VISIBLE) {
                        mEditView.lockContentHeight();
                        mEditView.setFontTint(darkMode ? AppResources.getColor2(R.color.writeBgDarkMode) : -13290187);
                        mEditView.setPagerTint(darkMode ? AppResources.getColor2(R.color.writeBgDarkMode) : -13290187);
                    } else mEditView.hideKeyboard();

                    mEditView.showCursor();
                    EventLogger.logEvent(UpdateActivity.this, "create_keyboard", "输入");
                }

                break;

            default:
                break;
        }
    }

    /**
     * Text-count listener registered in initData.
     */
    private void updateTextCount(int count) {
        mTextCount.setText(String.valueOf(count));
    }

    private void closeEditKeyboard() {
        mEditView.hideKeyboard();
    }

    /**
     * Each VIP entry passes its own code: 3 from the photo-count dialog, 2 from the image-limit
     * dialog and 7 from the VIP-only pager dialog.
     */
    private void openVipFromPhotoLimit(View v) {
        VIPActivity.launch(this, false, 3);
    }

    private void openVipFromPageLimit(View v) {
        VIPActivity.launch(this, false, 2);
    }

    private void openVipFromPagerExcl(View v) {
        VIPActivity.launch(this, false, 7);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
        diaryEditor.year = year;
        // DatePicker months are zero-based, so picking March gives monthOfYear 2 and stores 3; the
        // date label and the dialog title are then rebuilt.
        diaryEditor.month = monthOfYear + 1;
        diaryEditor.day = dayOfMonth;
        mTextDate.setText(diaryEditor.buildCreateDate());

        dateTimeDialog.setTitleText(diaryEditor.buildCreateDate());

        dateChanged = true;
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialogs and removes the EventBus registration made in initViews.
        super.onDestroy();
        dismissDialogs();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(Order order) {
        // Once destroyed, nothing runs; otherwise it refreshes the displayed user info, grants VIP
        // of the order's type to the editor's user and saves that user to the prefs.
        if (isDestroyed()) return;

        refreshUserInfo(diaryEditor.user);

        VipUtil.grantVip(diaryEditor.user, order.getVipType());

        AppPrefs.getInstance().saveUser(diaryEditor.user);
    }

    private void markFirstResumeDone() {
        firstResume = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mEditView == null) {
            return;
        }

        // Every resume first marks the keyboard open; the branches below may undo or adjust this.
        mEditView.setKeyboardOpen(true);

        // The order of branches matters: during the first second only markFirstResumeDone is
        // posted; after that a visible panel is locked and the keyboard marked closed, a return
        // from the picker only clears awaitingImagePick, and any other resume restores the panel.
        if (firstResume) {
            mEditView.postDelayed(this::markFirstResumeDone, 1000);
        } else if (mFrameContent.getVisibility() == View.VISIBLE) {
            mEditView.lockContentHeight();
            mEditView.setKeyboardOpen(false);
        } else if (awaitingImagePick) {
            awaitingImagePick = false;
        } else {
            mFrameContent.restore();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ArrayList<Section> sections = mEditView.getSections();
        // Saves only when sections exist, with the same keys restoreState reads; the sections
        // first pass through trimNewlines.
        if (sections != null && sections.size() != 0) {
            outState.putSerializable("sections", diaryEditor.trimNewlines(sections));
            outState.putInt("year", diaryEditor.year);
            outState.putInt("month", diaryEditor.month);
            outState.putInt("day", diaryEditor.day);
            outState.putInt("hour", diaryEditor.hour);
            outState.putInt("minute", diaryEditor.minute);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When sessionChecked is false, stopping saves the sections with the false flag, unlike
        // the user's save, which passes true.
        if (!BaseActivity.sessionChecked && mEditView != null) {
            diaryEditor.saveSections(mEditView.getSections(), false);
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // hourOfDay arrives in 24-hour form and is stored as given.
        diaryEditor.hour = hourOfDay;
        diaryEditor.minute = minute;
        mTextDate.setText(diaryEditor.buildCreateDate());

        dateTimeDialog.setTitleText(diaryEditor.buildCreateDate());

        timeChanged = true;
    }

    @Override
    protected void restoreState(Bundle state) {
        // Reads the keys written by onSaveInstanceState; without saved sections, the date fields
        // keep the values DiaryEditor gave them, and images resolve against the editor's image
        // cache dir.
        ArrayList<Section> sections = (ArrayList<Section>)
                state.getSerializable("sections");
        if (sections != null) {
            mEditView.setSections(sections, diaryEditor.getImageCacheDir());
            diaryEditor.year = state.getInt("year");
            diaryEditor.month = state.getInt("month");
            diaryEditor.day = state.getInt("day");
            diaryEditor.hour = state.getInt("hour");
            diaryEditor.minute = state.getInt("minute");
            mTextDate.setText(diaryEditor.buildCreateDate());
        }
    }

    @Override
    public void finishEditing() {
        // Posts Event(2) before finishing; does nothing once destroyed.
        if (isDestroyed())
            return;
        EventBus.getDefault().post(new Event(2));
        finish();
    }

    @Override
    public void onPagerPreview(Pager pager) {
        // Preview only: the image changes but backgroundId does not.
        if (isDestroyed()) return;
        mImagePager.loadPager(MoJiApplication.appHelper, pager);
    }

    public static void start(Context context, Diary diary) {
        // Opens UpdateActivityH5 through its launch method rather than this activity.
        UpdateActivityH5.launch(context, diary);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_updata;
    }

    @Override
    public void setPresenter(BasePresenter2 on) {
    }

    @Override
    public void onSizeChanged(boolean size) {
        mEditView.setTextSizeSpan(size);
    }

    @Override
    public void onAlignmentChanged(int alignment) {
        mEditView.setAlignStyle(alignment);
    }

    @Override
    public void onWeightChanged(boolean whether) {
        mEditView.setFontStyle(whether);
    }

    @Override
    public void showContent(JsonContent jsonContent) {
        if (isDestroyed()) return;
    }
}
