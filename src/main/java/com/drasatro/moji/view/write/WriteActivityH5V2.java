/*
 * Runs the diary writing screen around a web-based rich text editor and turns the editor's script
 * callbacks into draft, publish and discard actions. initViews checks for a logged-in user, builds
 * the category and date dialogs and installs the keyboard listener. initData then creates
 * DiaryWritePresenter from the intent's calendar and category and wires the editor callbacks that
 * report style, text count, back and save requests. The presenter owns the diary object and its
 * date fields; the date dialog, the paper picker, the category dialog and saved state all write
 * into it. Toolbar clicks switch the SmoothLayout panel among keyboard, tool popup and paper
 * popup, and keep the font, paper and keyboard button tints in step.
 */
package com.drasatro.moji.view.write;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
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

import app.support.UserCache;
import app.support.VipUtil;
import app.util.AppPrefs;
import app.util.AppResources;
import app.util.DeviceUtils;
import app.util.EventLogger;
import app.util.KeyboardUtil;
import app.util.ToastUtils;
import app.diary.CategoryTracker;
import app.category2.CategoryDialog;
import editor.TextStylePopup2;
import editor.EditorJsListener;
import graphics.DrawableTint;
import dialog.ActionSheetDialog;
import gallery.EditorEvent;
import gallery.EditorCallback;

import com.drasatro.moji.app.MoJiApplication;
import com.drasatro.moji.base.activity.BaseActivity;
import com.drasatro.moji.base.dialog.BaseDialog;
import com.drasatro.moji.model.Category;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.model.Event;
import com.drasatro.moji.model.Order;
import com.drasatro.moji.model.Pager;
import com.drasatro.moji.model.User;
import com.drasatro.moji.view.login.LoginActivity;
import com.drasatro.moji.view.vip.VIPActivity;
import com.drasatro.moji.widget.AutoImageView;
import com.drasatro.moji.widget.SmoothLayout;
import com.drasatro.moji.widget.date.DateTimeWheelDialog;
import com.drasatro.moji.widget.h5.DefaultStyle;
import com.drasatro.moji.widget.h5.JsonContent;
import com.drasatro.moji.widget.h5.RichWebView;
import com.drasatro.moji.widget.media.ImagePickerActivity;
import com.haibin.calendarview.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 基于 H5 富文本编辑器的写日记页面。
 */
public class WriteActivityH5V2 extends BaseActivity implements View.OnClickListener, DateTimeWheelDialog.DateTimeListener, TextStylePopup2.PopupListener, EditorCallback {

    /**
     * Bound by ButterKnife from activity_write3. These fields are only valid after binding, which
     * is why many callbacks below check for null or a destroyed activity before touching them.
     */
    @BindView(R.id.scrollView)
    NestedScrollView mScrollView;
    @BindView(R.id.editView)
    RichWebView mEditView;
    @BindView(R.id.btn_keyboard)
    ImageView mBtnKeyboard;
    @BindView(R.id.btn_font)
    ImageView mBtnFont;
    @BindView(R.id.btn_pager)
    ImageView mBtnPager;
    /**
     * Shows the chosen writing paper behind the editor; onPagerSelected, onPagerLoaded and
     * onPagerDeselected load into it.
     */
    @BindView(R.id.image_pager)
    AutoImageView mImagePager;
    /**
     * Displays the live character count pushed by onTextCountChanged.
     */
    @BindView(R.id.text_count)
    TextView mTextCount;
    /**
     * Style strip that onKeyboardStateChanged shows or hides through showStylePanel and
     * hideStylePanel, but only while the style popup is not showing.
     */
    @BindView(R.id.linear_style)
    LinearLayout mLinearStyle;
    /**
     * Its bottom edge is what isRichBarRaised measures to decide whether the soft keyboard is up.
     */
    @BindView(R.id.rich_bar)
    LinearLayout mRichBar;
    /**
     * Panel container beneath the editor that hosts the style popups in place of the keyboard.
     * Most toolbar branches change its visibility, expanded state and keyboard-open flag together,
     * so the three need to stay consistent.
     */
    @BindView(R.id.frame_content)
    SmoothLayout mFrameContent;
    /**
     * These toolbar icons are tinted accent or inactiveColor in onStyleChanged to mirror the
     * formatting at the cursor.
     */
    @BindView(R.id.image_bold)
    ImageView mImageBold;
    @BindView(R.id.image_color)
    ImageView mImageColor;
    @BindView(R.id.image_size)
    ImageView mImageSize;
    @BindView(R.id.image_del)
    ImageView mImageDel;
    @BindView(R.id.image_underline)
    ImageView mImageUnderline;
    @BindView(R.id.image_tilt)
    ImageView mImageTilt;
    /**
     * Tinted with the selected category's colour, and reset to #353535 when that category is
     * deleted.
     */
    @BindView(R.id.btn_category)
    ImageView mBtnCategory;

    /** 文字样式与信纸弹层 */
    private TextStylePopup2 stylePopup;
    /** 文本颜色选择弹层 */
    private DemoColorPopupWindow colorPopup;
    /** 文本字号选择弹层 */
    private DemoFontSizePopupWindow fontSizePopup;

    /**
     * Holds the diary being written, the user, the date and time fields and the media counters. It
     * is created only in initData, so it stays null when initData returns early for a missing user
     * or intent.
     */
    private DiaryWritePresenter presenter;
    /** 是否已提示过超过 30000 字上限，字数回落后重置 */
    private boolean limitWarned;
    /**
     * Recreated on every back request that reaches the action sheet; only the latest sheet is kept
     * here so dismissPopups can close it.
     */
    private ActionSheetDialog actionSheet;
    /**
     * Created in initViews; onCategorySelected writes the chosen category id into presenter.diary.
     */
    private CategoryDialog categoryDialog;
    /**
     * Created in initViews before initData, which depends on it to show the initial date text and
     * wheel position.
     */
    private DateTimeWheelDialog dateTimeDialog;
    /**
     * Tint for toolbar icons whose style is off; chosen from darkMode in initViews and used by
     * onStyleChanged.
     */
    private int inactiveColor = 0;
    /** 首次弹起键盘时延迟执行一次编辑器初始化 */
    private boolean needsFirstFocus = true;
    /**
     * Static, so it outlives the activity instance; it is set only when a back request arrives
     * after the activity is destroyed or its views are gone.
     */
    private static String lastText;
    /**
     * Set by onDateSelected and onTimeSelected and cleared in onDateDialogDismissed, so each
     * dialog session logs at most one date event and one time event.
     */
    private boolean dateChanged;
    private boolean timeChanged;
    /**
     * True until one second after the first onResume; while it is true, onResume skips the panel
     * restore logic.
     */
    private boolean firstResume = true;
    /** 是否正在通过 ImagePickerActivity 选取图片 */
    private boolean pickingImages;
    // region 输入模式
    private void hideStylePanel() {
        // Returns early when the strip is already gone, so repeated hide calls do not reset
        // visibility again.
        if (mLinearStyle.getVisibility() == View.GONE) return;
        mLinearStyle.setVisibility(View.GONE);
    }

