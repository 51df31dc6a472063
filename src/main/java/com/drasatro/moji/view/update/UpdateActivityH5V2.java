/*
 * Runs a rich-text diary editor whose body is a RichWebView, with a native toolbar, a style popup
 * for fonts and background papers, and dialogs for category, date and exit. startEditor puts a
 * cloned Diary in the intent and passes its content through the static pendingContent. initViews
 * builds the dialogs and the keyboard listener; initData then creates the DiaryEditor presenter,
 * loads background, category and content, and registers the JavaScript listener that handles back,
 * save, style and text-count events from the page. The presenter holds the diary, user and
 * create-date fields that dialogs and callbacks edit, while mFrameContent, stylePopup and the icon
 * tints are kept in step by hand in each handler.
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

import androidx.core.widget.NestedScrollView;

import butterknife.BindView;
import butterknife.OnClick;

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
import com.drasatro.moji.view.write.DemoColorPopupWindow;
import com.drasatro.moji.view.write.DemoFontSizePopupWindow;
import com.drasatro.moji.view.write.font.FontFragment;
import com.drasatro.moji.view.write.pager.PagerFragment;
import com.drasatro.moji.widget.AutoImageView;
import com.drasatro.moji.widget.SmoothLayout;
import com.drasatro.moji.widget.date.DateTimeWheelDialog;
import com.drasatro.moji.widget.h5.JsonContent;
import com.drasatro.moji.widget.h5.RichWebView;
import com.drasatro.moji.widget.media.ImagePickerActivity;

import editor.EditorToolbarListener;
import mvp.base.BasePresenter2;

import app.support.VipUtil;

import java.util.HashMap;

import dialog.ActionSheetDialog;

import editor.TextStylePopup2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.util.AppPrefs;
import app.util.AppResources;
import app.util.DeviceUtils;
import app.util.EventLogger;
import app.util.KeyboardUtil;
import app.util.ToastUtils;

import graphics.DrawableTint;

import app.category2.CategoryDialog;

import editor.EditorJsListener;

public class UpdateActivityH5V2
        extends BaseActivity
        implements View.OnClickListener, FontFragment.FontChangeListener, DateTimeWheelDialog.DateTimeListener,
        PagerFragment.OnPagerSelectListener, TextStylePopup2.PopupListener, EditorToolbarListener {

    // Diary content handed from startEditor to initData
    private static String pendingContent = "";
    @BindView(R.id.scrollView)
    NestedScrollView mScrollView;
    @BindView(R.id.linear_style)
    LinearLayout mLinearStyle;
    @BindView(R.id.frame_content)
    SmoothLayout mFrameContent;
    @BindView(R.id.ic_delete)
    ImageView mImageDel;
    @BindView(R.id.ic_underline)
    ImageView mImageUnderline;
    @BindView(R.id.ic_size)
    ImageView mImageSize;
    @BindView(R.id.ic_bold)
    ImageView mImageBold;
    @BindView(R.id.ic_tilt)
    ImageView mImageTilt;
    @BindView(R.id.ic_color)
    ImageView mImageColor;
    @BindView(R.id.text_count)
    TextView mTextCount;
    @BindView(R.id.pager)
    AutoImageView mImagePager;
    @BindView(R.id.linear_rich_bar)
    LinearLayout mRichBar;
    @BindView(R.id.icon_pager)
    ImageView mBtnPager;
    @BindView(R.id.icon_font)
    ImageView mBtnFont;
    @BindView(R.id.icon_keyboard)
    ImageView mBtnKeyboard;
    @BindView(R.id.icon_classify)
    ImageView mBtnCategory;
    @BindView(R.id.web_view)
    RichWebView mEditView;
    /**
     * Tint for inactive bold, strike, underline and italic icons in onStyleChanged; it stays 0
     * until initViews sets it from the theme.
     */
    private int defaultIconColor = 0;
    /**
     * Lets onKeyboardShown schedule firstOpenKeyboard2 only on the first keyboard appearance of
     * this activity.
     */
    private boolean firstKeyboardShow = true;
    private DateTimeWheelDialog dateTimeDialog;
    /**
     * Set by onDateSelected and onTimeSelected, then read and cleared by the dismiss listeners, so
     * each dialog session logs each kind of change at most once.
     */
    private boolean dateChanged;
    private boolean momentChanged;
    /**
     * Stays true until one second after the first onResume; while true, onResume skips its popup
     * and panel reset.
     */
    private boolean firstResume = true;
    /**
     * Set just before the image picker starts and cleared by the next onResume that gets past the
     * first-resume check.
     */
    private boolean imagePickerOpen;
    /**
     * Keeps the over-limit toast in onTextCountChanged to one per crossing of the 30000 count.
     */
    private boolean limitWarningShown;
    /**
     * Created by ensureStylePopup during initData; several callbacks dereference it without a null
     * check and rely on that earlier creation.
     */
    private TextStylePopup2 stylePopup;
    private CategoryDialog categoryDialog;
    /**
     * Rebuilt by onBackRequested each time it is needed; dismissDialogs dismisses and clears it on
     * destroy.
     */
    private ActionSheetDialog exitDialog;
    /**
     * Built in initData; most handlers assume it is set, and only a few guard against null.
     */
    private DiaryEditor diaryPresenter;
    private DemoColorPopupWindow colorPopup;
    private DemoFontSizePopupWindow fontSizePopup;

    /**
     * Counterpart of showStyleBar; onKeyboardStateChanged switches between the two while the style
     * popup is closed, and the guard skips a redundant visibility change.
     */
    private void hideStyleBar() {
        if (this.mLinearStyle.getVisibility() == View.GONE) {
            return;
        }
        this.mLinearStyle.setVisibility(View.GONE);
    }

    /**
     * Takes one of two paths. The first call creates the popup with the diary's background id, or
     * 0 without a diary, and wires editor and listener, but sets no height. Later calls size the
     * popup to KeyboardUtil.keyboardHeight, and when that is 0 they store a 272dp fallback there
     * so later readers agree. Example: with no recorded height on a device of density 2.0, the
     * popup and the shared value become 544 px.
     */
    private void ensureStylePopup() {
        if (this.stylePopup != null) {
            int savedKeyboardH = KeyboardUtil.keyboardHeight;
            if (savedKeyboardH == 0) {
                savedKeyboardH = DeviceUtils.dp2px(this, 272.0f);
                KeyboardUtil.keyboardHeight = savedKeyboardH;
            }
            this.stylePopup.setHeight(KeyboardUtil.keyboardHeight);
        } else {
            this.stylePopup = new TextStylePopup2(this, this.diaryPresenter.diary != null ? this.diaryPresenter.diary.getBackgroundId() : 0);
            this.stylePopup.setEditor(this.mEditView);
            this.stylePopup.onToggleEdit(true);
            this.stylePopup.setListener(this);
        }
    }

    /**
     * Builds each small popup once, seeding its selection from the editor's current color or font
     * size. Their dismiss listeners remove the highlight that onClick puts on the matching toolbar
     * icon. onStyleChanged calls this before setting selections, so both popups exist there.
     */
    private void ensureColorAndSizePopups() {
        if (this.colorPopup == null) {
            this.colorPopup = new DemoColorPopupWindow(this);
            this.colorPopup.setItemClickListener((view, position, id) -> onColorSelected(view, position, id));
            this.colorPopup.setSelectedColor(this.mEditView.getInterface().textColor);
            this.colorPopup.setOnDismissListener(() -> resetColorIcon());
        }
        if (this.fontSizePopup == null) {
            this.fontSizePopup = new DemoFontSizePopupWindow(this);
            this.fontSizePopup.setItemClickListener((view, position, id) -> onFontSizeSelected(view, position, id));
            this.fontSizePopup.setSelectedSize(this.mEditView.getInterface().fontSize);
            this.fontSizePopup.setOnDismissListener(() -> resetSizeIcon());
        }
    }

    // Compares the rich bar's top with the screen height minus the bar, the navigation bar and a 60dp margin
    private boolean isRichBarAboveKeyboard() {
        int[] location = new int[2];
        this.mRichBar.getLocationOnScreen(location);
        // The threshold is where the bar's top would be if it sat directly on the navigation bar.
        // Example: screen 2000, bar 150, navigation 100 gives 1750; at density 3.0 the 60dp margin
        // is 180, so the cutoff is 1570. A bar top at y 1200 returns true, one at 1700 returns
        // false.
        int threshold = DeviceUtils.getScreenHeight(this) - this.mRichBar.getHeight() - DeviceUtils.getNavigationBarHeight(this);
        return location[1] < threshold - DeviceUtils.dp2px(this, 60.0f);
    }

    /**
     * Dismiss listener that initData puts on the date dialog. It logs one event per kind of change
     * made while the dialog was open, then clears both flags for the next opening. When mEditView
     * is null the whole method is skipped, flags included.
     */
    private void onDateDialogDismissed(DialogInterface dialog) {
        if (this.mEditView == null) {
            return;
        }
        if (this.dateChanged) {
            EventLogger.logEvent(this, "create_time_date");
        }
        if (this.momentChanged) {
            EventLogger.logEvent(this, "create_time_moment");
        }
        this.dateChanged = false;
        this.momentChanged = false;
    }

    /**
     * Back-press hook given to the editor in initData, after ensureStylePopup has created
     * stylePopup, which is why there is no null check. When the popup is showing it dismisses it,
     * closes and hides the frame, clears its keyboard-open flag and returns font and pager icons
     * to the theme tint: white in dark mode, a fixed literal color otherwise.
     */
    private void hideStylePopup() {
        if (this.stylePopup.isShowing()) {
            this.stylePopup.dismiss();
            this.mFrameContent.close();
            this.mFrameContent.setVisibility(View.GONE);
            this.mFrameContent.setKeyboardOpen(false);
            DrawableTint.tint(this.mBtnFont.getDrawable(), this.darkMode ? AppResources.getColor2(R.color.colorWhite) : -13290187);
            DrawableTint.tint(this.mBtnPager.getDrawable(), this.darkMode ? AppResources.getColor2(R.color.colorWhite) : -13290187);
        }
    }

    /**
     * Called from the frame's full-keyboard-open listener. Unlike hideStylePopup it accepts a null
     * popup, turns the keyboard icon brown to mark it active, and leaves the frame's keyboard-open
     * flag unchanged.
     */
    private void hideStylePopupAndKeyboard() {
        if (this.stylePopup == null || !this.stylePopup.isShowing()) {
            return;
        }
        this.stylePopup.dismiss();
        DrawableTint.tint(this.mBtnFont.getDrawable(), this.darkMode ? AppResources.getColor2(R.color.colorWhite) : -13290187);
        DrawableTint.tint(this.mBtnPager.getDrawable(), this.darkMode ? AppResources.getColor2(R.color.colorWhite) : -13290187);
        DrawableTint.tint(this.mBtnKeyboard.getDrawable(), AppResources.getColor2(R.color.brown));
        this.mFrameContent.setVisibility(View.GONE);
        this.mFrameContent.close();
    }

    /**
     * The tapped position is marked selected first, then the adapter's Integer at that position
     * becomes the editor's font size.
     */
    private void onFontSizeSelected(View view, int position, long id) {
        this.fontSizePopup.selectPosition(position);
        int size = this.fontSizePopup.getAdapter().getItem(position).intValue();
        this.mEditView.setFontSize(size);
    }

    /**
     * Same pattern as onFontSizeSelected, but the item's color string goes to the editor.
     */
    private void onColorSelected(View view, int position, long id) {
        this.colorPopup.selectPosition(position);
        String color = this.colorPopup.getAdapter().getItem(position).getColorStr();
        this.mEditView.setTextColor(color);
    }

    /**
     * Set as categoryDialog's dismiss listener in initViews; reapplies the editor's soft-input
     * setup only while the panel frame is visible.
     */
    private void onColorDialogDismissed(DialogInterface dialog) {
        if (this.mFrameContent.getVisibility() == View.VISIBLE) {
            this.mEditView.configureSoftInput();
        }
    }

    /**
     * Takes over the system copy item: the editor's getSelectText3 handles the selection and the
     * action mode ends 200 ms later. Returning true consumes the click, so the menu's default copy
     * handling does not run.
     */
    private boolean onCopyMenuClicked(ActionMode mode, MenuItem item) {
        this.mEditView.getSelectText3();
        DeviceUtils.postDelayed(mode::finish, 200L);
        return true;
    }

    /**
     * Posted from the keyboard button after the style popup closes, so the destroyed and null
     * checks cover the delayed run. An expanded frame is marked keyboard-open, hidden and reset; a
     * collapsed one is expanded and marked keyboard-open.
     */
    private void showKeyboardPanel() {
        if (isDestroyed()) {
            return;
        }
        if (this.mEditView == null) {
            return;
        }
        if (this.mFrameContent.isExpanded()) {
            this.mFrameContent.setKeyboardOpen(true);
            this.mFrameContent.setVisibility(View.GONE);
            this.mFrameContent.resetState();
        } else {
            this.mFrameContent.expand();
            this.mFrameContent.setKeyboardOpen(true);
        }
    }

    /**
     * Posted 150 ms after the keyboard button collapses the panel; an expanded frame is closed,
     * otherwise only the keyboard-open flag is cleared.
     */
    private void hideKeyboardPanel() {
        if (isDestroyed()) {
            return;
        }
        if (this.mEditView == null) {
            return;
        }
        if (this.mFrameContent.isExpanded()) {
            this.mFrameContent.close();
        } else {
            this.mFrameContent.setKeyboardOpen(false);
        }
    }

    /**
     * Same logging and flag reset as onDateDialogDismissed, attached only when onClick recreates
     * dateTimeDialog because the field is null.
     */
    private void onTimeDialogDismissed(DialogInterface dialog) {
        if (this.mEditView == null) {
            return;
        }
        if (this.dateChanged) {
            EventLogger.logEvent(this, "create_time_date");
        }
        if (this.momentChanged) {
            EventLogger.logEvent(this, "create_time_moment");
        }
        this.dateChanged = false;
        this.momentChanged = false;
    }

    /**
     * Picker callback; the loading indicator shown here is dismissed in onImagesInserted or
     * onTextInserted.
     */
    private void onImagesPicked(String[] paths) {
        showLoading();
        this.diaryPresenter.importFiles(paths);
    }

    /**
     * Called from onDestroy. Each dialog is dismissed and its field set to null, so a later
     * onClick builds a new one instead of reusing it.
     */
    private void dismissDialogs() {
        if (this.categoryDialog != null) {
            this.categoryDialog.dismiss();
            this.categoryDialog = null;
        }
        if (this.dateTimeDialog != null) {
            this.dateTimeDialog.dismiss();
            this.dateTimeDialog = null;
        }
        if (this.exitDialog != null) {
            this.exitDialog.dismiss();
            this.exitDialog = null;
        }
    }

    /**
     * The intent carries a clone and the type 2 extra, while the content goes through the static
     * pendingContent, which initData copies onto the clone. The static holds one value, so the
     * latest startEditor call before initData decides the content; onDestroy resets it to an empty
     * string.
     */
    public static void startEditor(Context context, Diary diary) {
        Intent intent = new Intent(context, UpdateActivityH5V2.class);
        intent.putExtra("type", 2);
        intent.putExtra("diary", diary.cloneDiary());
        pendingContent = diary.getContent();
        context.startActivity(intent);
    }

    /**
     * Checks run in order before the picker opens. Members: if canAddMedia on the current image
     * count returns true, a notice dialog shows and the method stops; otherwise 20 or more images
     * gives a toast. Non-members: otherMediaCount plus images at 20 or more, or images at 2 or
     * more, each show a VIP dialog. Example: a non-member with otherMediaCount 18 and 2 images
     * gets the first dialog; with 0 and 1 image the picker opens.
     */
    private void onAddImageClicked() {
        String memberLabel = this.diaryPresenter.isMember() ? "\u4f1a\u5458" : "\u975e\u4f1a\u5458";
        EventLogger.logEvent(this, "create_photo", memberLabel);
        if (this.diaryPresenter.isMember()) {
            if (this.diaryPresenter.canAddMedia(this.mEditView.getImageCount())) {
                new BaseDialog.Builder(this)
                        .setTitle(R.string.concatenate_add)
                        .setMessageRes(R.string.concatenate)
                        .setNegativeText(R.string.cancel)
                        .setTextColor(AppResources.getColor2(R.color.brown))
                        .setPositiveText(R.string.what_i_got)
                        .setOnDismissListener2(this::onPhotoDialogDismissed)
                        .create()
                        .show();
                return;
            }
            if (this.mEditView.getImageCount() >= 20) {
                ToastUtils.showToastResFallback(this, R.string.invalid_max20);
                return;
            }
        } else {
            if (this.diaryPresenter.otherMediaCount + this.mEditView.getImageCount() >= 20) {
                new BaseDialog.Builder(this)
                        .setTitle(R.string.title_vip_func)
                        .setMessageRes(R.string.dialog_other_limit)
                        .setNegativeListener(this::openVipForPhotos)
                        .setNegativeText(R.string.open_vip)
                        .setTextColor(AppResources.getColor2(R.color.brown))
                        .setPositiveText(R.string.what_i_got)
                        .setOnDismissListener2(this::onPhotoLimitDialogDismissed)
                        .create()
                        .show();
                return;
            }
            if (this.mEditView.getImageCount() >= 2) {
                new BaseDialog.Builder(this)
                        .setTitle(R.string.title_vip_func)
                        .setMessageRes(R.string.dialog_img_limit)
                        .setNegativeListener(this::openVipForImages)
                        .setNegativeText(R.string.open_vip)
                        .setTextColor(AppResources.getColor2(R.color.brown))
                        .setPositiveText(R.string.what_i_got)
                        .setOnDismissListener2(this::onImageLimitDialogDismissed)
                        .create()
                        .show();
                return;
            }
        }
        // Before leaving for the picker, an open style popup is closed, the frame is collapsed and
        // the font and pager icons return to the theme tint, so the screen is consistent when the
        // picker returns.
        if (this.stylePopup != null && this.stylePopup.isShowing()) {
            this.stylePopup.dismiss();
            this.mFrameContent.setVisibility(View.GONE);
            this.mFrameContent.close();
            if (this.mFrameContent.isExpanded()) {
                this.mFrameContent.setKeyboardOpen(false);
                this.mFrameContent.hide();
            }
            DrawableTint.tint(this.mBtnFont.getDrawable(), this.darkMode ? AppResources.getColor2(R.color.colorWhite) : -13290187);
            DrawableTint.tint(this.mBtnPager.getDrawable(), this.darkMode ? AppResources.getColor2(R.color.colorWhite) : -13290187);
        }
        this.imagePickerOpen = true;
        // remainingMediaQuota for the current image count caps how many images the picker may
        // return.
        int remaining = this.diaryPresenter.remainingMediaQuota(this.mEditView.getImageCount());
        ImagePickerActivity.startPickerWithSize(this, this::onImagesPicked, remaining, false, true);
    }

    private void showStyleBar() {
        if (this.mLinearStyle.getVisibility() == View.VISIBLE) {
            return;
        }
        this.mLinearStyle.setVisibility(View.VISIBLE);
    }

    /**
     * Wheel dialog callback: stores the time on the presenter, flags it for the dismiss log and
     * rebuilds the create date. It returns early when the presenter is missing or the activity is
     * destroyed.
     */
    @Override
    public void onTimeSelected(int hour, int minute) {
        if (this.diaryPresenter == null || isDestroyed()) {
            return;
        }
        this.diaryPresenter.hour = hour;
        this.diaryPresenter.minute = minute;
        this.momentChanged = true;
        this.diaryPresenter.buildCreateDate();
    }

    /**
     * Color chosen in the style popup goes straight to the editor, and its hex string is logged as
     * the colorHex parameter.
     */
    @Override
    public void onColorChanged(String color) {
        this.mEditView.setTextColor(color);
        HashMap<String, String> params = new HashMap<>();
        params.put("colorHex", color);
        EventLogger.logEvent(this, "fontColor_click_count", params);
    }

    /**
     * After the base class refreshes the user, the presenter and the popup get the same User;
     * either may still be null early on, hence the checks.
     */
    @Override
    protected void onUserRefreshed(User user) {
        super.onUserRefreshed(user);
        if (this.diaryPresenter != null) {
            this.diaryPresenter.user = user;
        }
        if (this.stylePopup != null) {
            this.stylePopup.setUser(user);
        }
    }

    /**
     * Inserts the imported paths into the editor and ends the loading state started in
     * onImagesPicked.
     */
    @Override
    public void onImagesInserted(String[] paths) {
        if (isDestroyed()) {
            return;
        }
        this.mEditView.insertImages(paths);
        dismissLoading();
    }

    @Override
    public void onDateSelected(int year, int month, int day) {
        if (this.diaryPresenter == null || isDestroyed()) {
            return;
        }
        this.diaryPresenter.year = year;
        this.diaryPresenter.month = month;
        this.diaryPresenter.day = day;
        this.dateChanged = true;
        this.diaryPresenter.buildCreateDate();
    }

    @Override
    public void showContent(JsonContent jsonContent) {
        if (isDestroyed()) {
            return;
        }
        this.mEditView.setJsonContent(jsonContent);
    }

    /**
     * Opens the soft keyboard only when the panel frame is hidden, so a visible panel is not
     * pushed aside, then inserts the path through insertImage2 and ends loading.
     */
    @Override
    public void onTextInserted(String path) {
        if (isDestroyed()) {
            return;
        }
        if (this.mFrameContent.getVisibility() != View.VISIBLE) {
            KeyboardUtil.showSoftKeyboard(this.mEditView);
        }
        this.mEditView.insertImage2(path);
        dismissLoading();
    }

    /**
     * Clears the background preview and stores id 0, the same value ensureStylePopup uses when
     * there is no diary.
     */
    @Override
    public void onPagerDeselected() {
        this.mImagePager.loadBlank(MoJiApplication.appHelper);
        this.diaryPresenter.diary.setBackgroundId(0);
    }

    @Override
    public void onToastRequested(String msg) {
        if (isDestroyed()) {
            return;
        }
        ToastUtils.showToastTextFallback(this, msg);
    }

    /**
     * Order matters: dateTimeDialog and categoryDialog are dereferenced without checks, so
     * initViews must already have created them; the presenter is built from the intent diary plus
     * pendingContent before the dialogs, popup and category tint read from it. The JavaScript
     * listener and dismiss listeners are set last.
     */
    @Override
    protected void initData() {
        this.mTextCount.setTextColor(this.darkMode ? AppResources.getColor2(R.color.colorLightGray) : -5592406);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        Diary diary = (Diary) intent.getSerializableExtra("diary");
        diary.setContent(pendingContent);
        this.diaryPresenter = new DiaryEditor(this, diary);
        // The dialog shows buildCreateDate's text and its wheels start from the presenter's year,
        // month, day, hour and minute.
        this.dateTimeDialog.setResultText(this.diaryPresenter.buildCreateDate());
        this.dateTimeDialog.setDateTimeDelayed(this.diaryPresenter.year, this.diaryPresenter.month,
                this.diaryPresenter.day, this.diaryPresenter.hour, this.diaryPresenter.minute);
        this.diaryPresenter.loadBackground();
        ensureStylePopup();
        Category category = this.diaryPresenter.loadCategory();
        // The category icon is tinted from the category's hex with a "#" prefix, so "ff8800"
        // becomes "#ff8800"; without a category a fixed gray chosen by dark mode is used.
        String colorHex = "#" + (category != null ? category.getColorHex() : (this.darkMode ? "9b9b9b" : "111111"));
        DrawableTint.tint(this.mBtnCategory.getDrawable(), AppResources.parseColor(colorHex));
        this.diaryPresenter.loadContent();
        // Callbacks from the editor page; each starts by returning if the activity is destroyed or
        // a view it uses is null.
        this.mEditView.setOnJavaScriptListener(new EditorJsListener() {
            @Override
            public void onDataFinish() {
                if (isDestroyed() || mScrollView == null) {
                    return;
                }
                // Scrolls to the end, focuses the editor, then scrolls again 180 ms later through
                // scrollToBottom so the view also reaches the end if content height changed
                // meanwhile.
                mScrollView.smoothScrollTo(0, mScrollView.getChildAt(0).getHeight());
                mEditView.focusEditor();
                mScrollView.postDelayed(this::scrollToBottom, 180);
            }

            @Override
            public void onAutoSelect() {
                if (isDestroyed() || mFrameContent == null) {
                    return;
                }
            }

            @Override
            public void onBackRequested(boolean hasDiary, boolean hasEdit, String title, String content, String html2, String html3) {
                if (isDestroyed() || mTextCount == null) {
                    return;
                }
                if (hasEdit) {
                    if (!hasDiary) {
                        UpdateActivityH5V2.super.onBackPressed();
                    }
                    return;
                }
                if (hasDiary) {
                    if (mEditView.getTextCount() >= 30000) {
                        ToastUtils.showToastTextFallback(UpdateActivityH5V2.this, "\u5df2\u8d85\u51fa30000\u6700\u5927\u5b57\u6570\uff0c\u65e0\u6cd5\u4fdd\u5b58");
                    } else {
                        diaryPresenter.saveDiary(title, content, false, html2, html3);
                    }
                } else {
                    // The exit dialog is built on each request, with the values of that request.
                    exitDialog = new ActionSheetDialog(UpdateActivityH5V2.this, view -> onDialogAction(title, content, html2, html3, view), true);
                    exitDialog.setOnDismissListener(this::onExitDialogDismissed);
                    // With the panel frame visible, the soft-input setup is reapplied before the
                    // exit dialog appears.
                    if (mFrameContent.getVisibility() == View.VISIBLE) {
                        mEditView.configureSoftInput();
                    }
                    exitDialog.show();
                }
            }

            @Override
            public void onSaveRequested(boolean hasDiary, boolean hasEdit, String title, String content, String html2, String html3) {
                if (isDestroyed() || mTextCount == null) {
                    return;
                }
                if (mEditView.getTextCount() >= 30000) {
                    ToastUtils.showToastTextFallback(UpdateActivityH5V2.this, "\u5df2\u8d85\u51fa30000\u6700\u5927\u5b57\u6570\uff0c\u65e0\u6cd5\u4fdd\u5b58");
                    return;
                }
                if (hasEdit) {
                    if (hasDiary) {
                        diaryPresenter.delete();
                    } else {
                        ToastUtils.showToastTextFallback(UpdateActivityH5V2.this, "\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a");
                    }
                } else {
                    diaryPresenter.saveDiary(title, content, true, html2, html3);
                }
            }

            @Override
            public void onKeyboardStateChanged(boolean open) {
                if (isDestroyed() || mFrameContent == null) {
                    return;
                }
                mFrameContent.setKeyboardOpen(true);
                if (stylePopup.isShowing() && stylePopup.isToolPanelShown()) {
                    if (open) {
                        mEditView.clearSectionSelect2();
                    } else {
                        mEditView.setSectionSelect2();
                    }
                } else if (!stylePopup.isShowing()) {
                    if (open) {
                        showStyleBar();
                    } else {
                        hideStyleBar();
                    }
                }
            }

            @Override
            public void onHeightChanged(int heightDp) {
                if (isDestroyed() || mFrameContent == null) {
                    return;
                }
                mScrollView.smoothScrollTo(0, mScrollView.getChildAt(0).getHeight());
            }

            @Override
            public void onStyleChanged(boolean isAlignCenter, boolean isBold, boolean isItalic, boolean hasStrikeThrough, boolean hasUnderline,
                                       boolean isAlignLeft, boolean isAlignRight, boolean isBlockquote, String color, int fontSize,
                                       int align, boolean isSection) {
                if (isDestroyed()) {
                    return;
                }
                if (stylePopup != null) {
                    stylePopup.updateStyle(isAlignCenter, isBold, isItalic, hasStrikeThrough, hasUnderline,
                            isAlignLeft, isAlignRight, isBlockquote, color, fontSize, align, isSection);
                }
                ensureColorAndSizePopups();
                colorPopup.setSelectedColor(color);
                fontSizePopup.setSelectedSize(fontSize);
                mImageBold.setColorFilter(isBold ? AppResources.getColor2(R.color.brown) : defaultIconColor);
                mImageDel.setColorFilter(hasStrikeThrough ? AppResources.getColor2(R.color.brown) : defaultIconColor);
                mImageUnderline.setColorFilter(hasUnderline ? AppResources.getColor2(R.color.brown) : defaultIconColor);
                mImageTilt.setColorFilter(isItalic ? AppResources.getColor2(R.color.brown) : defaultIconColor);
            }

            @Override
            public void onAddImage(int limit, String selectedImages) {
                onAddImageClicked();
            }

            @Override
            public void onHtml(String content) {
            }

            @Override
            public void onPageReady() {
                if (isDestroyed() || mFrameContent == null) {
                    return;
                }
                mScrollView.smoothScrollTo(0, mScrollView.getChildAt(0).getHeight());
            }

            @Override
            public void onTextCountChanged(boolean isLimited, int count) {
                if (isDestroyed() || mTextCount == null) {
                    return;
                }
                mTextCount.setText(String.valueOf(count));
                if (count < 30000) {
                    limitWarningShown = false;
                    return;
                }
                if (limitWarningShown) {
                    return;
                }
                limitWarningShown = true;
                ToastUtils.showToastTextFallback(UpdateActivityH5V2.this, "\u5df2\u8d85\u51fa30000\u6700\u5927\u5b57\u6570\uff0c\u65e0\u6cd5\u4fdd\u5b58");
            }

            @Override
            public void onImageClick(String src, int index, String alt) {
            }

            // Run 180 ms after onDataFinish; the null check covers views gone by then.
            private void scrollToBottom() {
                if (mScrollView == null) {
                    return;
                }
                mScrollView.smoothScrollTo(0, mScrollView.getChildAt(0).getHeight());
            }

            // A save tap at 30000 or more returns before the final dismiss, so the dialog stays
            // open. Exit calls lock and then finishes, and onPause checks isLocked before writing
            // a draft. Cancel only finishes. Any other id just dismisses.
            private void onDialogAction(String title, String content, String html2, String html3, View v) {
                switch (v.getId()) {
                    case R.id.btn_dialog_save:
                        if (mEditView.getTextCount() >= 30000) {
                            ToastUtils.showToastTextFallback(UpdateActivityH5V2.this, "\u5df2\u8d85\u51fa30000\u6700\u5927\u5b57\u6570\uff0c\u65e0\u6cd5\u4fdd\u5b58");
                            return;
                        }
                        diaryPresenter.saveDiary(title, content, true, html2, html3);
                        break;
                    case R.id.btn_dialog_exit:
                        diaryPresenter.lock();
                        finish();
                        break;
                    case R.id.btn_dialog_cancel:
                        finish();
                        break;
                    default:
                        break;
                }
                exitDialog.dismiss();
            }

            private void onExitDialogDismissed(DialogInterface dialog) {
            }
        });
        // Sets a second dismiss listener on the dialog that initViews already gave
        // onColorDialogDismissed.
        this.categoryDialog.setOnDismissListener(this::onClassDialogDismissed);
        this.dateTimeDialog.setOnDismissListener(this::onDateDialogDismissed);
        // Hooks the activity content into the frame, routes the editor's back press to
        // hideStylePopup, and the frame's full-keyboard event to hideStylePopupAndKeyboard.
        this.mFrameContent.attachContent(this.contentView);
        this.mEditView.setOnHandleBackPressListener(() -> hideStylePopup());
        this.mFrameContent.setFullKeyboardOpenListener(() -> hideStylePopupAndKeyboard());
    }

    /**
     * Builds dialogs and the keyboard listener that initData later uses. EventBus registration
     * here is paired with the unregister in onDestroy.
     */
    @Override
    protected void initViews() {
        this.defaultIconColor = AppResources.getColor2(this.darkMode ? R.color.colorWhite : R.color.colorPrimary);
        EventBus.getDefault().register(this);
        setStatusBarDark(false);
        // A color of 0 is fully transparent, so the web view draws no background of its own.
        this.mEditView.setBackgroundColor(0);
        this.dateTimeDialog = new DateTimeWheelDialog(this);
        this.dateTimeDialog.setListener(this);
        this.categoryDialog = new CategoryDialog(this, "\u5199\u65e5\u8bb0");
        this.categoryDialog.setOnDismissListener(this::onColorDialogDismissed);
        this.categoryDialog.setListener(new CategoryDialog.CategoryListener() {
            @Override
            public void onCategoryPicked(Category category) {
                categoryDialog.dismiss();
            }

            @Override
            public void onCategorySelected(Category category, Diary diary, int position) {
                // Stores the category on the diary, closes the dialog and tints the category icon
                // with the chosen category's color.
                diaryPresenter.diary.setCategoryId(category.getId());
                categoryDialog.dismiss();
                DrawableTint.tint(mBtnCategory.getDrawable(), AppResources.parseColor(category.getColorHex()));
                EventLogger.logEvent(UpdateActivityH5V2.this, "create_class_choice");
            }

            @Override
            public void onCategoryApplied(Category category, Diary diary, int position) {
            }

            @Override
            public void onCategoryDeleted(Category category, Diary diary, int position) {
                // Acts only when the deleted category is the diary's current one: the diary's id
                // becomes an empty string and the icon gets a fixed dark tint.
                if (diary == null || category == null || !category.getId().equals(diaryPresenter.diary.getCategoryId())) {
                    return;
                }
                diaryPresenter.diary.setCategoryId("");
                DrawableTint.tint(mBtnCategory.getDrawable(), Color.parseColor("#353535"));
                categoryDialog.dismiss();
            }

            @Override
            public void onCategoryCreated(Category category) {
            }

            @Override
            public void onOrderChanged() {
            }
        });
        this.mFrameContent.setType(0);
        // Keyboard listener from BaseActivity, driving icon images, frame state and the style
        // popup.
        setKeyboardListener(new BaseActivity.OnKeyboardStateListener() {
            @Override
            public void onKeyboardShown() {
                if (mEditView == null) {
                    return;
                }
                mBtnKeyboard.setImageResource(R.mipmap.about_down_white_line1);
                DrawableTint.tint(mBtnKeyboard.getDrawable(), AppResources.getColor2(R.color.brown));
                ensureStylePopup();
                mFrameContent.setKeyboardOpen(true);
                // Only on the first keyboard appearance, firstOpenKeyboard2 is scheduled 400 ms
                // later.
                if (firstKeyboardShow) {
                    firstKeyboardShow = false;
                    mEditView.postDelayed(this::openKeyboardForEditor, 400);
                }
                // Slides the frame in over 200 ms and drops any section selection the editor still
                // holds.
                mFrameContent.slideIn(200);
                if (mEditView.getInterface().sectionSelected) {
                    mEditView.clearSectionSelect2();
                }
            }

            @Override
            public void onKeyboardHidden() {
                if (mEditView == null) {
                    return;
                }
                mBtnKeyboard.setImageResource(R.mipmap.article_rtool_icon_keyboard);
                DrawableTint.tint(mBtnKeyboard.getDrawable(), darkMode ? AppResources.getColor2(R.color.colorWhite) : -13290187);
                mFrameContent.setKeyboardOpen(false);
                mFrameContent.resetState();
                // When the keyboard hides while the style popup is open but the frame panel is not
                // visible, the popup is dismissed and its icons reset.
                if (stylePopup != null && stylePopup.isShowing() && !mFrameContent.isPanelVisible()) {
                    DrawableTint.tint(mBtnFont.getDrawable(), darkMode ? AppResources.getColor2(R.color.colorWhite) : -13290187);
                    DrawableTint.tint(mBtnPager.getDrawable(), darkMode ? AppResources.getColor2(R.color.colorWhite) : -13290187);
                    stylePopup.dismiss();
                }
            }

            private void openKeyboardForEditor() {
                mEditView.firstOpenKeyboard2();
            }
        });
    }

    /**
     * A paper with getIsVipExcl() equal to 1 shows a VIP dialog to non-members and leaves the
     * background untouched; any other paper is shown and its id stored on the diary.
     */
    @Override
    public void onPagerSelected(Pager pager) {
        if (pager.getIsVipExcl() == 1 && !this.diaryPresenter.isMember()) {
            new BaseDialog.Builder(this)
                    .setTitle(R.string.title_vip_func)
                    .setMessageRes(R.string.dialog_pager_limit)
                    .setNegativeListener(this::openVipForPager)
                    .setNegativeText(R.string.open_vip)
                    .setTextColor(AppResources.getColor2(R.color.brown))
                    .setPositiveText(R.string.what_i_got)
                    .setOnDismissListener2(this::onVipPagerDialogDismissed)
                    .create()
                    .show();
        } else {
            this.mImagePager.loadPager(MoJiApplication.appHelper, pager);
            this.diaryPresenter.diary.setBackgroundId(pager.getId());
        }
    }

    @Override
    public void onActionModeStarted(ActionMode actionMode) {
        // Walks the menu items; an item without a title ends the method at once, before
        // super.onActionModeStarted is reached.
        Menu menu = actionMode.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.getItemId();
            if (item.getTitle() == null) {
                return;
            }
            String title = item.getTitle().toString();
            // Title compared case-insensitively against three strings, one of them copy; a match
            // routes the click to onCopyMenuClicked.
            if ("\u590d\u5236".equalsIgnoreCase(title) || "\u5fa9\u88fd".equalsIgnoreCase(title) || "copy".equalsIgnoreCase(title)) {
                item.setOnMenuItemClickListener(clickedItem -> onCopyMenuClicked(actionMode, clickedItem));
            }
        }
        super.onActionModeStarted(actionMode);
    }

    /**
     * Butterknife binds only the ids listed here; the remaining cases run only when their views
     * reach this listener through other wiring. tag is the default label for the keyboard and font
     * log events.
     */
    @Override
    @OnClick({R.id.tv_back, R.id.icon_time, R.id.web_view, R.id.icon_classify, R.id.icon_red, R.id.icon_undo, R.id.icon_baht})
    public void onClick(View v) {
        String tag = "\u8f93\u5165";
        switch (v.getId()) {
            case R.id.ic_delete:
                this.mEditView.setStrikeThrough2();
                break;
            case R.id.ic_tilt:
                this.mEditView.setItalic2();
                break;
            case R.id.ic_bold:
                this.mEditView.setBold2();
                break;
            case R.id.ic_align:
                // Cycles alignment: 0 goes to center, 1 to right, 2 to left. The check for 2 is a
                // separate if that reads alignment again after the first branch ran.
                if (this.mEditView.getInterface().alignment == 0) {
                    this.mEditView.setAlignCenter3();
                } else if (this.mEditView.getInterface().alignment == 1) {
                    this.mEditView.setAlignRight3();
                }
                if (this.mEditView.getInterface().alignment == 2) {
                    this.mEditView.setAlignLeft3();
                }
                break;
            case R.id.ic_underline:
                this.mEditView.setUnderline2();
                break;
            case R.id.ic_list:
                this.mEditView.setUnOrderedList2();
                break;
            case R.id.ic_indent:
                this.mEditView.setIndent2();
                break;
            case R.id.ic_baht:
                this.mEditView.getEditorImageCount();
                break;
            case R.id.linear_size:
                // Opens the size popup below the tapped view and highlights the icon; when already
                // showing, the tap is ignored and the dismiss listener later removes the
                // highlight.
                ensureColorAndSizePopups();
                if (!this.fontSizePopup.isPanelShown()) {
                    this.fontSizePopup.showBelow(v);
                    this.mImageSize.setBackgroundResource(R.drawable.bg_selected);
                    break;
                } else {
                    return;
                }
            case R.id.linear_color:
                ensureColorAndSizePopups();
                if (!this.colorPopup.isPanelShown()) {
                    this.colorPopup.showBelow(v);
                    this.mImageColor.setBackgroundResource(R.drawable.bg_selected);
                    break;
                } else {
                    return;
                }
            // Three cases. With the style popup open it is dismissed, the frame collapsed and
            // showKeyboardPanel posted. With the bar raised, pending posts are cancelled, the
            // frame hidden and hideKeyboardPanel posted after 150 ms. Otherwise a visible frame
            // only gets new tints, and a hidden one is closed and the soft keyboard shown.
            case R.id.icon_keyboard:
                if (this.stylePopup != null && this.stylePopup.isShowing()) {
                    this.mEditView.clearSectionSelect2();
                    this.stylePopup.dismiss();
                    if (this.mFrameContent.getVisibility() != View.GONE) {
                        this.mFrameContent.setVisibility(View.GONE);
                        this.mFrameContent.close();
                        this.mFrameContent.setKeyboardOpen(false);
                    }
                    DrawableTint.tint(this.mBtnFont.getDrawable(), this.darkMode ? AppResources.getColor2(R.color.colorWhite) : -13290187);
                    DrawableTint.tint(this.mBtnPager.getDrawable(), this.darkMode ? AppResources.getColor2(R.color.colorWhite) : -13290187);
                    DrawableTint.tint(this.mBtnKeyboard.getDrawable(), AppResources.getColor2(R.color.brown));
                    DeviceUtils.postDelayed(this::showKeyboardPanel, 0);
                    return;
                }
                if (isRichBarAboveKeyboard()) {
                    DeviceUtils.cancelPendingCallbacks();
                    this.mFrameContent.hide();
                    this.mFrameContent.setVisibility(View.GONE);
                    DrawableTint.tint(this.mBtnFont.getDrawable(), this.darkMode ? AppResources.getColor2(R.color.colorWhite) : -13290187);
                    DrawableTint.tint(this.mBtnPager.getDrawable(), this.darkMode ? AppResources.getColor2(R.color.colorWhite) : -13290187);
                    EventLogger.logEvent(this, "create_keyboard", "\u6536\u8d77");
                    DeviceUtils.postDelayed(this::hideKeyboardPanel, 150);
                    break;
                }
                if (this.mFrameContent.getVisibility() == View.VISIBLE) {
                    DrawableTint.tint(this.mBtnFont.getDrawable(), this.darkMode ? AppResources.getColor2(R.color.colorWhite) : -13290187);
                    DrawableTint.tint(this.mBtnPager.getDrawable(), this.darkMode ? AppResources.getColor2(R.color.colorWhite) : -13290187);
                    DrawableTint.tint(this.mBtnKeyboard.getDrawable(), AppResources.getColor2(R.color.brown));
                } else {
                    DrawableTint.tint(this.mBtnKeyboard.getDrawable(), AppResources.getColor2(R.color.brown));
                    this.mFrameContent.close();
                    KeyboardUtil.showSoftKeyboard(this.mEditView);
                }
                EventLogger.logEvent(this, "create_keyboard", tag);
                break;
            // Toggles the popup's style panel: open on it closes everything; open on the tool
            // panel switches; closed attaches the panel to the rich bar and, unless the frame is
            // visible or the bar is raised, restores and expands the frame.
            case R.id.icon_pager:
                String vipTag = this.diaryPresenter.isMember() ? "\u4f1a\u5458" : "\u975e\u4f1a\u5458";
                EventLogger.logEvent(this, "create_paper", vipTag);
                ensureStylePopup();
                if (this.stylePopup.isShowing()) {
                    if (this.stylePopup.isStylePanelShown()) {
                        this.stylePopup.dismiss();
                        this.mFrameContent.setKeyboardOpen(false);
                        DrawableTint.tint(this.mBtnPager.getDrawable(), this.darkMode ? AppResources.getColor2(R.color.colorWhite) : -13290187);
                        this.mFrameContent.setVisibility(View.GONE);
                        this.mFrameContent.hide();
                        break;
                    } else {
                        this.stylePopup.showStylePanel(this.contentView);
                        DrawableTint.tint(this.mBtnPager.getDrawable(), AppResources.getColor2(R.color.brown));
                        DrawableTint.tint(this.mBtnFont.getDrawable(), this.darkMode ? AppResources.getColor2(R.color.colorWhite) : -13290187);
                        break;
                    }
                } else {
                    this.mFrameContent.attachPanel(this.mRichBar, this.contentView);
                    this.stylePopup.showStylePanel(this.contentView);
                    if (this.mFrameContent.getVisibility() == View.VISIBLE) {
                        this.mFrameContent.setKeyboardOpen(true);
                    } else if (!isRichBarAboveKeyboard()) {
                        this.mFrameContent.restore();
                        this.mFrameContent.setVisibility(View.VISIBLE);
                        this.mFrameContent.expand();
                        this.mFrameContent.setKeyboardOpen(true);
                    }
                    DrawableTint.tint(this.mBtnPager.getDrawable(), AppResources.getColor2(R.color.brown));
                    DrawableTint.tint(this.mBtnKeyboard.getDrawable(), this.darkMode ? AppResources.getColor2(R.color.colorWhite) : -13290187);
                    DrawableTint.tint(this.mBtnFont.getDrawable(), this.darkMode ? AppResources.getColor2(R.color.colorWhite) : -13290187);
                    break;
                }
            // Same toggle as the pager button for the tool panel, also clearing section selection
            // on close. The close event is labeled with the collapse tag only when the bar is not
            // raised after hiding.
            case R.id.icon_font:
                ensureStylePopup();
                if (this.stylePopup.isShowing()) {
                    if (this.stylePopup.isToolPanelShown()) {
                        this.stylePopup.dismiss();
                        this.mEditView.clearSectionSelect2();
                        this.mFrameContent.setKeyboardOpen(false);
                        DrawableTint.tint(this.mBtnFont.getDrawable(), this.darkMode ? AppResources.getColor2(R.color.colorWhite) : -13290187);
                        this.mFrameContent.setVisibility(View.GONE);
                        this.mFrameContent.hide();
                        String fontTag = !isRichBarAboveKeyboard() ? "\u6536\u8d77" : tag;
                        EventLogger.logEvent(this, "create_font", fontTag);
                        break;
                    } else {
                        this.stylePopup.showToolPanel(this.contentView);
                        DrawableTint.tint(this.mBtnFont.getDrawable(), AppResources.getColor2(R.color.brown));
                        DrawableTint.tint(this.mBtnPager.getDrawable(), this.darkMode ? AppResources.getColor2(R.color.colorWhite) : -13290187);
                        EventLogger.logEvent(this, "create_font", "\u6536\u8d77");
                        break;
                    }
                } else {
                    this.mFrameContent.attachPanel(this.mRichBar, this.contentView);
                    this.mFrameContent.setKeyboardOpen(true);
                    this.stylePopup.showToolPanel(this.contentView);
                    if (this.mFrameContent.getVisibility() == View.VISIBLE) {
                        this.mFrameContent.setKeyboardOpen(true);
                    } else if (!isRichBarAboveKeyboard()) {
                        this.mFrameContent.restore();
                        this.mFrameContent.setVisibility(View.VISIBLE);
                        this.mFrameContent.expand();
                        this.mFrameContent.setKeyboardOpen(true);
                    }
                    DrawableTint.tint(this.mBtnFont.getDrawable(), AppResources.getColor2(R.color.brown));
                    DrawableTint.tint(this.mBtnKeyboard.getDrawable(), this.darkMode ? AppResources.getColor2(R.color.colorWhite) : -13290187);
                    DrawableTint.tint(this.mBtnPager.getDrawable(), this.darkMode ? AppResources.getColor2(R.color.colorWhite) : -13290187);
                    EventLogger.logEvent(this, "create_font", tag);
                    break;
                }
            case R.id.icon_undo:
                this.mEditView.undo2();
                break;
            case R.id.icon_red:
                this.mEditView.redo2();
                break;
            case R.id.icon_classify:
                // Before a dialog opens, a raised bar has the frame hidden and onEditorReady
                // called; a frame still visible gets the soft-input setup reapplied.
                if (isRichBarAboveKeyboard()) {
                    this.mFrameContent.setVisibility(View.GONE);
                    this.mFrameContent.hide();
                    this.mEditView.onEditorReady();
                }
                if (this.mFrameContent.getVisibility() == View.VISIBLE) {
                    this.mEditView.configureSoftInput();
                }
                // A dialog nulled by dismissDialogs is rebuilt here with onClassDialogCancelled as
                // its dismiss listener instead of the initViews ones.
                if (this.categoryDialog == null) {
                    this.categoryDialog = new CategoryDialog(this, "\u5199\u65e5\u8bb0");
                    this.categoryDialog.setOnDismissListener(this::onClassDialogCancelled);
                }
                this.categoryDialog.bindDiary(this.diaryPresenter.diary, 0);
                this.categoryDialog.show();
                EventLogger.logEvent(this, "create_class");
                break;
            case R.id.icon_time:
                if (isRichBarAboveKeyboard()) {
                    this.mFrameContent.setVisibility(View.GONE);
                    this.mFrameContent.hide();
                    this.mEditView.onEditorReady();
                }
                if (this.mFrameContent.getVisibility() == View.VISIBLE) {
                    this.mEditView.configureSoftInput();
                }
                // A rebuilt date dialog gets its listener, create-date text and
                // onTimeDialogDismissed; the wheels are not reseeded here as they are in initData.
                if (this.dateTimeDialog == null) {
                    this.dateTimeDialog = new DateTimeWheelDialog(this);
                    this.dateTimeDialog.setListener(this);
                    this.dateTimeDialog.setResultText(this.diaryPresenter.buildCreateDate());
                    this.dateTimeDialog.setOnDismissListener(this::onTimeDialogDismissed);
                }
                this.dateTimeDialog.show();
                EventLogger.logEvent(this, "create_time");
                break;
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.icon_baht:
                // Asks the editor for its HTML with false; results come back through the
                // JavaScript listener.
                this.mEditView.toHtml2(false);
                break;
        }
    }

    /**
     * Clears the static content so a later editor does not reuse it, and ends the EventBus
     * registration from initViews.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialogs();
        pendingContent = "";
        EventBus.getDefault().unregister(this);
    }

    /**
     * A completed order refreshes the user info, grants the VIP type from the order to the
     * presenter's user and saves that user to preferences.
     */
    @Subscribe
    public void onEventMainThread(Order order) {
        if (isDestroyed()) {
            return;
        }
        refreshUserInfo(this.diaryPresenter.user);
        VipUtil.grantVip(this.diaryPresenter.user, order.getVipType());
        AppPrefs.getInstance().saveUser(this.diaryPresenter.user);
    }

    /**
     * Writes a draft through toHtmlDraft2(true) on every pause unless the presenter reports it is
     * locked, as after the exit action.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (this.diaryPresenter == null || this.mEditView == null || this.diaryPresenter.isLocked()) {
            return;
        }
        this.mEditView.toHtmlDraft2(true);
    }

    /**
     * The first resume only schedules markFirstResumeDone after 1000 ms. Later resumes close an
     * open style popup, restore and hide the frame, reset icon tints, and expand a frame that is
     * still visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (this.mEditView == null) {
            return;
        }
        if (this.firstResume) {
            this.mEditView.postDelayed(this::markFirstResumeDone, 1000);
            return;
        }
        if (this.stylePopup != null && this.stylePopup.isShowing()) {
            this.mFrameContent.setKeyboardOpen(false);
            this.mFrameContent.restore();
            this.mFrameContent.setVisibility(View.GONE);
            this.stylePopup.dismiss();
            DrawableTint.tint(this.mBtnFont.getDrawable(), this.darkMode ? AppResources.getColor2(R.color.colorWhite) : -13290187);
            DrawableTint.tint(this.mBtnPager.getDrawable(), this.darkMode ? AppResources.getColor2(R.color.colorWhite) : -13290187);
        }
        if (this.mFrameContent.getVisibility() == View.VISIBLE) {
            this.mFrameContent.expand();
        }
        if (this.imagePickerOpen) {
            this.imagePickerOpen = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The five create-date fields live on the presenter, so they are saved here and written
        // back by restoreState, which needs the presenter to exist already.
        outState.putInt("year", this.diaryPresenter.year);
        outState.putInt("month", this.diaryPresenter.month);
        outState.putInt("day", this.diaryPresenter.day);
        outState.putInt("hour", this.diaryPresenter.hour);
        outState.putInt("minute", this.diaryPresenter.minute);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        this.diaryPresenter.year = savedInstanceState.getInt("year");
        this.diaryPresenter.month = savedInstanceState.getInt("month");
        this.diaryPresenter.day = savedInstanceState.getInt("day");
        this.diaryPresenter.hour = savedInstanceState.getInt("hour");
        this.diaryPresenter.minute = savedInstanceState.getInt("minute");
    }

    /**
     * Posts Event(2) on the default EventBus before finishing, so subscribers hear of the edit end
     * first.
     */
    @Override
    public void finishEditing() {
        if (isDestroyed()) {
            return;
        }
        EventBus.getDefault().post(new Event(2));
        finish();
    }

    /**
     * Shows the paper without storing its id, so the diary's background changes only through
     * onPagerSelected.
     */
    @Override
    public void onPagerPreview(Pager pager) {
        if (isDestroyed()) {
            return;
        }
        this.mImagePager.loadPager(MoJiApplication.appHelper, pager);
    }

    private void onClassDialogDismissed(DialogInterface dialog) {
    }

    private void resetColorIcon() {
        this.mImageColor.setBackgroundResource(0);
    }

    @Override
    public void onVipRequired() {
    }

    @Override
    public void setPresenter(BasePresenter2 toolbarItem) {
    }

    private void resetSizeIcon() {
        this.mImageSize.setBackgroundResource(0);
    }

    private void onClassDialogCancelled(DialogInterface dialog) {
    }

    /**
     * Each VIP dialog opens VIPActivity with false and its own fixed integer argument.
     */
    private void openVipForPager(View view) {
        VIPActivity.launch(this, false, 7);
    }

    private void onVipPagerDialogDismissed(DialogInterface dialog) {
    }

    private void markFirstResumeDone() {
        this.firstResume = false;
    }

    private void onPhotoDialogDismissed(DialogInterface dialog) {
    }

    private void openVipForPhotos(View view) {
        VIPActivity.launch(this, false, 3);
    }

    private void onPhotoLimitDialogDismissed(DialogInterface dialog) {
    }

    private void openVipForImages(View view) {
        VIPActivity.launch(this, false, 2);
    }

    private void onImageLimitDialogDismissed(DialogInterface dialog) {
    }

    @Override
    public void onAlignmentChanged(int alignment) {
        this.mEditView.setAlign(alignment);
    }

    /**
     * The bold flag is not read; setBold2 toggles bold in the editor whatever the popup reports.
     */
    @Override
    public void onWeightChanged(boolean bold) {
        this.mEditView.setBold2();
    }

    @Override
    public void onSizeChanged(boolean indent) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_diary_update_h5_v3;
    }

    /**
     * Does not leave directly: it only asks the editor for a draft through toHtmlDraft2(false).
     * Leaving happens in the JavaScript callbacks, which call super.onBackPressed or finish.
     */
    @Override
    public void onBackPressed() {
        this.mEditView.toHtmlDraft2(false);
    }
}
