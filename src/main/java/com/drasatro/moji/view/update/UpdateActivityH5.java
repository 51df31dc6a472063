/*
 * Edits an existing diary in a rich web editor, with a toolbar for category, date, font style,
 * paper background, images, undo/redo and save. initViews registers on the EventBus and builds the
 * date and category dialogs and the keyboard listener. initData then reads the Diary extra, wraps
 * it in a DiaryEditor, creates the style popup and wires the JavaScript listener; it relies on the
 * dialogs already existing. Saving and leaving both go through the web view: btn_save and
 * onBackPressed ask the editor for its content, and the listener's onSaveRequested and
 * onBackRequested decide whether to save, prompt or finish. The style popup, the SmoothLayout
 * panel's visibility and the button tints are shared state that most handlers reset together.
 */
package com.drasatro.moji.view.update;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import app.category2.CategoryDialog;

import com.drasatro.moji.R;
import com.drasatro.moji.app.MoJiApplication;
import com.drasatro.moji.base.activity.BaseActivity;
import com.drasatro.moji.base.dialog.BaseDialog;
import com.drasatro.moji.model.Category;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.model.Event;
import com.drasatro.moji.model.Order;
import com.drasatro.moji.model.Pager;
import com.drasatro.moji.model.User;
import com.drasatro.moji.view.vip.VIPActivity;
import com.drasatro.moji.view.write.font.FontFragment;
import com.drasatro.moji.view.write.pager.PagerFragment;
import com.drasatro.moji.widget.AutoImageView;
import com.drasatro.moji.widget.SmoothLayout;
import com.drasatro.moji.widget.date.DateTimeWheelDialog;
import com.drasatro.moji.widget.h5.JsonContent;
import com.drasatro.moji.widget.h5.RichWebView;
import com.drasatro.moji.widget.media.ImagePickerActivity;

import gallery.ActionSheetDialog;

import editor.TextStylePopup2;

import java.util.HashMap;

import editor.EditorJsListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.support.VipUtil;

import graphics.DrawableTint;

import editor.EditorToolbarListener;
import mvp.base.BasePresenter2;

import app.util.AppPrefs;
import app.util.AppResources;
import app.util.DeviceUtils;
import app.util.EventLogger;
import app.util.KeyboardUtil;
import app.util.ToastUtils;

public class UpdateActivityH5 extends BaseActivity implements View.OnClickListener, FontFragment.FontChangeListener, DateTimeWheelDialog.DateTimeListener, PagerFragment.OnPagerSelectListener, TextStylePopup2.PopupListener, EditorToolbarListener {
    /**
     * Holds the diary under edit together with the year to minute fields, the current user and the
     * media counts. It is created in initData, and most handlers dereference it without a check.
     */
    private DiaryEditor diaryEditor;
    /**
     * Static, so it outlives a single instance. initData copies it into a diary it loads when it is
     * not empty, and
     * onDestroy clears it to empty so the next editor does not inherit this text.
     */
    private static String draftContent = "";
    @BindView(R.id.edit_view)
    RichWebView mEditView;
    @BindView(R.id.rich_bar)
    LinearLayout mRichBar;
    @BindView(R.id.text_date)
    TextView mTextDate;
    @BindView(R.id.btn_category)
    ImageView mBtnCategory;
    @BindView(R.id.btn_font)
    ImageView mBtnFont;
    @BindView(R.id.btn_pager)
    ImageView mBtnPager;
    @BindView(R.id.text_count)
    TextView mTextCount;
    @BindView(R.id.btn_keyboard)
    ImageView mBtnKeyboard;
    @BindView(R.id.image_expand)
    ImageView mImageExpand;
    @BindView(R.id.frame_content)
    SmoothLayout mFrameContent;
    @BindView(R.id.image_pager)
    AutoImageView mImagePager;
    /**
     * Created lazily by ensureStylePopup. It shows either the style panel (font button) or the
     * tool panel (pager button), and whether it is showing decides how the font and pager buttons
     * are tinted.
     */
    private TextStylePopup2 stylePopup;
    /**
     * Lets onKeyboardShown schedule firstOpenKeyboard2 once per activity instance.
     */
    private boolean firstKeyboardShow = true;
    /**
     * Stays true until 1000 ms after the first onResume; while it is true, onResume skips closing
     * the style panel.
     */
    private boolean initialResume = true;
    /**
     * Set just before the image picker is launched and cleared by the next onResume.
     */
    private boolean pickingImage;

    /**
     * dismissDialogs dismisses and nulls these three dialogs, and onClick rebuilds the date and
     * category dialogs when it finds them null.
     */
    private DateTimeWheelDialog dateWheelDialog;
    private ActionSheetDialog actionDialog;
    private CategoryDialog categoryDialog;
    /**
     * Set by onTimeSelected and onDateSelected, then logged and reset by whichever dismiss
     * listener the date dialog has.
     */
    private boolean timeChanged;
    private boolean dateChanged;

    /**
     * Delegates to UpdateActivityH5V2.startEditor, so callers that go through launch open that
     * editor rather than this activity.
     */
    public static void launch(Context from, Diary diary) {
        UpdateActivityH5V2.startEditor(from, diary);
    }

    /**
     * Picker callback. The loading indicator shown here is cleared by dismissLoading in
     * onImagesInserted or onTextInserted.
     */
    private void insertPickedImages(String[] paths) {
        showLoading();
        diaryEditor.importFiles(paths);
    }