    /** 懒加载文字样式弹层；若已存在则同步键盘高度。 */
    private void ensureStylePopup() {
        // Reuse path: only the height is refreshed, so the popup matches the current keyboard
        // height measured by KeyboardUtil.
        if (stylePopup != null) {
            // Fallback when no keyboard height has been measured yet: 272dp, which is 816px at
            // density 3. The value is written back into the shared KeyboardUtil field, so later
            // callers see it as the measured height too.
            if (KeyboardUtil.keyboardHeight == 0) KeyboardUtil.keyboardHeight = DeviceUtils.dp2px(this, 272);
            stylePopup.setHeight(KeyboardUtil.keyboardHeight);
            return;
        }
        // The popup is seeded with the diary's current paper id, or 0 when the presenter has no
        // diary, so the paper list can mark the active choice. This dereferences presenter, so the
        // first call must come after initData creates it.
        stylePopup = new TextStylePopup2(this, presenter.diary == null ? 0 : presenter.diary.getBackgroundId());
        stylePopup.setEditor(mEditView);
        stylePopup.setListener(this);
        // Selection highlights are reset for the current theme before the first show.
        stylePopup.resetSelections(darkMode);
    }

    /** 懒初始化颜色与字号弹层。 */
    private void ensurePopups() {        if (colorPopup == null) {
            // Each popup is created once and then reused; onStyleChanged keeps their selection in
            // sync afterwards.
            colorPopup = new DemoColorPopupWindow(this);
            colorPopup.setItemClickListener((view, position, id) -> onColorPicked(view, position, id));
            // Seeds the selection from the editor's current text colour, so the first opening
            // already highlights the active colour.
            colorPopup.setSelectedColor(mEditView.getInterface().textColor);
            colorPopup.setOnDismissListener(this::onColorDismissed);
        }
        if (fontSizePopup == null) {
            fontSizePopup = new DemoFontSizePopupWindow(this);
            fontSizePopup.setItemClickListener((view, position, id) -> onFontSizePicked(view, position, id));
            // The same seeding for font size, using the editor's current size.
            fontSizePopup.setSelectedSize(mEditView.getInterface().fontSize);
            fontSizePopup.setOnDismissListener(this::onFontSizeDismissed);
        }
    }

    /**
     * 判断键盘是否已弹起：richBar 底部明显高于屏幕底部
     * （扣除 richBar 高度、导航栏高度和 60dp）时返回 true。
     */
    private boolean isRichBarRaised() {
        // 60dp of slack avoids treating small layout shifts as a raised keyboard. Example at
        // density 3: screen 2340, bar height 150, navigation bar 130 gives a threshold of
        // 2340-150-130-180 = 1880. A bar bottom of 1200 returns true (keyboard up); 2210 returns
        // false.
        int bottomPadding = DeviceUtils.dp2px(this, 60);
        return mRichBar.getBottom() < DeviceUtils.getScreenHeight(this) - mRichBar.getHeight()
                - DeviceUtils.getNavigationBarHeight(this) - bottomPadding;
    }

    /**
     * Replaces the system copy action. The editor is asked to copy its selection itself, and the
     * action mode is closed 200ms later. Returning true marks the click as consumed, so the
     * default copy handler does not run.
     */
    private boolean onCopyClicked(ActionMode mode, MenuItem item) {
        mEditView.getSelectText3();
        DeviceUtils.postDelayed(mode::finish, 200);        return true;
    }

    @Override
    public void onImagesAdded(String[] images) {
        // Arrives after asynchronous image loading, so the activity may already be gone; in that
        // case nothing is inserted and the loading dialog is left alone.
        if (WriteActivityH5V2.this.isDestroyed()) return;
        mEditView.insertImages(images);
        // Closes the loading dialog opened by onImagesPicked.
        WriteActivityH5V2.this.dismissLoading();
    }

    @Override
    public void onImageAdded(String path, int rejectedCount) {
        if (WriteActivityH5V2.this.isDestroyed()) return;
        // Raises the keyboard only when the panel container is not showing, so an open style panel
        // is not pushed away by the insert.
        if (mFrameContent.getVisibility() != View.VISIBLE) {
            KeyboardUtil.showKeyboard(mEditView);
        }
        mEditView.insertImage2(path);
        // Reports images rejected by content checks. For example, rejectedCount 2 shows
        // "2张图片涉嫌违规，添加失败"; the single path is still inserted.
        if (rejectedCount > 0) ToastUtils.showToastTextFallback(WriteActivityH5V2.this, String.format("%s张图片涉嫌违规，添加失败", rejectedCount));
        WriteActivityH5V2.this.dismissLoading();
    }

    @Override
    public void onJsonContentLoaded(JsonContent content) {
        // Hands stored editor content to the web view, unless the activity has already been
        // destroyed.
        if (isDestroyed()) return;
        mEditView.setJsonContent(content);
    }

    @Override
    public void onDefaultStyleLoaded(DefaultStyle style) {
        if (isDestroyed()) return;
        mEditView.setDefaultStyle(style);
    }

    @Override
    public void onDateSelected(int year, int month, int day) {
        // Writes the picked date into the presenter and rebuilds its date string; dateChanged is
        // then used by onDateDialogDismissed for logging.
        presenter.diaryYear = year;
        presenter.diaryMonth = month;
        presenter.diaryDay = day;
        presenter.buildDateString();
        dateChanged = true;
    }

    @Override
    public void onTimeSelected(int hour, int minute) {
        // Same as onDateSelected for hour and minute; the year, month and day set earlier are
        // kept.
        presenter.diaryHour = hour;
        presenter.diaryMinute = minute;
        presenter.buildDateString();
        timeChanged = true;
    }

    @Override
    protected void onUserRefreshed(User user) {
        super.onUserRefreshed(user);
        // presenter and stylePopup can still be null if the refresh lands before initData, so each
        // is updated only when it exists.
        if (presenter != null) {
            presenter.user = user;
        }
        if (stylePopup != null) {
            stylePopup.setUser(user);
        }
    }

    // endregion

    // ===== 跳转逻辑 =====

    public static void start(Context context) {
        // Every entry point sets type 1. initData reads only the optional calendar and category
        // extras.
        Intent intent = new Intent(context, WriteActivityH5V2.class);
        intent.putExtra("type", 1);
        context.startActivity(intent);
    }

    public static void startWithCategory(Context context, Category category) {
        Intent intent = new Intent(context, WriteActivityH5V2.class);
        intent.putExtra("type", 1);
        // A null category is left out, and initData then skips tinting the category button.
        if (category != null) intent.putExtra("category", category);
        context.startActivity(intent);
    }

    public static void startWithCalendar(Context context, Calendar calendar) {
        Intent intent = new Intent(context, WriteActivityH5V2.class);
        intent.putExtra("type", 1);
        // Read back in initData with getSerializableExtra and cast to Calendar.
        if (calendar != null) intent.putExtra("calendar", calendar);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_write3;
    }

    /**
     * Runs before initData. Without a cached user it opens login and finishes, and initData then
     * returns on the same check. Otherwise it sets up everything that does not need the presenter:
     * the inactive tint, the EventBus registration paired with onDestroy, the dialogs and the
     * keyboard listener.
     */
    @Override
    protected void initViews() {        if (UserCache.getUser() == null) {
            LoginActivity.start(this);
            finish();
            return;
        }
        inactiveColor = AppResources.getColor2(darkMode ? R.color.tint_dark_secondary : R.color.tint_icon);
        EventBus.getDefault().register(this);
        setSwipeBackEnabled(false);

        dateTimeDialog = new DateTimeWheelDialog(this);
        dateTimeDialog.setListener(this);

        categoryDialog = new CategoryDialog(this, "写日记");
        // Only the category dialog's dismissal is routed to onCategoryDismissed here; initData
        // later sets another dismiss listener on the same dialog.
        categoryDialog.setOnDismissListener(this::onCategoryDismissed);
        categoryDialog.setListener(new CategoryDialog.CategoryListener() {
            @Override
            public void onCategoryPicked(Category category) {
                categoryDialog.dismiss();
            }

            @Override
            public void onCategorySelected(Category category, Diary diary, int selectedIndex) {
                // Stores the picked category on the diary and tints the category button with the
                // category's colour, so the toolbar shows the current choice.
                presenter.diary.setCategoryId(category.getId());
                categoryDialog.dismiss();
                DrawableTint.tint(mBtnCategory.getDrawable(), AppResources.parseColor(category.getColorHex()));
                CategoryTracker.trackCategory();
                EventLogger.logEvent(WriteActivityH5V2.this, "create_class_choice");
            }

            @Override
            public void onCategoryDeleted(Category category, Diary diary, int selectedIndex) {
                // Acts only when the deleted category is the one on this diary. Deleting another
                // category, or getting a null diary or category, leaves the diary and the tint
                // unchanged.
                if (diary == null || category == null || !category.getId().equals(presenter.diary.getCategoryId())) return;
                // An empty id marks the diary as uncategorised, and the tint returns to the
                // neutral #353535.
                presenter.diary.setCategoryId("");
                DrawableTint.tint(mBtnCategory.getDrawable(), Color.parseColor("#353535"));
                categoryDialog.dismiss();
            }

            @Override
            public void onOrderChanged() {
            }

            @Override
            public void onCategoryCreated(Category category) {
                EventLogger.logEvent(WriteActivityH5V2.this, "create_class_create");
                CategoryTracker.trackCategory();
            }

            @Override
            public void onCategoryApplied(Category category, Diary diary, int selectedIndex) {
                CategoryTracker.trackCategory();
            }
        });

        mFrameContent.setType(0);
        // The keyboard callbacks drive the keyboard button icon and tint and the container's
        // keyboard flag. The editor null checks cover callbacks that arrive before view binding.
        setKeyboardListener(new BaseActivity.OnKeyboardStateListener() {
            @Override
            public void onKeyboardShown() {
                if (mEditView == null) return;
                mBtnKeyboard.setImageResource(R.mipmap.ic_keyboard2);
                DrawableTint.tint(mBtnKeyboard.getDrawable(), AppResources.getColor2(R.color.tint_accent));
                // Creates or resizes the style popup now that a keyboard height may be known.
                ensureStylePopup();
                mFrameContent.setKeyboardOpen(true);
                // One-shot: only the first keyboard show schedules firstOpenKeyboard2 400ms later.
                // Later shows skip it because needsFirstFocus stays false.
                if (needsFirstFocus) {
                    needsFirstFocus = false;
                    mEditView.postDelayed(this::focusEditorAfterKeyboard, 400);
                }
                mFrameContent.slideIn(200);
            }

            private void focusEditorAfterKeyboard() {
                mEditView.firstOpenKeyboard2();
            }

            @Override
            public void onKeyboardHidden() {
                if (mEditView == null) return;
                mBtnKeyboard.setImageResource(R.mipmap.ic_keyboard);
                DrawableTint.tint(mBtnKeyboard.getDrawable(), darkMode ? AppResources.getColor2(R.color.tint_dark_secondary) : 0xFF353535);
                mFrameContent.setKeyboardOpen(false);
                mFrameContent.resetState();
                // The style popup is closed on keyboard hide only when the container is not
                // showing its panel; if the panel replaced the keyboard, the popup stays open.
                if (stylePopup != null && stylePopup.isShowing() && !mFrameContent.isPanelVisible()) {
                    DrawableTint.tint(mBtnFont.getDrawable(), darkMode ? AppResources.getColor2(R.color.tint_dark_secondary) : 0xFF353535);
                    DrawableTint.tint(mBtnPager.getDrawable(), darkMode ? AppResources.getColor2(R.color.tint_dark_secondary) : 0xFF353535);
                    stylePopup.dismiss();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Matches the login check in initViews, which has already called finish in this case.
        if (UserCache.getUser() == null) return;
        mTextCount.setTextColor(darkMode ? AppResources.getColor2(R.color.tint_dark_tertiary) : 0xFFaaaaaa);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // 解析 Intent 参数
        User user = UserCache.getUser();
        Calendar calendar = (Calendar) intent.getSerializableExtra("calendar");
        Category category = (Category) intent.getSerializableExtra("category");
        if (category != null) {
            String colorHex = category.getColorHex();
            Drawable icon = mBtnCategory.getDrawable();
            DrawableTint.tint(icon, AppResources.parseColor(colorHex));
        }
        // Must come before ensureStylePopup, buildDateString and the date dialog setup, since all
        // three read presenter fields. The calendar and category may be null.
        presenter = new DiaryWritePresenter(this, user, calendar, category);
        presenter.loadContent();
        ensureStylePopup();
        // buildDateString both rebuilds and returns the formatted date, which becomes the dialog's
        // visible result text.
        dateTimeDialog.setResultText(presenter.buildDateString());
        presenter.loadBackground();
        // Positions the wheels on the presenter's date and time after a delay, using values that
        // the presenter derives from the calendar extra.
        dateTimeDialog.setDateTimeDelayed(presenter.diaryYear, presenter.diaryMonth, presenter.diaryDay, presenter.diaryHour, presenter.diaryMinute);

        // WebView JS 回调（H5 → Java）
        mEditView.setOnJavaScriptListener(new EditorJsListener() {
            // Fires when the formatting at the cursor changes. The values go to the style popup
            // when it exists and always to the colour and size popups, which are created here if
            // needed. The four toolbar icons turn accent when their style is on and inactiveColor
            // when it is off.
            @Override
            public void onStyleChanged(boolean canUndo, boolean isBold, boolean isTilt, boolean isStrike, boolean isUnderline, boolean hasOrderedList, boolean hasUnorderedList, boolean canRedo, String textColor, int fontSize, int alignMode, boolean hasAutoSelect) {
                if (isDestroyed()) return;

                if (stylePopup != null) {
                    stylePopup.updateStyle(canUndo, isBold, isTilt, isStrike, isUnderline, hasOrderedList, hasUnorderedList, canRedo, textColor, fontSize, alignMode, hasAutoSelect);
                }
                ensurePopups();
                colorPopup.setSelectedColor(textColor);
                fontSizePopup.setSelectedSize(fontSize);
                mImageBold.setColorFilter(isBold ? AppResources.getColor2(R.color.tint_accent) : inactiveColor);
                mImageDel.setColorFilter(isStrike ? AppResources.getColor2(R.color.tint_accent) : inactiveColor);
                mImageUnderline.setColorFilter(isUnderline ? AppResources.getColor2(R.color.tint_accent) : inactiveColor);
                mImageTilt.setColorFilter(isTilt ? AppResources.getColor2(R.color.tint_accent) : inactiveColor);
            }

            @Override
            public void onDataFinish() {
                // mScrollView is checked because this can arrive after the views are unbound.
                if (WriteActivityH5V2.this.isDestroyed() || mScrollView == null) return;
                // 初始化完成：滚到底 + 聚焦编辑器
                mScrollView.smoothScrollTo(0, mScrollView.getChildAt(0).getHeight());
                Log.e("onDateFinish", "onDateFinish");
                mEditView.focusEditor();
                // A second scroll 180ms later reaches the bottom again, using the content height
                // measured at that later time, after focusEditor has run.
                mScrollView.postDelayed(this::scrollToBottom, 180);
            }

            private void scrollToBottom() {
                if (mScrollView == null) return;
                mScrollView.smoothScrollTo(0, mScrollView.getChildAt(0).getHeight());
            }

            @Override
            public void onTextCountChanged(boolean canSave, int textCount) {
                // The counter text updates on every change. The 30000 warning toasts once per
                // crossing: 29999 clears limitWarned, the first count of 30000 or more toasts and
                // sets it, later counts such as 30001 stay silent, and a drop back to 29999
                // re-arms it.
                if (WriteActivityH5V2.this.isDestroyed() || mTextCount == null) return;
                mTextCount.setText(String.valueOf(textCount));
                if (textCount < 30000) {
                    limitWarned = false;
                } else if (!limitWarned) {
                    // 超限提示只弹一次，字数回落到上限以下后重置
                    limitWarned = true;
                    ToastUtils.showToastTextFallback(WriteActivityH5V2.this, "已超出30000最大字数，无法保存");
                }
            }

            @Override
            public void onHeightChanged(int height) {
                if (WriteActivityH5V2.this.isDestroyed() || mFrameContent == null) return;
                mScrollView.smoothScrollTo(0, mScrollView.getChildAt(0).getHeight());
            }

            @Override
            public void onKeyboardStateChanged(boolean visible) {
                // The container's keyboard flag is set to open whether visible is true or false.
                // Then, while the tool panel is up, visible clears the section selection and a
                // hidden state restores it; while no popup is showing, visible toggles the style
                // strip instead. A style panel that is showing falls through both branches.
                if (WriteActivityH5V2.this.isDestroyed() || mFrameContent == null) return;
                mFrameContent.setKeyboardOpen(true);
                if (stylePopup == null) return;
                // 工具面板显示时更新选区状态；弹层未显示时随状态显示/隐藏样式栏
                if (stylePopup.isShowing() && stylePopup.isToolPanelShown()) {
                    if (visible) {
                        mEditView.clearSectionSelect2();
                    } else {
                        mEditView.setSectionSelect2();
                    }
                } else if (!stylePopup.isShowing()) {
                    if (visible) {
                        showStylePanel();
                    } else {
                        hideStylePanel();
                    }
                }
            }

            @Override
            public void onBackRequested(boolean shouldHandle, boolean preventFinish, String content, String htmlContent, String jsonContent, String editorContent) {
                // Late path, after destruction or unbinding: the content is kept in lastText and
                // saved as a draft unless preventFinish is set. No UI is touched here.
                if (WriteActivityH5V2.this.isDestroyed() || mTextCount == null) {
                    if (!preventFinish) {
                        lastText = content;
                        presenter.saveDraftWithText(content, htmlContent, editorContent);
                    }
                    return;
                }
                // Reads the live count from the editor rather than limitWarned, so the sheet is
                // blocked for any content at 30000 characters or more.
                if (mEditView.getTextCount() >= 30000) {
                    ToastUtils.showToastTextFallback(WriteActivityH5V2.this, "已超出30000最大字数，无法保存");
                    return;
                }
                // Silent draft save with no sheet and no finish.
                if (shouldHandle && !preventFinish) {
                    presenter.saveDraftWithText(content, htmlContent, editorContent);
                    return;
                }
                // With preventFinish set, the screen finishes only when shouldHandle is false.
                // WriteActivityH5V2.super.onBackPressed calls BaseActivity's handler directly,
                // skipping this class's onBackPressed override, which would only ask the editor
                // for another draft export.
                if (preventFinish) {
                    if (!shouldHandle) {
                        WriteActivityH5V2.super.onBackPressed();
                    }
                    return;
                }

                // 显示操作面板：发布 / 存草稿 / 放弃
                actionSheet = new ActionSheetDialog(WriteActivityH5V2.this, v -> onActionSheetClick(content, htmlContent, jsonContent, editorContent, v), false);
                actionSheet.setOnDismissListener(dialog -> onActionSheetDismissed(dialog));

                // Adjusts the soft input mode only while the panel container is showing, before
                // the sheet opens over it.
                if (mFrameContent.getVisibility() == View.VISIBLE) {
                    mEditView.configureSoftInput();
                }
                actionSheet.show();
            }

            // Publishing also posts an empty Diary on EventBus for subscribers before finishing.
            // Every branch, including unknown ids, dismisses the sheet afterwards.
            private void onActionSheetClick(String content, String htmlContent, String jsonContent, String editorContent, View v) {
                switch (v.getId()) {
                    case R.id.tv_publish:
                        // 发布
                        presenter.publishDiary(content, htmlContent, jsonContent, editorContent);
                        EventBus.getDefault().post(new Diary());
                        finish();
                        break;
                    case R.id.tv_no_save:
                        // 保存草稿并退出
                        presenter.saveDraftWithText(content, htmlContent, editorContent);
                        finish();
                        break;
                    case R.id.tv_real_save2:
                        // 放弃并退出
                        presenter.discardDraft();
                        finish();
                        break;
                    default:
                        break;
                }
                actionSheet.dismiss();
            }

            private static void onActionSheetDismissed(DialogInterface dialog) {
            }

            @Override
            public void onHtml(String url) {
            }

            @Override
            public void onAutoSelect() {
                // Passes the editor's automatic selection on to the style popup so its controls
                // can react.
                if (WriteActivityH5V2.this.isDestroyed()) return;

                if (stylePopup != null) {
                    stylePopup.onAutoSelectChanged(true);
                }
            }

            @Override
            public void onAddImage(int index, String placeholder) {
                // An image request from inside the editor goes through the same membership limits
                // as the toolbar path.
                WriteActivityH5V2.this.onAddImageClicked();
            }

            @Override
            public void onImageClick(String eventName, int imageCount, String eventValue) {
            }

            @Override
            public void onPageReady() {
                // Scrolls to the bottom once the page is ready, unless the activity is gone or the
                // container is unbound.
                if (WriteActivityH5V2.this.isDestroyed() || mFrameContent == null) return;
                mScrollView.smoothScrollTo(0, mScrollView.getChildAt(0).getHeight());
            }

            @Override
            public void onSaveRequested(boolean shouldFinish, boolean isEmpty, String content, String htmlContent, String jsonContent, String editorContent) {
                if (WriteActivityH5V2.this.isDestroyed() || mTextCount == null) return;
                // Empty content with shouldFinish is discarded and the screen closes; empty
                // content without it only shows "内容不能为空".
                if (isEmpty) {
                    if (shouldFinish) {
                        presenter.discardDraft();
                        finish();
                        return;
                    }
                    ToastUtils.showToastTextFallback(WriteActivityH5V2.this, "内容不能为空");
                    return;
                }
                // Same 30000 limit as the back path, checked against the editor's live count.
                if (mEditView.getTextCount() >= 30000) {
                    ToastUtils.showToastTextFallback(WriteActivityH5V2.this, "已超出30000最大字数，无法保存");
                    return;
                }
                // Non-empty content within the limit is published; unlike the action sheet path,
                // this branch does not finish the activity.
                presenter.publishDiary(content, htmlContent, jsonContent, editorContent);
            }
        });
        categoryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!WriteActivityH5V2.this.isDestroyed() && mFrameContent != null) {
                    mFrameContent.getVisibility();
                }
            }
        });
        // Dismissing the date dialog runs onDateDialogDismissed, which logs the changes made in
        // that session and resets the flags.
        dateTimeDialog.setOnDismissListener(this::onDateDialogDismissed);

        // The container is bound to the activity's content view so it can resize around it.
        mFrameContent.attachContent(contentView);

        // 物理返回键：样式弹层显示时恢复容器
        mEditView.setOnHandleBackPressListener(new RichWebView.RichBackPressListener() {
            @Override
            public void onBackPress() {
                // Dereferences stylePopup without a null check, unlike the later listener.
                if (stylePopup.isShowing()) {
                    mFrameContent.restore();
                    mFrameContent.setVisibility(View.VISIBLE);
                    mFrameContent.setKeyboardOpen(false);
                    DrawableTint.tint(mBtnKeyboard.getDrawable(), darkMode ? AppResources.getColor2(R.color.tint_dark_secondary) : 0xFF353535);
                }
            }
        });

        // 物理返回键：收起样式弹层并关闭容器（替换上一个监听）
        mEditView.setOnHandleBackPressListener(new RichWebView.RichBackPressListener() {
            @Override
            public void onBackPress() {
                // Closes the popup, resets the font and paper tints to neutral, and hides and
                // closes the container so the editor returns to plain typing.
                if (stylePopup != null && stylePopup.isShowing()) {
                    stylePopup.dismiss();
                    DrawableTint.tint(mBtnFont.getDrawable(), darkMode ? AppResources.getColor2(R.color.tint_dark_secondary) : 0xFF353535);
                    DrawableTint.tint(mBtnPager.getDrawable(), darkMode ? AppResources.getColor2(R.color.tint_dark_secondary) : 0xFF353535);
                    mFrameContent.setVisibility(View.GONE);
                    mFrameContent.close();
                }
            }
        });

        // 键盘完全展开时收起样式弹层
        mFrameContent.setFullKeyboardOpenListener(new SmoothLayout.FullKeyboardListener() {
            @Override
            public void onFullKeyboardOpen() {
                if (stylePopup != null && stylePopup.isShowing()) {
                    stylePopup.dismiss();
                    DrawableTint.tint(mBtnFont.getDrawable(), darkMode ? AppResources.getColor2(R.color.tint_dark_secondary) : 0xFF353535);
                    DrawableTint.tint(mBtnPager.getDrawable(), darkMode ? AppResources.getColor2(R.color.tint_dark_secondary) : 0xFF353535);
                    DrawableTint.tint(mBtnKeyboard.getDrawable(), AppResources.getColor2(R.color.tint_accent));
                    mFrameContent.setVisibility(View.GONE);
                    mFrameContent.close();
                }
            }
        });
    }