    /**
     * Called from onDestroy. Nulling each field after dismissing it lets a later null check
     * rebuild the dialog.
     */
    private void dismissDialogs() {
        if (categoryDialog != null) {
            categoryDialog.dismiss();
            categoryDialog = null;
        }
        if (dateWheelDialog != null) {
            dateWheelDialog.dismiss();
            dateWheelDialog = null;
        }
        if (actionDialog != null) {
            actionDialog.dismiss();
            actionDialog = null;
        }
    }

    /**
     * Gates image insertion before opening the picker. Members see a dialog and stop when
     * canAddMedia returns true, and are capped at 20 images. Non-members are stopped when other
     * media plus images reach 20, and then at 2 images, each case with its own VIP dialog.
     */
    private void openImagePicker() {
        // The event carries one of two labels, chosen by isMember.
        EventLogger.logEvent(this, "create_photo", diaryEditor.isMember() ? "会员" : "非会员");
        if (diaryEditor.isMember()) {
            if (diaryEditor.canAddMedia(mEditView.getImageCount())) {
                new BaseDialog.Builder(this)
                        .setTitle(R.string.coming_soon)
                        .setMessageRes(R.string.member_all_feature_desc)
                        .setNegativeText(R.string.vip_renew)
                        .setTextColor(AppResources.getColor2(R.color.colorAccent))
                        .setPositiveText(R.string.i_known)
                        .setOnDismissListener2(UpdateActivityH5::onPhotoDialogDismissed)
                        .create()
                        .show();
                return;
            }
            // Member cap: with 19 images the picker opens, with 20 a toast is shown instead.
            if (mEditView.getImageCount() >= 20) {
                ToastUtils.showToastResFallback(this, R.string.photo_too_many);
                return;
            }
        } else {
            // Checked before the two-image limit, so a non-member with 18 other media and 2 images
            // gets this quota dialog, not the image dialog. With 0 other media and 1 image, both
            // checks pass.
            if (diaryEditor.otherMediaCount + mEditView.getImageCount() >= 20) {
                new BaseDialog.Builder(this)
                        .setTitle(R.string.create_free_limit_title)
                        .setMessageRes(R.string.create_free_limit_photo)
                        .setNegativeListener(this::openVipForQuota)
                        .setNegativeText(R.string.open_vip)
                        .setTextColor(AppResources.getColor2(R.color.colorAccent))
                        .setPositiveText(R.string.i_known)
                        .setOnDismissListener2(UpdateActivityH5::onQuotaDialogDismissed)
                        .create()
                        .show();
                return;
            }
            if (mEditView.getImageCount() >= 2) {
                new BaseDialog.Builder(this)
                        .setTitle(R.string.create_free_limit_title)
                        .setMessageRes(R.string.create_free_limit_media)
                        .setNegativeListener(this::openVipForImages)
                        .setNegativeText(R.string.open_vip)
                        .setTextColor(AppResources.getColor2(R.color.colorAccent))
                        .setPositiveText(R.string.i_known)
                        .setOnDismissListener2(UpdateActivityH5::onImageDialogDismissed)
                        .create()
                        .show();
                return;
            }
        }
        // Closes an open style panel and resets the font and pager tints, so the editor returns to
        // a plain state behind the picker.
        if (stylePopup != null && stylePopup.isShowing()) {
            stylePopup.dismiss();
            mFrameContent.setVisibility(View.GONE);
            mFrameContent.close();
            if (mFrameContent.isExpanded()) {
                mFrameContent.setKeyboardOpen(false);
                mFrameContent.hide();
            }
            DrawableTint.tint(mBtnFont.getDrawable(), darkMode ? AppResources.getColor2(R.color.colorFill2Dark) :
                    -13290187);
            DrawableTint.tint(mBtnPager.getDrawable(), darkMode ? AppResources.getColor2(R.color.colorFill2Dark) :
                    -13290187);
        }
        pickingImage = true;
        // The picker limit comes from remainingMediaQuota, given the current image count.
        ImagePickerActivity.startPickerWithSize(this, this::insertPickedImages, diaryEditor.remainingMediaQuota(mEditView.getImageCount()), false, true);
    }

    /**
     * Returns early once destroyed, so a late callback does not touch the web view.
     */
    public void setFontSize(int size) {
        if (isDestroyed()) {
            return;
        }
        mEditView.setFontSize(size);
    }

    /**
     * Applies the color in the editor and logs it under the key colorHex.
     */
    @Override
    public void onColorChanged(String colorHex) {
        mEditView.setTextColor(colorHex);
        HashMap<String, String> params = new HashMap<>();
        params.put("colorHex", colorHex);
        EventLogger.logEvent(this, "fontColor_click_count", params);
    }

    /**
     * Both targets are null-checked because the user can refresh before initData creates
     * diaryEditor or before ensureStylePopup creates the popup.
     */
    @Override
    protected void onUserRefreshed(User user) {
        super.onUserRefreshed(user);
        if (diaryEditor != null) {
            diaryEditor.user = user;
        }
        if (stylePopup != null) {
            stylePopup.setUser(user);
        }
    }

    /**
     * Inserts the local paths into the web view and ends the loading shown by insertPickedImages.
     */
    @Override
    public void onImagesInserted(String[] localPaths) {
        if (isDestroyed()) {
            return;
        }
        mEditView.insertImages(localPaths);
        dismissLoading();
    }