    // region 输入模式 — 每个键的动作
    @Override
    public void onPagerSelected(Pager pager) {
        // A paper with getIsVipExcl() == 1 is blocked for non-members. The dialog's negative
        // button opens the VIP page, and the paper is neither shown nor stored.
        if (pager.getIsVipExcl() == 1 && !presenter.isMember()) {
            new BaseDialog.Builder(this)
                    .setTitle(R.string.vip_free_user_title)
                    .setMessageRes(R.string.vip_pager_limit_message)
                    .setNegativeListener(this::openVipForPager)
                    .setNegativeText(R.string.vip_subscribe)
                    .setTextColor(AppResources.getColor2(R.color.tint_accent))
                    .setPositiveText(R.string.vip_know)
                    .setOnDismissListener2(this::onPagerDismissed)
                    .create()
                    .show();
            return;
        }

        // The paper is drawn first and then stored on the diary; presenter.diary must exist by
        // this point.
        mImagePager.loadPager(MoJiApplication.appHelper, pager);
        // The chosen paper id is stored on the diary. onPagerDeselected stores 0 for no paper.
        presenter.diary.setBackgroundId(pager.getId());
    }

    @Override
    public void onPagerDeselected() {
        // Clears the drawn paper to blank so the view matches the stored value.
        mImagePager.loadBlank(MoJiApplication.appHelper);
        presenter.diary.setBackgroundId(0);
    }

    @Override
    public void onVipRequired() {
    }

    @Override
    public void onPagerLoaded(Pager pager) {
        // Loads the paper behind the editor unless the activity is already destroyed.
        if (isDestroyed()) return;
        mImagePager.loadPager(MoJiApplication.appHelper, pager);
    }

    private void onColorDismissed() {
        // Clears the highlight that the linear_color click put on the colour icon.
        mImageColor.setBackgroundResource(0);
    }

    @Override
    public void onExitRequested() {
        // Popups are dismissed before the destroyed check, so they are cleared even on a late
        // callback. The two events go to EventBus subscribers before the screen finishes.
        dismissPopups();
        if (isDestroyed()) return;
        EventBus.getDefault().post(new Event(2));
        EventBus.getDefault().post(new Event(1000));
        finish();
    }

    private void onFontSizePicked(View view, int position, long id) {
        // Marks the tapped row in the popup, then applies that row's size value from the adapter
        // to the editor.
        fontSizePopup.selectPosition(position);
        mEditView.setFontSize(fontSizePopup.getAdapter().getItem(position));
    }

    /**
     * Posted from the keyboard button after the style popup closes. A collapsed container is
     * expanded with the keyboard flag on; an expanded one is hidden and reset instead.
     */
    private void showKeyboardPanel() {
        if (isDestroyed() || mEditView == null) return;
        if (!mFrameContent.isExpanded()) {
            mFrameContent.expand();
            mFrameContent.setKeyboardOpen(true);
        } else {
            mFrameContent.setKeyboardOpen(true);
            mFrameContent.setVisibility(View.GONE);
            mFrameContent.resetState();
        }
    }

    /**
     * Runs 150ms after the keyboard button hides the container. It closes an expanded container;
     * otherwise it only clears the keyboard flag.
     */
    private void hideKeyboardPanel() {
        if (isDestroyed() || mEditView == null) return;
        if (mFrameContent.isExpanded()) {
            mFrameContent.close();
        } else {
            mFrameContent.setKeyboardOpen(false);
        }
    }

    @Override
    public void onImagesFailed(int rejectedCount) {
        if (WriteActivityH5V2.this.isDestroyed()) return;
        // A count above zero reports rejected images, and zero is shown as "图片不存在...". Both paths
        // close the loading dialog opened by onImagesPicked.
        if (rejectedCount > 0) {
            ToastUtils.showToastTextFallback(WriteActivityH5V2.this, String.format("%s张图片涉嫌违规，添加失败", rejectedCount));
        } else {
            ToastUtils.showToastTextFallback(WriteActivityH5V2.this, "图片不存在...");
        }
        WriteActivityH5V2.this.dismissLoading();
    }