    @Override
    protected void initViews() {
        // Paired with the unregister in onDestroy; the registration is needed for
        // onEventMainThread(Order) to receive orders.
        EventBus.getDefault().register(this);
        setSwipeBackEnabled(false);
        // Color int 0 is fully transparent, so the web view draws no background of its own.
        mEditView.setBackgroundColor(0);

        // initData dereferences this dialog and categoryDialog without checks, so both must be
        // built here first.
        dateWheelDialog = new DateTimeWheelDialog(this);
        dateWheelDialog.setListener(this);
        categoryDialog = new CategoryDialog(this, "写日记");
        // This dismiss listener is later replaced by the one initData sets.
        categoryDialog.setOnDismissListener(this::onClassDialogDismissed);
        categoryDialog.setListener(new CategoryDialog.CategoryListener() {
            @Override
            public void onCategoryPicked(Category category) {
                categoryDialog.dismiss();
            }

            @Override
            public void onCategoryCreated(Category category) {

            }

            @Override
            public void onCategorySelected(Category category, Diary selectedDiary, int position) {
                // Writes the picked category id into the diary and tints the category button with
                // that category's color.
                diaryEditor.diary.setCategoryId(category.getId());
                categoryDialog.dismiss();
                DrawableTint.tint(mBtnCategory.getDrawable(), AppResources.parseColor(category.getColorHex()));
                EventLogger.logEvent(UpdateActivityH5.this, "create_class_choice");
            }

            @Override
            public void onCategoryApplied(Category category, Diary selectedDiary, int position) {

            }

            @Override
            public void onCategoryDeleted(Category category, Diary selectedDiary, int position) {
                // Reacts only when the deleted category is the diary's current one: the id is
                // cleared to an empty string and the button goes back to the default tint.
                if (selectedDiary != null && category != null) {
                    if (category.getId().equals(diaryEditor.diary.getCategoryId())) {
                        diaryEditor.diary.setCategoryId("");
                        DrawableTint.tint(mBtnCategory.getDrawable(), Color.parseColor("#353535"));
                        categoryDialog.dismiss();
                    }
                }
            }

            @Override
            public void onOrderChanged() {

            }
        });
        mFrameContent.setType(0);
        setKeyboardListener(new OnKeyboardStateListener() {
            @Override
            public void onKeyboardShown() {
                if (mEditView == null) {
                    return;
                }
                mBtnKeyboard.setImageResource(R.drawable.ic_r_edit_rich_hide_keyboard_white);
                DrawableTint.tint(mBtnKeyboard.getDrawable(), AppResources.getColor2(R.color.colorAccent));

                ensureStylePopup();
                mFrameContent.setKeyboardOpen(true);
                // The first keyboard show schedules firstOpenKeyboard2 400 ms later; the flag
                // stops it from running again.
                if (firstKeyboardShow) {
                    firstKeyboardShow = false;
                    mEditView.postDelayed(this::openKeyboardOnFirstShow, 400);
                }
                mFrameContent.slideIn(200);
            }

            private void openKeyboardOnFirstShow() {
                mEditView.firstOpenKeyboard2();
            }

            // Restores the show-keyboard icon. An open style popup is closed only when the panel
            // is not visible, so a panel shown in place of the keyboard survives the keyboard
            // hiding.
            @Override
            public void onKeyboardHidden() {
                if (mEditView == null) {
                    return;
                }
                mBtnKeyboard.setImageResource(R.drawable.ic_r_edit_rich_show_keyboard_white);
                DrawableTint.tint(mBtnKeyboard.getDrawable(), darkMode ? AppResources.getColor2(R.color.colorFill2Dark) :
                        -13290187);
                mFrameContent.setKeyboardOpen(false);
                mFrameContent.resetState();
                if (stylePopup != null && stylePopup.isShowing()) {
                    if (!mFrameContent.isPanelVisible()) {
                        DrawableTint.tint(mBtnFont.getDrawable(), darkMode ? AppResources.getColor2(R.color.colorFill2Dark) :
                                -13290187);
                        DrawableTint.tint(mBtnPager.getDrawable(), darkMode ? AppResources.getColor2(R.color.colorFill2Dark) :
                                -13290187);
                        stylePopup.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Reuses the popup if it exists, resizing it to the measured keyboard height. When
     * KeyboardUtil.keyboardHeight is still 0 it falls back to 272 dp, which is 816 px at density
     * 3. A new popup starts on the diary's background id, or 0 when there is no diary.
     */
    private void ensureStylePopup() {
        if (stylePopup != null) {
            int keyboardHeight = KeyboardUtil.keyboardHeight;
            stylePopup.setHeight(keyboardHeight == 0 ? DeviceUtils.dp2px(this, 272) : keyboardHeight);
        } else {
            stylePopup = new TextStylePopup2(this, diaryEditor.diary == null ? 0
                    : diaryEditor.diary.getBackgroundId());
            stylePopup.onToggleEdit(true);
            stylePopup.setListener(this);
            stylePopup.setEditor(mEditView);
        }
    }

    @Override
    @OnClick({R.id.btn_back, R.id.layout_date, R.id.edit_view, R.id.btn_category, R.id.btn_save, R.id.btn_redo,
    R.id.btn_undo})
    public void onClick(View v) {
        // Each branch keeps three things in step: the style popup, the SmoothLayout panel's
        // visibility and keyboard flag, and the tints of the font, pager and keyboard buttons.
        switch (v.getId()) {
            case R.id.btn_image_count:
                mEditView.getEditorImageCount();
                break;
            // The keyboard button has three paths: close an open style panel and bring the
            // keyboard back, hide the keyboard when the bar is raised, or show it otherwise.
            case R.id.btn_keyboard:
                if (stylePopup != null && stylePopup.isShowing()) {
                    stylePopup.dismiss();
                    if (mFrameContent.getVisibility() != View.GONE) {
                        mFrameContent.setVisibility(View.GONE);
                        mFrameContent.close();
                        mFrameContent.setKeyboardOpen(false);
                    }
                    DrawableTint.tint(mBtnFont.getDrawable(), darkMode ? AppResources.getColor2(R.color.colorFill2Dark) :
                            -13290187);
                    DrawableTint.tint(mBtnPager.getDrawable(), darkMode ? AppResources.getColor2(R.color.colorFill2Dark) :
                            -13290187);
                    DrawableTint.tint(mBtnKeyboard.getDrawable(), AppResources.getColor2(R.color.colorAccent));
                    // Posted with a 0 ms delay, so showKeyboard runs after the panel changes above
                    // have been applied.
                    DeviceUtils.postDelayed(this::showKeyboard, 0);
                    return;
                }
                // Pending posts are cancelled first so a queued showKeyboard cannot reopen what is
                // closed here; hideKeyboard follows 150 ms later.
                if (isRichBarLow()) {
                    DeviceUtils.cancelPendingCallbacks();
                    mFrameContent.hide();
                    mFrameContent.setVisibility(View.GONE);
                    DrawableTint.tint(mBtnFont.getDrawable(), darkMode ? AppResources.getColor2(R.color.colorFill2Dark) :
                            -13290187);
                    DrawableTint.tint(mBtnPager.getDrawable(), darkMode ? AppResources.getColor2(R.color.colorFill2Dark) :
                            -13290187);
                    EventLogger.logEvent(this, "create_keyboard", "收起");
                    DeviceUtils.postDelayed(this::hideKeyboard, 150);
                } else {
                    if (mFrameContent.getVisibility() == View.VISIBLE) {
                        DrawableTint.tint(mBtnFont.getDrawable(), darkMode ? AppResources.getColor2(R.color.colorFill2Dark) :
                                -13290187);
                        DrawableTint.tint(mBtnPager.getDrawable(), darkMode ? AppResources.getColor2(R.color.colorFill2Dark) :
                                -13290187);
                        DrawableTint.tint(mBtnKeyboard.getDrawable(), AppResources.getColor2(R.color.colorAccent));
                    } else {
                        DrawableTint.tint(mBtnKeyboard.getDrawable(), AppResources.getColor2(R.color.colorAccent));
                        mFrameContent.close();
                        KeyboardUtil.showSoftInput(mEditView);
                    }
                    EventLogger.logEvent(this, "create_keyboard", "输入");
                }
                break;
            // Toggles the paper tool panel. If the popup is showing with the tool panel,
            // everything closes. If it is showing the style panel, it switches to tools. If the
            // popup is hidden, it attaches and opens the panel.
            case R.id.btn_pager:
                EventLogger.logEvent(this, "create_paper", diaryEditor.isMember() ? "会员" : "非会员");
                ensureStylePopup();
                if (stylePopup.isShowing()) {
                    if (stylePopup.isToolPanelShown()) {
                        stylePopup.dismiss();
                        mFrameContent.setKeyboardOpen(false);
                        DrawableTint.tint(mBtnPager.getDrawable(), darkMode ? AppResources.getColor2(R.color.colorFill2Dark) :
                                -13290187);
                        mFrameContent.setVisibility(View.GONE);
                        mFrameContent.hide();
                    } else {
                        stylePopup.showToolPanel(contentView);
                        DrawableTint.tint(mBtnPager.getDrawable(), AppResources.getColor2(R.color.colorAccent));
                        DrawableTint.tint(mBtnFont.getDrawable(), darkMode ? AppResources.getColor2(R.color.colorFill2Dark) :
                                -13290187);
                    }
                } else {
                    mFrameContent.attachPanel(mRichBar, contentView);
                    stylePopup.showToolPanel(contentView);
                    // A visible frame only keeps its keyboard flag. A hidden frame is restored,
                    // shown and expanded, but only when the bar is not raised.
                    if (mFrameContent.getVisibility() == View.VISIBLE) {
                        mFrameContent.setKeyboardOpen(true);
                    } else if (!isRichBarLow()) {
                        mFrameContent.restore();
                        mFrameContent.setVisibility(View.VISIBLE);
                        mFrameContent.expand();
                        mFrameContent.setKeyboardOpen(true);
                    }
                    DrawableTint.tint(mBtnPager.getDrawable(), AppResources.getColor2(R.color.colorAccent));
                    DrawableTint.tint(mBtnKeyboard.getDrawable(), darkMode ? AppResources.getColor2(R.color.colorFill2Dark) :
                            -13290187);
                    DrawableTint.tint(mBtnFont.getDrawable(), darkMode ? AppResources.getColor2(R.color.colorFill2Dark) :
                            -13290187);
                }
                break;
            case R.id.btn_back:
                onBackPressed();
                break;
            // Nothing is saved here; saveDiaryJson runs from the listener's onSaveRequested and
            // onBackRequested.
            case R.id.btn_save:
                mEditView.toJson2();
                break;
            // Same toggle as the pager button but for the style panel. It also turns auto-select
            // on, and each path logs one of two labels.
            case R.id.btn_font:
                ensureStylePopup();
                stylePopup.onAutoSelectChanged(true);
                if (stylePopup.isShowing()) {
                    if (!stylePopup.isStylePanelShown()) {
                        stylePopup.showStylePanel(contentView);
                        DrawableTint.tint(mBtnFont.getDrawable(), AppResources.getColor2(R.color.colorAccent));
                        DrawableTint.tint(mBtnPager.getDrawable(), darkMode ? AppResources.getColor2(R.color.colorFill2Dark) : -13290187);
                        EventLogger.logEvent(this, "create_font", "收起");
                    } else {
                        stylePopup.dismiss();
                        mFrameContent.setKeyboardOpen(false);
                        DrawableTint.tint(mBtnFont.getDrawable(), darkMode ? AppResources.getColor2(R.color.colorFill2Dark) : -13290187);
                        mFrameContent.setVisibility(View.GONE);
                        mFrameContent.hide();
                        EventLogger.logEvent(this, "create_font", !isRichBarLow() ? "收起" : "输入");
                    }
                } else {
                    mFrameContent.attachPanel(mRichBar, contentView);
                    mFrameContent.setKeyboardOpen(true);
                    stylePopup.showStylePanel(contentView);
                    if (mFrameContent.getVisibility() == View.VISIBLE) {
                        mFrameContent.setKeyboardOpen(true);
                    } else if (!isRichBarLow()) {
                        mFrameContent.restore();
                        mFrameContent.setVisibility(View.VISIBLE);
                    }
                    DrawableTint.tint(mBtnFont.getDrawable(), AppResources.getColor2(R.color.colorAccent));
                    DrawableTint.tint(mBtnKeyboard.getDrawable(), darkMode ? AppResources.getColor2(R.color.colorFill2Dark) : -13290187);
                    DrawableTint.tint(mBtnPager.getDrawable(), darkMode ? AppResources.getColor2(R.color.colorFill2Dark) : -13290187);
                    EventLogger.logEvent(this, "create_font", "输入");
                }
                break;
            // When the bar is raised, the panel is hidden before the dialog opens. A dialog
            // rebuilt here starts from the current date text and gets onTimeDialogDismissed, which
            // restores the expand icon swapped below.
            case R.id.layout_date:
                if (isRichBarLow()) {
                    mFrameContent.setVisibility(View.GONE);
                    mFrameContent.hide();
                    mEditView.onEditorReady();
                }
                if (mFrameContent.getVisibility() == View.VISIBLE) {
                    mEditView.configureSoftInput();
                }
                if (dateWheelDialog == null) {
                    dateWheelDialog = new DateTimeWheelDialog(this);
                    dateWheelDialog.setListener(this);
                    dateWheelDialog.setResultText(diaryEditor.buildCreateDate());
                    dateWheelDialog.setOnDismissListener(this::onTimeDialogDismissed);
                }
                mImageExpand.setImageResource(R.drawable.ic_r_edit_rich_expand_down_white);
                dateWheelDialog.show();
                EventLogger.logEvent(this, "create_time");
                break;
            // bindDiary runs on every open, so the dialog reflects the diary's current category
            // id.
            case R.id.btn_category:
                if (isRichBarLow()) {
                    mFrameContent.setVisibility(View.GONE);
                    mFrameContent.hide();
                    mEditView.onEditorReady();
                }
                if (mFrameContent.getVisibility() == View.VISIBLE) {
                    mEditView.configureSoftInput();
                }
                if (categoryDialog == null) {
                    categoryDialog = new CategoryDialog(this, "写日记");
                    categoryDialog.setOnDismissListener(UpdateActivityH5::onCategoryDialogHidden);
                }
                categoryDialog.bindDiary(diaryEditor.diary, 0);
                categoryDialog.show();
                EventLogger.logEvent(this, "create_class");
                break;
            case R.id.btn_redo:
                mEditView.redo2();
                break;
            case R.id.btn_undo:
                mEditView.undo2();
                break;
        }
    }

    /**
     * A completed order grants VIP of its type to the cached user, and the updated user is then
     * saved to preferences.
     */
    @Subscribe
    public void onEventMainThread(Order order) {
        if (isDestroyed()) {
            return;
        }
        refreshUserInfo(diaryEditor.user);
        VipUtil.grantVip(diaryEditor.user, order.getVipType());
        AppPrefs.getInstance().saveUser(diaryEditor.user);
    }

    /**
     * Clearing draftContent keeps the next editor from inheriting this text; unregistering
     * balances initViews.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialogs();
        draftContent = "";
        EventBus.getDefault().unregister(this);
    }

    /**
     * Does not leave directly. It asks the editor for its content with full set to false, and
     * onBackRequested then decides whether to save, prompt or call onBackPressed3.
     */
    @Override
    public void onBackPressed() {
        mEditView.toHtmlDraft2(false);
    }

    /**
     * Runs the base back behaviour, bypassing the override above.
     */
    private void onBackPressed3() {
        super.onBackPressed();
    }

    private void clearInitialResume() {
        initialResume = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mEditView == null) {
            return;
        }
        // The first resume only arms the flag; later resumes close the style panel
        if (initialResume) {
            mEditView.postDelayed(this::clearInitialResume, 1000);
            return;
        } else {
            if (stylePopup != null && stylePopup.isShowing()) {
                mFrameContent.setKeyboardOpen(false);
                mFrameContent.restore();
                mFrameContent.setVisibility(View.GONE);
                stylePopup.dismiss();
                DrawableTint.tint(mBtnFont.getDrawable(), darkMode ? AppResources.getColor2(R.color.colorFill2Dark) :
                        -13290187);
                DrawableTint.tint(mBtnPager.getDrawable(), darkMode ? AppResources.getColor2(R.color.colorFill2Dark) :
                        -13290187);
            }
            // A panel still visible after resume gets the soft input reconfigured and is expanded
            // again.
            if (mFrameContent.getVisibility() == View.VISIBLE) {
                mEditView.configureSoftInput();
                mFrameContent.expand();
            }
        }
        if (pickingImage) {
            pickingImage = false;
        }
    }

    /**
     * Keeps the chosen date and time across recreation; restoreState reads the same five keys
     * back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("year", diaryEditor.year);
        outState.putInt("month", diaryEditor.month);
        outState.putInt("day", diaryEditor.day);
        outState.putInt("hour", diaryEditor.hour);
        outState.putInt("minute", diaryEditor.minute);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When sessionChecked is false, the editor is asked for its content with full set to true.
        // In onBackRequested that saves non-empty content through saveDiaryJson(..., false) and
        // does nothing for empty content.
        if (!sessionChecked && mEditView != null) {
            mEditView.toHtmlDraft2(true);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_h5;
    }

    /**
     * Bundle.getInt returns 0 for a missing key. diaryEditor must already exist when this runs.
     */
    @Override
    protected void restoreState(Bundle savedInstanceState) {
        diaryEditor.year = savedInstanceState.getInt("year");
        diaryEditor.month = savedInstanceState.getInt("month");
        diaryEditor.day = savedInstanceState.getInt("day");
        diaryEditor.hour = savedInstanceState.getInt("hour");
        diaryEditor.minute = savedInstanceState.getInt("minute");
        mTextDate.setText(diaryEditor.buildCreateDate());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void initData() {
        mTextCount.setTextColor(darkMode ? AppResources.getColor2(R.color.colorTextAccentDark) :
                -5592406);
        Intent intent = getIntent();
        // Without an intent there is no diary to edit, so the activity finishes.
        if (intent == null) {
            finish();
            return;
        }
        // The serialized diary's content is replaced with the static draft, when one exists,
        // before the editor is built from it.
        Diary diary = (Diary) intent.getSerializableExtra("diary");
        if (!draftContent.isEmpty()) {
            diary.setContent(draftContent);
        }
        diaryEditor = new DiaryEditor(this, diary);
        mTextDate.setText(diaryEditor.buildCreateDate());
        // The date dialog is synced to the loaded diary so it opens on that date and time.
        dateWheelDialog.setResultText(diaryEditor.buildCreateDate());
        dateWheelDialog.setDateTimeDelayed(diaryEditor.year, diaryEditor.month, diaryEditor.day,
                diaryEditor.hour, diaryEditor.minute);
        diaryEditor.loadBackground();
        // Creating the popup here guarantees it is non-null by the time hidePopupOnBack is
        // registered below.
        ensureStylePopup();
        Category category = diaryEditor.loadCategory();
        // A '#' is prepended. With no category, dark mode gives "#9b9b9b" and light mode
        // "#111111"; a category hex of "ff0000" gives "#ff0000".
        String colorHex = '#' + (category == null ? darkMode ? "9b9b9b" : "111111" : category.getColorHex());
        DrawableTint.tint(mBtnCategory.getDrawable(), AppResources.parseColor(colorHex));
        mEditView.setOnJavaScriptListener(new EditorJsListener() {
            @Override
            public void onHeightChanged(int style) {

            }

            @Override
            public void onStyleChanged(boolean bold, boolean italic, boolean underline, boolean strike, boolean todo, boolean quote, boolean alignLeft, boolean alignCenter, String fontFamily, int headingLevel, int textColor, boolean highlighted) {

            }

            @Override
            public void onPageReady() {

            }

            @Override
            public void onAddImage(int existingImageCount, String nextImageId) {
                // The count and id passed by the page are not used; openImagePicker reads the
                // counts itself.
                openImagePicker();
            }

            @Override
            public void onHtml(String url) {

            }

            @Override
            public void onImageClick(String imageId, int index, String src) {

            }

            @Override
            public void onTextCountChanged(boolean empty, int count) {
                if (!isDestroyed() && mTextCount != null) {
                    mTextCount.setText(String.valueOf(count));
                }
            }

            @Override
            public void onKeyboardStateChanged(boolean focused) {
                // The focused flag is not read: any report marks the keyboard open.
                if (!isDestroyed() && mFrameContent != null) {
                    mFrameContent.setKeyboardOpen(true);
                }
            }

            @Override
            public void onDataFinish() {

            }

            @Override
            public void onAutoSelect() {

            }

            @Override
            public void onSaveRequested(boolean full, boolean empty, String plainText, String html, String fileName, String tag) {
                // Skips callbacks that arrive after destruction, when the views are gone.
                if (isDestroyed() || mTextCount == null) {
                    return;
                }
                if (empty) {
                    ToastUtils.showToastTextFallback(UpdateActivityH5.this, "内容不能为空");
                } else {
                    // Non-empty content is saved with the third argument set to true; empty
                    // content only shows a toast.
                    diaryEditor.saveDiaryJson(plainText, html, true);
                }
            }

            @Override
            public void onBackRequested(boolean full, boolean empty, String plainText, String html, String fileName, String tag) {
                // Cases: empty and not full performs the real back; empty and full does nothing;
                // non-empty and full saves with false; non-empty and not full opens the save,
                // leave or lock sheet. full is true from onStop and false from onBackPressed.
                if (isDestroyed() || mTextCount == null) {
                    return;
                }
                if (empty) {
                    if (!full) {
                        onBackPressed3();
                    }
                } else if (full) {
                    diaryEditor.saveDiaryJson(plainText, html, false);
                } else {
                    // The sheet captures the current plainText and html, and is released when
                    // dismissed so the next back press builds it again.
                    if (actionDialog == null) {
                        actionDialog = new ActionSheetDialog(UpdateActivityH5.this, view -> {
                            switch (view.getId()) {
                                case R.id.action_save:
                                    diaryEditor.saveDiaryJson(plainText, html, true);
                                    break;
                                case R.id.action_leave:
                                    finish();
                                    break;
                                case R.id.action_lock:
                                    diaryEditor.lock();
                                    finish();
                                    break;
                            }
                            // Runs after any option. The dismiss listener below then nulls the
                            // field, so the next back press builds a sheet with fresh content.
                            actionDialog.dismiss();
                        }, true);
                        actionDialog.setOnDismissListener(dialog -> {
                            actionDialog = null;
                        });
                    }
                    if (mFrameContent.getVisibility() == View.VISIBLE) {
                        mEditView.configureSoftInput();
                    }
                    actionDialog.show();
                }

            }
        });
        // Replaces the dismiss listeners set in initViews; the category dialog's new listener does
        // nothing.
        categoryDialog.setOnDismissListener(UpdateActivityH5::onActionDialogDismissed);
        dateWheelDialog.setOnDismissListener(this::onDateDialogDismissed);
        mFrameContent.attachContent(contentView);
        // The back handler closes an open style popup and resets the panel and tints.
        mEditView.setOnHandleBackPressListener(this::hidePopupOnBack);
        mFrameContent.setFullKeyboardOpenListener(this::hidePopupFullKeyboard);
    }

    /**
     * Used only by a date dialog rebuilt in onClick. It restores the expand icon, logs whichever
     * of date or time changed, and resets both flags.
     */
    private void onTimeDialogDismissed(DialogInterface dialogInterface) {
        if (mEditView == null) {
            return;
        }
        mImageExpand.setImageResource(R.drawable.ic_r_edit_rich_expand_white);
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
     * True when the bar's bottom lies above the screen height minus its own height, the navigation
     * bar and 60 dp. With a 2000 px screen, a 120 px bar, a 100 px navigation bar and 180 px for
     * 60 dp, the threshold is 1600: a bottom of 1100 gives true, 1900 gives false. The keyboard
     * button treats true as the keyboard being up.
     */
    private boolean isRichBarLow() {
        return mRichBar.getBottom() <
                DeviceUtils.getScreenHeight(this) - mRichBar.getHeight() - DeviceUtils.getNavigationBarHeight(this) - DeviceUtils.dp2px(this, 60);
    }

    /**
     * stylePopup is not null-checked because initData creates it before registering this handler.
     */
    private void hidePopupOnBack() {
        if (stylePopup.isShowing()) {
            stylePopup.dismiss();
            mFrameContent.close();
            mFrameContent.setVisibility(View.GONE);
            mFrameContent.setKeyboardOpen(false);
            DrawableTint.tint(mBtnFont.getDrawable(), darkMode ? AppResources.getColor2(R.color.colorFill2Dark) :
                    -13290187);
            DrawableTint.tint(mBtnPager.getDrawable(), darkMode ? AppResources.getColor2(R.color.colorFill2Dark) :
                    -13290187);
        }
    }

    /**
     * Called when SmoothLayout reports the keyboard fully open. An open popup is closed and the
     * keyboard button is tinted as active.
     */
    private void hidePopupFullKeyboard() {
        if (stylePopup != null && stylePopup.isShowing()) {
            stylePopup.dismiss();
            DrawableTint.tint(mBtnFont.getDrawable(), darkMode ? AppResources.getColor2(R.color.colorFill2Dark) :
                    -13290187);
            DrawableTint.tint(mBtnPager.getDrawable(), darkMode ? AppResources.getColor2(R.color.colorFill2Dark) :
                    -13290187);
            DrawableTint.tint(mBtnKeyboard.getDrawable(), AppResources.getColor2(R.color.colorAccent));
            mFrameContent.setVisibility(View.GONE);
            mFrameContent.close();
        }
    }

    @Override
    public void onPagerSelected(Pager pager) {
        // A VIP-exclusive paper (getIsVipExcl() equal to 1) is refused for non-members with a
        // dialog, and the diary's background is left unchanged.
        if (pager.getIsVipExcl() == 1 && !diaryEditor.isMember()) {
            new BaseDialog.Builder(this)
                    .setTitle(R.string.create_free_limit_title)
                    .setMessageRes(R.string.create_free_limit_paper)
                    .setNegativeListener(this::openVipForExclusive)
                    .setNegativeText(R.string.open_vip)
                    .setTextColor(AppResources.getColor2(R.color.colorAccent))
                    .setPositiveText(R.string.i_known)
                    .setOnDismissListener2(UpdateActivityH5::onExclusiveDialogDismissed)
                    .create()
                    .show();
            return;
        }
        mImagePager.loadPager(MoJiApplication.appHelper, pager);
        // The background id is stored on the diary only on selection; previews below change just
        // the image.
        diaryEditor.diary.setBackgroundId(pager.getId());
    }

    @Override
    public void onPagerPreview(Pager pager) {
        if (isDestroyed()) {
            return;
        }
        // Preview shows the paper without touching diary.backgroundId.
        mImagePager.loadPager(MoJiApplication.appHelper, pager);
    }

    @Override
    public void onPagerDeselected() {
        mImagePager.loadBlank(MoJiApplication.appHelper);
        // Id 0 stands for no paper here, matching the fallback ensureStylePopup uses when there is
        // no diary.
        diaryEditor.diary.setBackgroundId(0);
    }

    /**
     * Each VIP entry point passes its own code: 7 here, 3 and 2 for the photo limits.
     */
    private void openVipForExclusive(View view) {
        VIPActivity.launch(this, false, 7);
    }

    private static void onExclusiveDialogDismissed(DialogInterface dialog) {

    }

    @Override
    public void onVipRequired() {
    }

    @Override
    public void finishEditing() {
        if (isDestroyed()) {
            return;
        }
        // The Event is posted before finish so subscribers are notified while this activity still
        // exists.
        EventBus.getDefault().post(new Event(2));
        finish();
    }

    @Override
    public void onTimeSelected(int hour, int minute) {
        // Only hour and minute change; the date text is rebuilt from all five fields.
        diaryEditor.hour = hour;
        diaryEditor.minute = minute;
        mTextDate.setText(diaryEditor.buildCreateDate());
        timeChanged = true;
    }

    /**
     * Set as the category dialog's dismiss listener in initViews and replaced in initData.
     */
    private void onClassDialogDismissed(DialogInterface dialog) {
        if (mFrameContent.getVisibility() == View.VISIBLE) {
            mEditView.configureSoftInput();
        }
    }

    /**
     * Dismiss listener for the date dialog built in initViews. It logs whichever of date or time
     * changed since opening and resets both flags.
     */
    private void onDateDialogDismissed(DialogInterface dialogInterface) {
        if (mEditView == null) {
            return;
        }
        if (dateChanged) {
            EventLogger.logEvent(this, "create_time_date");
        }
        if (timeChanged) {
            EventLogger.logEvent(this, "create_time_moment");
        }
        dateChanged = false;
        timeChanged = false;
    }

    @Override
    public void onDateSelected(int year, int month, int day) {
        // Stores the date and sets dateChanged for the dismiss listener to log.
        diaryEditor.year = year;
        diaryEditor.month = month;
        diaryEditor.day = day;
        mTextDate.setText(diaryEditor.buildCreateDate());
        dateChanged = true;
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        // Walks the selection menu and reroutes items titled as copy in any of the three checked
        // spellings.
        Menu menu = mode.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.getItemId();
            // Copy items go through the editor so it can read the selection first
            if ("复制".equalsIgnoreCase(item.getTitle().toString())
                    || "復製".equalsIgnoreCase(item.getTitle().toString())
                    || "copy".equalsIgnoreCase(item.getTitle().toString())) {
                item.setOnMenuItemClickListener(item2 -> onCopyMenuClick(mode, item2));
            }
        }
        super.onActionModeStarted(mode);
    }

    @Override
    public void onSizeChanged(boolean large) {

    }

    @Override
    public void onAlignmentChanged(int alignment) {
        // Passes the alignment value straight through to the editor.
        mEditView.setAlign(alignment);
    }

    @Override
    public void onWeightChanged(boolean bold) {
        // The bold argument is not passed on; setBold2 is called the same way for any value.
        mEditView.setBold2();
    }

    @Override
    public void setPresenter(BasePresenter2 item) {

    }

    @Override
    public void showContent(JsonContent jsonContent) {
        if (isDestroyed()) {
            return;
        }
        // Loads parsed content into the web view unless the activity is already destroyed.
        mEditView.setJsonContent(jsonContent);
    }

    @Override
    public void onTextInserted(String html) {
        if (isDestroyed()) {
            return;
        }
        // The keyboard is requested only when the panel is not covering the input area.
        if (mFrameContent.getVisibility() != View.VISIBLE) {
            KeyboardUtil.showSoftInput(mEditView);
        }
        mEditView.insertImage2(html);
        dismissLoading();
    }

    @Override
    public void onToastRequested(String text) {
        if (isDestroyed()) {
            return;
        }
        ToastUtils.showToastTextFallback(this, text);
    }

    /**
     * Returning true consumes the click. The action mode is finished 200 ms later, after
     * getSelectText3 has been issued.
     */
    private boolean onCopyMenuClick(ActionMode mode, MenuItem item) {
        mEditView.getSelectText3();
        DeviceUtils.postDelayed(mode::finish, 200);
        return true;
    }

    private static void onCategoryDialogHidden(DialogInterface dialog) {

    }

    /**
     * If the panel is expanded, it is hidden and reset with the keyboard flagged open; otherwise
     * the panel is expanded and the flag set.
     */
    private void showKeyboard() {
        if (isDestroyed() || mEditView == null) {
            return;
        }
        if (mFrameContent.isExpanded()) {
            mFrameContent.setKeyboardOpen(true);
            mFrameContent.setVisibility(View.GONE);
            mFrameContent.resetState();
        } else {
            mFrameContent.expand();
            mFrameContent.setKeyboardOpen(true);
        }
    }

    /**
     * An expanded panel is closed; otherwise only the keyboard flag is cleared.
     */
    private void hideKeyboard() {
        if (isDestroyed() || mEditView == null) {
            return;
        }
        if (mFrameContent.isExpanded()) {
            mFrameContent.close();
        } else {
            mFrameContent.setKeyboardOpen(false);
        }
    }

    private void openVipForQuota(View view) {
        VIPActivity.launch(this, false, 3);
    }

    /**
     * Empty dismiss handlers: the dialogs that use them need no cleanup on dismiss.
     */
    private static void onQuotaDialogDismissed(DialogInterface dialog) {

    }

    private static void onImageDialogDismissed(DialogInterface dialog) {

    }

    private static void onPhotoDialogDismissed(DialogInterface dialog) {

    }

    private void openVipForImages(View view) {
        VIPActivity.launch(this, false, 2);
    }

    private static void onActionDialogDismissed(DialogInterface dialog) {

    }
}