    /**
     * Single dispatcher for the toolbar, top bar and rich text bar. Most branches keep the font,
     * paper and keyboard tints in step with which panel is active.
     */
    @OnClick({R.id.text_back, R.id.btn_category_date, R.id.editView, R.id.btn_category, R.id.image_forward, R.id.image_back, R.id.text_save})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_back:
                onBackPressed();
                break;
            case R.id.text_save:
                // Asks the editor for an HTML export only while the draft has not been discarded.
                if (!presenter.isDiscarded()) {
                    mEditView.toHtml2(false);
                }
                break;
            case R.id.btn_keyboard:
                // 样式弹层显示时：收起弹层，再切换容器状态
                if (stylePopup != null && stylePopup.isShowing()) {
                    mEditView.clearSectionSelect2();
                    stylePopup.dismiss();
                    if (mFrameContent.getVisibility() != View.GONE) {
                        mFrameContent.setVisibility(View.GONE);
                        mFrameContent.close();
                        mFrameContent.setKeyboardOpen(false);
                    }
                    DrawableTint.tint(mBtnFont.getDrawable(), darkMode ? AppResources.getColor2(R.color.tint_dark_secondary) : 0xFF353535);
                    DrawableTint.tint(mBtnPager.getDrawable(), darkMode ? AppResources.getColor2(R.color.tint_dark_secondary) : 0xFF353535);
                    DrawableTint.tint(mBtnKeyboard.getDrawable(), AppResources.getColor2(R.color.tint_accent));
                    DeviceUtils.postDelayed(this::showKeyboardPanel, 0);
                    EventLogger.logEvent(WriteActivityH5V2.this, "create_keyboard", "收起");
                    return;
                }

                // State two: the keyboard is up. The container is hidden at once, and
                // hideKeyboardPanel runs 150ms later. State three: the keyboard is down, and the
                // keyboard is either brought back or the container is closed and the keyboard
                // shown.
                if (isRichBarRaised()) {
                    // 键盘可见 → 收起键盘
                    DeviceUtils.cancelPendingCallbacks();
                    mFrameContent.hide();
                    mFrameContent.setVisibility(View.GONE);
                    DrawableTint.tint(mBtnFont.getDrawable(), darkMode ? AppResources.getColor2(R.color.tint_dark_secondary) : 0xFF353535);
                    DrawableTint.tint(mBtnPager.getDrawable(), darkMode ? AppResources.getColor2(R.color.tint_dark_secondary) : 0xFF353535);
                    EventLogger.logEvent(WriteActivityH5V2.this, "create_keyboard", "收起");
                    DeviceUtils.postDelayed(this::hideKeyboardPanel, 150);
                } else {
                    // 键盘已隐藏 → 显示键盘
                    if (mFrameContent.getVisibility() == View.VISIBLE) {
                        DrawableTint.tint(mBtnFont.getDrawable(), darkMode ? AppResources.getColor2(R.color.tint_dark_secondary) : 0xFF353535);
                        DrawableTint.tint(mBtnPager.getDrawable(), darkMode ? AppResources.getColor2(R.color.tint_dark_secondary) : 0xFF353535);
                        DrawableTint.tint(mBtnKeyboard.getDrawable(), AppResources.getColor2(R.color.tint_accent));
                    } else {
                        DrawableTint.tint(mBtnKeyboard.getDrawable(), AppResources.getColor2(R.color.tint_accent));
                        mFrameContent.close();
                        KeyboardUtil.showKeyboard(mEditView);
                    }
                    EventLogger.logEvent(WriteActivityH5V2.this, "create_keyboard", "输入");
                }
                // Logged in both keyboard branches, in addition to the labelled event above.
                EventLogger.logEvent(WriteActivityH5V2.this, "create_keyboard");
                break;
            // Three states: no popup shows the tool panel; tool panel showing closes it; style
            // panel showing switches to the tool panel without touching the container.
            case R.id.btn_font:
                ensureStylePopup();
                if (!stylePopup.isShowing()) {
                    // 面板未显示 -> 显示
                    mFrameContent.attachPanel(mRichBar, contentView);
                    mFrameContent.setKeyboardOpen(true);
                    stylePopup.showToolPanel(contentView);
                    if (mFrameContent.getVisibility() == View.VISIBLE) {
                        mFrameContent.setKeyboardOpen(true);
                    } else if (!isRichBarRaised()) {
                        mFrameContent.restore();
                        mFrameContent.setVisibility(View.VISIBLE);
                        mFrameContent.expand();
                        mFrameContent.setKeyboardOpen(true);
                    }
                    DrawableTint.tint(mBtnFont.getDrawable(), AppResources.getColor2(R.color.tint_accent));
                    DrawableTint.tint(mBtnKeyboard.getDrawable(), darkMode ? AppResources.getColor2(R.color.tint_dark_secondary) : 0xFF353535);
                    DrawableTint.tint(mBtnPager.getDrawable(), darkMode ? AppResources.getColor2(R.color.tint_dark_secondary) : 0xFF353535);
                    EventLogger.logEvent(WriteActivityH5V2.this, "create_font", "输入");
                } else if (stylePopup.isToolPanelShown()) {
                    // 面板显示，处于工具面板模式 -> 隐藏
                    stylePopup.dismiss();
                    mEditView.clearSectionSelect2();
                    mFrameContent.setKeyboardOpen(false);
                    DrawableTint.tint(mBtnFont.getDrawable(), darkMode ? AppResources.getColor2(R.color.tint_dark_secondary) : 0xFF353535);
                    mFrameContent.setVisibility(View.GONE);
                    mFrameContent.hide();
                    // The label is computed after the container was hidden, so it reflects the
                    // keyboard position at that moment.
                    EventLogger.logEvent(WriteActivityH5V2.this, "create_font", !isRichBarRaised() ? "收起" : "输入");
                } else {
                    // 面板显示，处于样式面板模式 -> 切换到工具面板
                    stylePopup.showToolPanel(contentView);
                    DrawableTint.tint(mBtnFont.getDrawable(), AppResources.getColor2(R.color.tint_accent));
                    DrawableTint.tint(mBtnPager.getDrawable(), darkMode ? AppResources.getColor2(R.color.tint_dark_secondary) : 0xFF353535);
                    EventLogger.logEvent(WriteActivityH5V2.this, "create_font", "收起");
                }
                break;
            // Mirrors btn_font for the paper panel, except that opening it from a hidden container
            // does not expand it or set the keyboard flag. Membership is logged before each
            // toggle.
            case R.id.btn_pager:
                EventLogger.logEvent(WriteActivityH5V2.this, "create_paper", presenter.isMember() ? "会员" : "非会员");
                ensureStylePopup();
                if (!stylePopup.isShowing()) {
                    // 面板未显示 -> 显示
                    mFrameContent.attachPanel(mRichBar, contentView);
                    stylePopup.showStylePanel(contentView);
                    if (mFrameContent.getVisibility() == View.VISIBLE) {
                        mFrameContent.setKeyboardOpen(true);
                    } else if (!isRichBarRaised()) {
                        mFrameContent.restore();
                        mFrameContent.setVisibility(View.VISIBLE);
                    }
                    DrawableTint.tint(mBtnPager.getDrawable(), AppResources.getColor2(R.color.tint_accent));
                    DrawableTint.tint(mBtnKeyboard.getDrawable(), darkMode ? AppResources.getColor2(R.color.tint_dark_secondary) : 0xFF353535);
                    DrawableTint.tint(mBtnFont.getDrawable(), darkMode ? AppResources.getColor2(R.color.tint_dark_secondary) : 0xFF353535);
                } else if (stylePopup.isStylePanelShown()) {
                    // 面板显示，处于样式面板模式 -> 隐藏
                    stylePopup.dismiss();
                    mFrameContent.setKeyboardOpen(false);
                    DrawableTint.tint(mBtnPager.getDrawable(), darkMode ? AppResources.getColor2(R.color.tint_dark_secondary) : 0xFF353535);
                    mFrameContent.setVisibility(View.GONE);
                    mFrameContent.hide();
                } else {
                    // 面板显示，处于工具面板模式 -> 切换到样式面板
                    stylePopup.showStylePanel(contentView);
                    DrawableTint.tint(mBtnPager.getDrawable(), AppResources.getColor2(R.color.tint_accent));
                    DrawableTint.tint(mBtnFont.getDrawable(), darkMode ? AppResources.getColor2(R.color.tint_dark_secondary) : 0xFF353535);
                }
                break;
            case R.id.btn_category:
                // With the keyboard up, the container is hidden and the editor told it is ready
                // before the dialog opens over it.
                if (isRichBarRaised()) {
                    mFrameContent.setVisibility(View.GONE);
                    mFrameContent.hide();
                    mEditView.onEditorReady();
                }

                if (mFrameContent.getVisibility() == View.VISIBLE) {
                    mEditView.configureSoftInput();
                }
                // Binds the current diary so the dialog can mark its category; index 0 is the
                // selected index passed with it.
                categoryDialog.bindDiary(presenter.diary, 0);
                categoryDialog.show();
                EventLogger.logEvent(WriteActivityH5V2.this, "create_class");
                break;
            case R.id.btn_category_date:
                // Same keyboard and container handling as the category button, then shows the date
                // and time dialog.
                if (isRichBarRaised()) {
                    mFrameContent.setVisibility(View.GONE);
                    mFrameContent.hide();
                    mEditView.onEditorReady();
                }

                if (mFrameContent.getVisibility() == View.VISIBLE) {
                    mEditView.configureSoftInput();
                }
                dateTimeDialog.show();
                EventLogger.logEvent(WriteActivityH5V2.this, "create_time");
                break;
            // 富文本工具栏
            case R.id.image_space:
                mEditView.getEditorImageCount();
                break;
            case R.id.image_bold:
                // The rich text bar commands go to the editor, which reports the resulting
                // formatting back through onStyleChanged.
                mEditView.setBold2();
                break;
            case R.id.linear_color:
                // A popup that is already showing ignores the tap. Otherwise it opens below the
                // tapped view, and the icon gets a highlight that onColorDismissed removes.
                ensurePopups();
                if (colorPopup.isPanelShown()) return;
                colorPopup.showBelow(view);
                mImageColor.setBackgroundResource(R.drawable.shape_white_corner_5px);
                break;
            case R.id.linear_size:
                // Same pattern for font size; onFontSizeDismissed clears the highlight.
                ensurePopups();
                if (fontSizePopup.isPanelShown()) return;
                fontSizePopup.showBelow(view);
                mImageSize.setBackgroundResource(R.drawable.shape_white_corner_5px);
                break;
            case R.id.image_del:
                mEditView.setStrikeThrough2();
                break;
            case R.id.image_underline:
                mEditView.setUnderline2();
                break;
            case R.id.image_tilt:
                mEditView.setItalic2();
                break;
            case R.id.image_left:
                // 0 左对齐, 1 居中, 2 右对齐
                if (mEditView.getInterface().alignment == 0) {
                    mEditView.setAlignCenter3();
                } else if (mEditView.getInterface().alignment == 1) {
                    mEditView.setAlignRight3();
                }
                if (mEditView.getInterface().alignment == 2) {
                    mEditView.setAlignLeft3();
                }
                break;
            case R.id.image_indent:
                mEditView.setIndent2();

                break;
            case R.id.image_list:
                mEditView.setUnOrderedList2();
                break;
            case R.id.image_back:
                mEditView.undo2();
                break;
            case R.id.image_forward:
                mEditView.redo2();
                break;
            default:
                break;
        }
    }


    // region 生命周期
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared only 1000ms after the first resume, so any resume within that second
        // also returns here.
        if (firstResume) {
            // 忽略第一次 onResume
            mEditView.postDelayed(this::clearFirstResume, 1000);
            return;
        }
        // On a later resume, an open style popup is closed and its container hidden, with the font
        // and paper tints reset.
        if (stylePopup != null && stylePopup.isShowing()) {
            mFrameContent.restore();
            mFrameContent.setVisibility(View.GONE);
            stylePopup.dismiss();
            DrawableTint.tint(mBtnFont.getDrawable(), darkMode ? AppResources.getColor2(R.color.tint_dark_secondary) : 0xFF353535);
            DrawableTint.tint(mBtnPager.getDrawable(), darkMode ? AppResources.getColor2(R.color.tint_dark_secondary) : 0xFF353535);
        }
        // If the container is still showing, it is restored and expanded and the section selection
        // is cleared.
        if (mFrameContent.getVisibility() == View.VISIBLE) {
            mFrameContent.restore();
            mEditView.clearSectionSelect2();
            mFrameContent.expand();
        }

        // Clears the flag set before the image picker opened, since the picker has returned by
        // this point.
        if (pickingImages) {
            pickingImages = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The presenter check covers the early returns in initData. Each pause asks the editor for
        // a draft export, with true in contrast to the false passed from onBackPressed.
        if (presenter == null || mEditView == null) return;
        mEditView.toHtmlDraft2(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dismissPopups also nulls the popup and dialog fields. EventBus unregistration pairs with
        // the registration in initViews.
        dismissPopups();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The five date fields are stored as ints and read back by restoreState with the matching
        // keys; getInt returns 0 for a key that was never stored.
        outState.putInt("year", presenter.diaryYear);
        outState.putInt("month", presenter.diaryMonth);
        outState.putInt("day", presenter.diaryDay);
        outState.putInt("hour", presenter.diaryHour);
        outState.putInt("minute", presenter.diaryMinute);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // Writes straight into presenter fields, so presenter must already exist when this runs.
        presenter.diaryYear = savedInstanceState.getInt("year");
        presenter.diaryMonth = savedInstanceState.getInt("month");
        presenter.diaryDay = savedInstanceState.getInt("day");
        presenter.diaryHour = savedInstanceState.getInt("hour");
        presenter.diaryMinute = savedInstanceState.getInt("minute");
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        // Scans the selection menu for a copy item titled in simplified Chinese, traditional
        // Chinese or English, matched case-insensitively, and routes it to onCopyClicked. An item
        // with a null title ends the method at once, which also skips the later items and the
        // super call.
        Menu menu = mode.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.getItemId();
            if (item.getTitle() == null) return;
            String title = item.getTitle().toString();
            if ("复制".equalsIgnoreCase(title) || "復製".equalsIgnoreCase(title) || "copy".equalsIgnoreCase(title)) {
                item.setOnMenuItemClickListener(menuItem -> onCopyClicked(mode, menuItem));
            }
        }

        super.onActionModeStarted(mode);
    }

    private void onDateDialogDismissed(DialogInterface dialog) {
        // Logs only the parts changed since the dialog opened, then clears both flags for the next
        // session.
        if (!WriteActivityH5V2.this.isDestroyed() && mFrameContent != null) {
            mFrameContent.getVisibility();
        }
        if (dateChanged) EventLogger.logEvent(WriteActivityH5V2.this, "create_time_date");
        if (timeChanged) EventLogger.logEvent(WriteActivityH5V2.this, "create_time_moment");
        dateChanged = false;
        timeChanged = false;
    }

    private void onPagerDismissed(DialogInterface dialog) {
        mFrameContent.getVisibility();
    }

    private void onFontSizeDismissed() {
        mImageSize.setBackgroundResource(0);
    }

    private void onCategoryDismissed(DialogInterface dialog) {
        mFrameContent.getVisibility();
    }

    private void openVipForPager(View view) {
        // Each VIP entry passes its own source value: 7 here for exclusive paper, 2 for the
        // per-diary image prompt and 3 for the total image limit.
        VIPActivity.launch(WriteActivityH5V2.this, false, 7);
    }

    private void onColorPicked(View view, int position, long id) {
        // Marks the row, then applies that row's colour string from the adapter to the editor.
        colorPopup.selectPosition(position);
        mEditView.setTextColor(colorPopup.getAdapter().getItem(position).getColorStr());
    }

    private void openVipForImages(View view) {
        VIPActivity.launch(WriteActivityH5V2.this, false, 2);
    }

    private void clearFirstResume() {
        // Posted from the first onResume; after it runs, onResume handles the popup and container
        // again.
        firstResume = false;
    }

    private void onImagesPicked(String[] paths) {
        // The loading dialog stays up until a result arrives through onImagesAdded, onImageAdded
        // or onImagesFailed.
        showLoadingWithMessage("正在加载中...");
        presenter.addImages(paths);
    }

    private void showStylePanel() {
        // Returns early when the strip is already visible, matching hideStylePanel.
        if (mLinearStyle.getVisibility() == View.VISIBLE) return;
        mLinearStyle.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        float dpi = this.getResources().getDisplayMetrics().density;

        // After a discard the screen closes directly; otherwise back only asks the editor for a
        // draft export, and the editor's reply then arrives through onBackRequested.
        if (presenter != null && presenter.isDiscarded()) {
            super.onBackPressed();
            return;
        }
        mEditView.toHtmlDraft2(false);
    }

    /**
     * Closes whatever is open and nulls every reference. stylePopup can be rebuilt later by
     * ensureStylePopup, but the dialogs are only ever created in initViews.
     */
    private void dismissPopups() {        if (stylePopup != null) {
            if (stylePopup.isShowing()) {
                stylePopup.dismiss();
            }
            stylePopup = null;
        }
        if (categoryDialog != null) {
            categoryDialog.dismiss();
            categoryDialog = null;
        }
        if (dateTimeDialog != null) {
            dateTimeDialog.dismiss();
            dateTimeDialog = null;
        }
        if (actionSheet != null) {
            actionSheet.dismiss();
            actionSheet = null;
        }
    }

    private void onNormalLimitDismissed(DialogInterface dialog) {
        mFrameContent.getVisibility();
    }

    private void openVipForLimit(View view) {
        VIPActivity.launch(WriteActivityH5V2.this, false, 3);
    }

    private void onNormalCountDismissed(DialogInterface dialog) {
        mFrameContent.getVisibility();
    }

    private static void onMemberLimitDismissed(DialogInterface dialog) {
    }

    private void onAddImageClicked() {
        // Decision path: for members, a true canAddMedia shows the limit dialog, and 20 or more
        // images in this diary show a toast. For non-members, a presenter total of 20 or more
        // shows the subscription dialog, and 2 or more images in this diary show another one. For
        // example, a non-member with 1 image and a total of 5 reaches the picker.
        EventLogger.logEvent(WriteActivityH5V2.this, "create_photo", presenter.isMember() ? "会员" : "非会员");
        if (presenter.isMember()) {
            if (presenter.canAddMedia(mEditView.getImageCount())) {
                hideInput();
                new BaseDialog.Builder(WriteActivityH5V2.this)
                        .setTitle(R.string.vip_upgrade_title_v3)
                        .setMessageRes(R.string.vip_perm_pic_limit_exceeded)
                        .setNegativeText(R.string.btn_cancel)
                        .setTextColor(AppResources.getColor2(R.color.tint_accent))
                        .setPositiveText(R.string.vip_know)
                        .setOnDismissListener2(WriteActivityH5V2::onMemberLimitDismissed)
                        .create()
                        .show();
                return;
            }
            // 会员：单篇图片数达到 20 时轻提示
            if (mEditView.getImageCount() >= 20) {
                ToastUtils.showToastResFallback(WriteActivityH5V2.this, R.string.vip_perm_insert_limited);
                return;
            }
        } else {
            // 非会员：图片总数达到上限
            if (presenter.totalMediaCount >= 20) {
                hideInput();
                new BaseDialog.Builder(WriteActivityH5V2.this)
                        .setTitle(R.string.vip_free_user_title)
                        .setMessageRes(R.string.vip_free_user_pic_limit)
                        .setNegativeListener(this::openVipForLimit)
                        .setNegativeText(R.string.vip_subscribe)
                        .setTextColor(AppResources.getColor2(R.color.tint_accent))
                        .setPositiveText(R.string.vip_know)
                        .setOnDismissListener2(this::onNormalLimitDismissed)
                        .create()
                        .show();
                return;
            }
            // 非会员：大于等于 2 张图片时显示引导订阅
            if (mEditView.getImageCount() >= 2) {
                hideInput();
                new BaseDialog.Builder(WriteActivityH5V2.this)
                        .setTitle(R.string.vip_free_user_title)
                        .setMessageRes(R.string.vip_free_user_insert_limit)
                        .setNegativeListener(this::openVipForImages)
                        .setNegativeText(R.string.vip_subscribe)
                        .setTextColor(AppResources.getColor2(R.color.tint_accent))
                        .setPositiveText(R.string.vip_know)
                        .setOnDismissListener2(this::onNormalCountDismissed)
                        .create()
                        .show();
                return;
            }
        }

        // 打开图片选择器前收起样式弹层
        if (stylePopup != null && stylePopup.isShowing()) {
            stylePopup.dismiss();
            mFrameContent.setVisibility(View.GONE);
            mFrameContent.close();
            if (mFrameContent.isExpanded()) {
                mFrameContent.setKeyboardOpen(false);
                mFrameContent.hide();
            }
            DrawableTint.tint(mBtnFont.getDrawable(), darkMode ? AppResources.getColor2(R.color.tint_dark_secondary) : 0xFF353535);
            DrawableTint.tint(mBtnPager.getDrawable(), darkMode ? AppResources.getColor2(R.color.tint_dark_secondary) : 0xFF353535);
        }

        // Cleared again in onResume. The picker is capped at the presenter's remaining quota for
        // the current image count, and onImagesPicked receives the chosen paths.
        pickingImages = true;
        ImagePickerActivity.startPickerWithSize(WriteActivityH5V2.this, this::onImagesPicked, presenter.remainingMediaQuota(mEditView.getImageCount()), false, true);
    }

    /**
     * With greenrobot's default thread mode, this runs on whichever thread posts the Order. It
     * refreshes the user, grants the VIP type from the order and saves the user, so membership
     * checks such as isMember can see the change.
     */
    @Subscribe
    public void onEventMainThread(Order order) {
        if (WriteActivityH5V2.this.isDestroyed()) return;
        refreshUserInfo(presenter.user);
        VipUtil.grantVip(presenter.user, order.getVipType());
        AppPrefs.getInstance().saveUser(presenter.user);
    }

    @Override
    public void attachPresenter(EditorEvent event) {
    }

    public void hideInput() {
    }

    // endregion

}
