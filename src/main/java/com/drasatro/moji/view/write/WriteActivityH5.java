/*
 * Runs a diary editor whose body is a web view driven through bridge calls, with a bottom panel
 * (mFrameContent) that switches between the soft keyboard and a style or paper popup. A
 * DiaryWritePresenter built in initData holds the diary, the user and the chosen date and time
 * fields. Date dialog callbacks and restored instance state write into those fields, and the
 * header date text is rebuilt from them each time. Back, pause and send ask the page for its
 * content, and the page answers through the JavaScript listener, where drafts are saved or an exit
 * sheet is shown. Image picking is gated on membership and image counts before the picker opens,
 * and the EditorCallback methods insert the results and close the loading indicator.
 */
package com.drasatro.moji.view.write;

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
import com.drasatro.moji.widget.AutoImageView;
import com.drasatro.moji.widget.SmoothLayout;
import com.drasatro.moji.widget.date.DateTimeWheelDialog;
import com.drasatro.moji.widget.h5.DefaultStyle;
import com.drasatro.moji.widget.h5.JsonContent;
import com.drasatro.moji.widget.h5.RichWebView;
import com.drasatro.moji.widget.media.ImagePickerActivity;
import com.haibin.calendarview.Calendar;

import app.support.UserCache;
import app.support.VipUtil;

import java.util.HashMap;
import java.util.List;

import gallery.ActionSheetDialog;
import gallery.EditorCallback;
import gallery.EditorEvent;

import editor.TextStylePopup2;

import editor.EditorJsListener;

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
import app.diary.CategoryTracker;

/**
 * Rich text diary editor backed by a web view: images, text styles, paper backgrounds,
 * category assignment and date/time picking.
 */
public class WriteActivityH5 extends BaseActivity
        implements View.OnClickListener,
        DateTimeWheelDialog.DateTimeListener, TextStylePopup2.PopupListener, EditorCallback {

    /**
     * Bundle keys shared by onSaveInstanceState and restoreState; both sides must use the same key
     * for each date field or restored values fall back to 0.
     */
    private static final String KEY_YEAR = "year";
    private static final String KEY_MONTH = "month";
    private static final String KEY_DAY = "day";
    private static final String KEY_HOUR = "hour";
    private static final String KEY_MINUTE = "minute";

    // ── Butterknife views ────────────────────────────────────────────────────
    @BindView(R.id.image_pager)   AutoImageView mImagePager;
    /**
     * Editing surface; every text, style, undo and image command in this class is sent through it,
     * and its JavaScript listener reports content back.
     */
    @BindView(R.id.edit_layout)   RichWebView   mEditView;
    /**
     * Bottom panel container whose visibility, expanded state and keyboard-open flag are read
     * throughout to decide whether the keyboard or a tool panel currently fills the bottom of the
     * screen.
     */
    @BindView(R.id.frame_content) SmoothLayout  mFrameContent;
    @BindView(R.id.text_count)    TextView      mTextCount;
    @BindView(R.id.text_date)     TextView      mTextDate;
    @BindView(R.id.img_expand)    ImageView     mImageExpand;
    /**
     * Style bar whose on-screen bottom edge is measured by isRichBarRaised to tell whether
     * something is pushing it up from the screen bottom.
     */
    @BindView(R.id.richstyle_bar) LinearLayout  mRichBar;
    @BindView(R.id.btn_font)      ImageView     mBtnFont;
    @BindView(R.id.btn_pager)     ImageView     mBtnPager;
    @BindView(R.id.btn_keyboard)  ImageView     mBtnKeyboard;
    @BindView(R.id.btn_category)  ImageView     mBtnCategory;

    // ── Delegate & dialogs ───────────────────────────────────────────────────
    private DiaryWritePresenter writer;
    /**
     * Built lazily by ensureStylePopup and set back to null by dismissAllPopups, so a later
     * ensureStylePopup call builds a fresh one.
     */
    private TextStylePopup2     stylePopup;
    private CategoryDialog      categoryDialog;
    private DateTimeWheelDialog dateDialog;
    /**
     * Holds the exit confirmation sheet built on the first back request that needs it, then reused
     * for later ones.
     */
    private ActionSheetDialog   imageSheet;
    /**
     * Text and content from the most recent back request; the sheet's click lambda reads these
     * fields at click time, so a reused sheet acts on the latest values and not on those from its
     * first showing.
     */
    private String              exitText;
    private String              exitContent;

    // ── State flags ──────────────────────────────────────────────────────────
    private boolean firstKeyboardShow = true;
    /**
     * Set by onDateSelected and onTimeSelected, read and cleared in onDateDialogDismiss, so each
     * dismissal logs at most one date event and one time event.
     */
    private boolean dateChanged;
    private boolean timeChanged;
    /**
     * Set just before the picker starts and cleared on the next non-initial onResume.
     */
    private boolean pickingImages;
    /**
     * True until one second after the first onResume; resumes in that window skip the panel and
     * popup restore logic.
     */
    private boolean initialResume = true;

    // ── Lifecycle ────────────────────────────────────────────────────────────

    @Override
    protected int getLayoutId() {
        return R.layout.write_activity_h5;
    }

    @Override
    protected void initViews() {
        // Registration is needed for onEventMainThread(Order) to be called; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);
        setStatusBarDark(false);

        mEditView.setBackgroundColor(Color.TRANSPARENT);
        dateDialog = new DateTimeWheelDialog(this);
        dateDialog.setListener(this);

        categoryDialog = new CategoryDialog(this, "\u5199\u65e5\u8bb0"); // 写日记
        categoryDialog.setOnDismissListener(dialog -> onCategoryDialogDismiss(dialog));
        categoryDialog.setListener(new CategoryDialog.CategoryListener() {
            @Override public void onCategoryDeleted(Category category, Diary diary, int position) {
                // Only a deletion of the category the diary currently holds clears it; deleting
                // any other category leaves the diary and the button tint alone.
                if (diary != null && category != null
                        && category.getId().equals(writer.diary.getCategoryId())) {
                    // An empty id marks the diary as having no category, and the button is tinted
                    // back to the neutral gray.
                    writer.diary.setCategoryId("");
                    DrawableTint.setTint(mBtnCategory.getDrawable(), Color.parseColor("#353535"));
                    categoryDialog.dismiss();
                }
            }

            @Override public void onCategorySelected(Category category, Diary diary, int position) {
                // Stores the chosen id on the diary, then tints the category button with that
                // category's colour and notifies CategoryTracker.
                writer.diary.setCategoryId(category.getId());
                categoryDialog.dismiss();
                DrawableTint.setTint(mBtnCategory.getDrawable(),
                        AppResources.parseColor(category.getColorHex()));
                CategoryTracker.notifyCategoryChanged();
                EventLogger.logEvent(WriteActivityH5.this, "create_class_choice");
            }

            @Override public void onCategoryCreated(Category category) {
                EventLogger.logEvent(WriteActivityH5.this, "create_class_create");
                CategoryTracker.notifyCategoryChanged();
            }

            @Override public void onCategoryApplied(Category category, Diary diary, int position) {
                CategoryTracker.notifyCategoryChanged();
            }

            @Override public void onCategoryPicked(Category category) {
                categoryDialog.dismiss();
            }

            @Override public void onOrderChanged() {
            }
        });

        mFrameContent.setType(0);
        // Keeps the keyboard button icon and tint and the panel's keyboard flag in step with the
        // soft keyboard's actual state.
        setKeyboardListener(new BaseActivity.OnKeyboardStateListener() {
            @Override public void onKeyboardShown() {
                // Guards against keyboard callbacks arriving after the bound views are gone.
                if (mEditView == null) return;
                mBtnKeyboard.setImageResource(R.mipmap.ic_keyboard_open);
                DrawableTint.setTint(mBtnKeyboard.getDrawable(),
                        AppResources.getColor2(R.color.mj_default));
                // On an existing popup this refreshes its height from KeyboardUtil.keyboardHeight,
                // so a panel shown later matches the keyboard it replaces.
                ensureStylePopup();
                mFrameContent.setKeyboardOpen(true);
                if (firstKeyboardShow) {
                    firstKeyboardShow = false;
                    // The first open is handled 400 ms later through the web view, after the
                    // keyboard show callback has finished.
                    mEditView.postDelayed(() -> onFirstKeyboardShow(), 400L);
                }
                mFrameContent.slideIn(200);
            }

            private void onFirstKeyboardShow() {
                mEditView.firstOpenKeyboard2();
            }

            // On hide the panel is reset, but the style popup is dismissed only when no panel is
            // visible, so closing the keyboard to make room for a tool panel keeps that panel
            // open.
            @Override public void onKeyboardHidden() {
                if (mEditView == null) return;
                mBtnKeyboard.setImageResource(R.mipmap.ic_keyboard_close);
                DrawableTint.setTint(mBtnKeyboard.getDrawable(),
                        darkMode ? AppResources.getColor2(R.color.vip_default) : 0xFF353535);
                mFrameContent.setKeyboardOpen(false);
                mFrameContent.resetState();
                if (stylePopup != null && stylePopup.isShowing() && !mFrameContent.isPanelVisible()) {
                    DrawableTint.setTint(mBtnFont.getDrawable(),
                            darkMode ? AppResources.getColor2(R.color.vip_default) : 0xFF353535);
                    DrawableTint.setTint(mBtnPager.getDrawable(),
                            darkMode ? AppResources.getColor2(R.color.vip_default) : 0xFF353535);
                    stylePopup.dismiss();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Count text uses a theme colour in dark mode and a fixed light gray otherwise.
        int secondaryColor = darkMode ? AppResources.getColor2(R.color.vip_source) : 0xFFAAAAAA;
        mTextCount.setTextColor(secondaryColor);

        Intent intent = getIntent();
        // Without an intent there is no calendar, category or diary to edit, so the screen closes
        // at once.
        if (intent == null) { finish(); return; }

        User user = UserCache.getUser();
        Calendar cal = (Calendar) intent.getSerializableExtra("calendar");
        Category category = (Category) intent.getSerializableExtra("category");
        Diary inputDiary = (Diary) intent.getSerializableExtra("diary");

        // When no category was passed in, the presenter looks one up from the incoming diary; a
        // null result leaves the button tint unchanged.
        if (category == null) category = DiaryWritePresenter.findCategory(inputDiary);
        if (category != null) {
            String hex = category.getColorHex();
            DrawableTint.setTint(mBtnCategory.getDrawable(), AppResources.parseColor(hex));
        }

        // Everything below that reads writer depends on this line running first.
        writer = new DiaryWritePresenter(this, user, cal, category);

        // Created after the presenter so the popup can read the diary's background
        ensureStylePopup();

        // The header text and the date dialog's result text both come from the same presenter
        // fields, so they start out matching.
        mTextDate.setText(writer.buildDateString());
        dateDialog.setResultText(writer.buildDateString());
        writer.loadBackground();

        // Seeds the wheel dialog with the presenter's year, month, day, hour and minute so it
        // opens at the diary's current date.
        dateDialog.setDateTimeDelayed(
                writer.diaryYear, writer.diaryMonth, writer.diaryDay,
                writer.diaryHour, writer.diaryMinute);

        mEditView.setOnJavaScriptListener(new EditorJsListener() {
            @Override
            public void onTextCountChanged(boolean empty, int charCount) {
                // Page callbacks can arrive after the activity is destroyed; the null check also
                // covers views that are no longer bound.
                if (isDestroyed() || mTextCount == null) return;
                mTextCount.setText(String.valueOf(charCount));
            }

            @Override public void onDataFinish() { }
            @Override public void onAutoSelect() {
                if (isDestroyed()) return;
                // The page's auto-select goes on to the popup.
                if (stylePopup != null) stylePopup.onAutoSelectChanged(true);
            }
            @Override public void onHtml(String html) { }

            @Override
            public void onBackRequested(boolean modified, boolean empty, String text,
                          String content, String caretInfo, String preview) {
                // Decision by flags: modified and non-empty saves a draft; empty and unmodified
                // leaves the screen; empty and modified does nothing here; non-empty and
                // unmodified shows the exit sheet.
                if (isDestroyed() || mTextCount == null) return;
                if (modified && !empty) {
                    writer.saveDraftJson(text, content);
                } else if (empty) {
                    if (!modified) {
                        // Calls the superclass directly because this class's own onBackPressed
                        // would ask the page again through toHtmlDraft2 and loop back into this
                        // method.
                        WriteActivityH5.super.onBackPressed();
                    }
                } else {
                    // Show exit confirmation
                    exitText = text;
                    exitContent = content;
                    if (imageSheet == null) {
                        imageSheet = new ActionSheetDialog(WriteActivityH5.this,
                                v -> onExitDialogAction(exitText, exitContent, v), false);
                        imageSheet.setOnDismissListener(dialog -> onExitDialogDismiss(dialog));
                    }
                    // When the bottom panel is up, the web view's soft input is configured before
                    // the sheet covers the screen.
                    if (mFrameContent.getVisibility() == View.VISIBLE) {
                        mEditView.configureSoftInput();
                    }
                    imageSheet.show();
                }
            }

            @Override
            public void onSaveRequested(boolean modified, boolean empty, String text,
                          String content, String caretInfo, String preview) {
                if (isDestroyed() || mTextCount == null) return;
                // Only the empty case is handled on a save request: a toast is shown and nothing
                // is saved.
                if (empty) {
                    ToastUtils.showToastTextFallback(
                            WriteActivityH5.this, "\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a"); // 内容不能为空
                }
            }

            @Override public void onPageReady() { }
            @Override public void onHeightChanged(int delta) { }
            @Override public void onKeyboardStateChanged(boolean modified) {
                if (isDestroyed()) return;
                // Any keyboard state report from the page marks the panel keyboard-open, whatever
                // the modified flag says.
                if (mFrameContent != null) mFrameContent.setKeyboardOpen(true);
            }

            @Override
            public void onStyleChanged(boolean bold, boolean italic, boolean underline,
                          boolean strikethrough, boolean superscript, boolean subscript,
                          boolean alignLeft, boolean alignCenter, String fontFamily,
                          int fontWeight, int fontSize, boolean alignRight) { }

            @Override public void onImageClick(String data, int pos, String key) { }

            @Override
            public void onAddImage(int position, String trigger) {
                openImagePicker();
            }

            // item_true discards the draft, item_back posts an empty Diary on the bus, item_cancel
            // saves the captured text and content as a draft; each of these finishes the screen,
            // any other id only dismisses the sheet.
            private void onExitDialogAction(String text, String content, View v) {
                switch (v.getId()) {
                    case R.id.item_true:
                        writer.discardDraft();
                        finish();
                        break;
                    case R.id.item_back:
                        EventBus.getDefault().post(new Diary());
                        finish();
                        break;
                    case R.id.item_cancel:
                        writer.saveDraftJson(text, content);
                        finish();
                        break;
                }
                imageSheet.dismiss();
            }

            private void onExitDialogDismiss(android.content.DialogInterface dialog) { }
        });

        // Only runs for an edit of an existing diary; the sections are parsed against the
        // presenter's user.
        if (inputDiary != null) {
            List sections = DiaryWritePresenter.parseSectionsForEdit(inputDiary, writer.user);
            if (sections != null) {
                sections.size();
            }
        }

        // Installing this listener replaces the one set on the category dialog in initViews.
        categoryDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            @Override public void onDismiss(android.content.DialogInterface dialogInterface) {
                if (isDestroyed()) return;
                if (mFrameContent != null) {
                    int visibility = mFrameContent.getVisibility();
                }
            }
        });
        // Dismissing the date dialog logs any date or time change and flips the header arrow back
        // up.
        dateDialog.setOnDismissListener(dialog -> onDateDialogDismiss(dialog));
        // Gives the bottom panel the activity's content view, which later attachPanel calls also
        // receive.
        mFrameContent.attachContent(contentView);

        mEditView.setOnHandleBackPressListener(new RichWebView.RichBackPressListener() {
            // A back press inside the web view while the style popup shows closes the popup,
            // resets both tool button tints and hides the panel.
            @Override public void onBackPress() {
                if (stylePopup != null && stylePopup.isShowing()) {
                    stylePopup.dismiss();
                    DrawableTint.setTint(mBtnFont.getDrawable(),
                            darkMode ? AppResources.getColor2(R.color.vip_default) : 0xFF353535);
                    DrawableTint.setTint(mBtnPager.getDrawable(),
                            darkMode ? AppResources.getColor2(R.color.vip_default) : 0xFF353535);
                    mFrameContent.setVisibility(View.GONE);
                    mFrameContent.close();
                }
            }
        });

        mFrameContent.setFullKeyboardOpenListener(new SmoothLayout.FullKeyboardListener() {
            // When the full keyboard opens over a showing style popup, the popup and panel close
            // and the keyboard button is tinted active.
            @Override public void onFullKeyboardOpen() {
                if (stylePopup != null && stylePopup.isShowing()) {
                    stylePopup.dismiss();
                    DrawableTint.setTint(mBtnFont.getDrawable(),
                            darkMode ? AppResources.getColor2(R.color.vip_default) : 0xFF353535);
                    DrawableTint.setTint(mBtnPager.getDrawable(),
                            darkMode ? AppResources.getColor2(R.color.vip_default) : 0xFF353535);
                    DrawableTint.setTint(mBtnKeyboard.getDrawable(),
                            AppResources.getColor2(R.color.mj_default));
                    mFrameContent.setVisibility(View.GONE);
                    mFrameContent.close();
                }
            }
        });
    }

    // ── Click handler ─────────────────────────────────────────────────────────

    @OnClick({R.id.btn_back, R.id.tv_back, R.id.edit_layout,
            R.id.btn_category, R.id.btn_redo, R.id.btn_undo, R.id.tv_time_send})
    @Override
    public void onClick(View view) {
        // Click routing; tv_back and btn_category first collapse a raised panel and then open
        // their dialogs.
        switch (view.getId()) {
            case R.id.btn_back:       onBackPressed(); break;
            case R.id.btn_keyboard:   v_keyboard(); break;
            case R.id.tv_back:
                // A raised rich bar means the panel is up; it is hidden and the editor told it is
                // ready before the date dialog opens.
                if (isRichBarRaised()) {
                    mFrameContent.setVisibility(View.GONE);
                    mFrameContent.hide();
                    mEditView.onEditorReady();
                }
                if (mFrameContent.getVisibility() == View.VISIBLE) {
                    mEditView.configureSoftInput();
                }
                // The arrow points down while the date dialog is open; onDateDialogDismiss turns
                // it back up.
                mImageExpand.setImageResource(R.mipmap.ic_keyboard_arrow_down);
                dateDialog.show();
                EventLogger.logEvent(this, "create_time");
                break;
            case R.id.tv_time_send:
                // A discarded diary produces no JSON on send.
                if (!writer.isDiscarded()) mEditView.toJson2();
                break;
            case R.id.btn_pager: v_changesize(view); break;
            case R.id.btn_font:  v_changeformat(view); break;
            case R.id.btn_image:
                // This only queries the page's image count; the picker itself is opened from the
                // page's onAddImage callback.
                mEditView.getEditorImageCount();
                break;
            case R.id.btn_category:
                if (isRichBarRaised()) {
                    mFrameContent.setVisibility(View.GONE);
                    mFrameContent.hide();
                    mEditView.onEditorReady();
                }
                if (mFrameContent.getVisibility() == View.VISIBLE) {
                    mEditView.configureSoftInput();
                }
                // The diary is bound to the category dialog at position 0 before showing it, so
                // its callbacks receive this diary.
                categoryDialog.bindDiary(writer.diary, 0);
                categoryDialog.show();
                EventLogger.logEvent(this, "create_class");
                break;
            case R.id.btn_undo: mEditView.undo2(); break;
            case R.id.btn_redo: mEditView.redo2(); break;
        }
    }

    // ── EventBus ──────────────────────────────────────────────────────────────

    @Override
    protected void onDestroy() {
        // Popups are dismissed and released after the superclass teardown, then the bus
        // registration from initViews is removed.
        super.onDestroy();
        dismissAllPopups();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(Order order) {
        if (isDestroyed()) return;
        refreshUserInfo(writer.user);
        VipUtil.grantVip(writer.user, order.getVipType());
        AppPrefs.getInstance().saveUser(writer.user);
    }

    // ── Save instance state ───────────────────────────────────────────────────

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_YEAR,   writer.diaryYear);
        outState.putInt(KEY_MONTH,  writer.diaryMonth);
        outState.putInt(KEY_DAY,    writer.diaryDay);
        outState.putInt(KEY_HOUR,   writer.diaryHour);
        outState.putInt(KEY_MINUTE, writer.diaryMinute);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void restoreState(Bundle save) {
        // Overwrites the presenter's date fields from the bundle; Bundle.getInt returns 0 for a
        // missing key.
        writer.diaryYear   = save.getInt(KEY_YEAR);
        writer.diaryMonth  = save.getInt(KEY_MONTH);
        writer.diaryDay    = save.getInt(KEY_DAY);
        writer.diaryHour   = save.getInt(KEY_HOUR);
        writer.diaryMinute = save.getInt(KEY_MINUTE);
        mTextDate.setText(writer.buildDateString());
    }

    // ── Style ─────────────────────────────────────────────────────────────────

    public void onSizeChanged(boolean b) { }
    /**
     * Alignment value is passed straight to the web view.
     */
    public void onAlignmentChanged(int alignment) { mEditView.setAlign(alignment); }
    @Override public void onJsonContentLoaded(JsonContent content) { }
    @Override public void onDefaultStyleLoaded(DefaultStyle style) { }
    /**
     * The flag is ignored; setBold2 is called on every change.
     */
    public void onWeightChanged(boolean bool) { mEditView.setBold2(); }
    @Override public void attachPresenter(EditorEvent event) { }

    // ── PopupListener ─────────────────────────────────────────────────────────

    @Override
    public void onPagerLoaded(Pager pager) {
        // Loads a pager reported by the popup into the background image view.
        if (isDestroyed()) return;
        mImagePager.loadPager(MoJiApplication.appHelper, pager);
    }

    @Override
    public void onPagerSelected(Pager pager) {
        // A paper marked VIP-exclusive (isVipExcl equal to 1) for a non-member opens a dialog
        // instead of applying it; its negative button opens the VIP screen, and the diary's
        // background id stays unchanged.
        if (pager.getIsVipExcl() == 1 && !writer.isMember()) {
            new BaseDialog.Builder(this)
                    .setTitle(R.string.pager_limit_title)
                    .setMessageRes(R.string.pager_paid_message)
                    .setNegativeListener(v -> onPagerVipClick(v))
                    .setNegativeText(R.string.ignore).setTextColor(AppResources.getColor2(R.color.mj_default))
                    .setPositiveText(R.string.confirm)
                    .setOnDismissListener2(di -> onPagerVipDismiss(di))
                    .create().show();
            return;
        }
        mImagePager.loadPager(MoJiApplication.appHelper, pager);
        // The background id is stored on the diary only after the paper passes the membership
        // check.
        writer.diary.setBackgroundId(pager.getId());
    }

    @Override public void onPagerDeselected() {
        // Id 0 means no background, the same default ensureStylePopup uses when there is no diary.
        mImagePager.loadBlank(MoJiApplication.appHelper);
        writer.diary.setBackgroundId(0);
    }

    // ── Text color ────────────────────────────────────────────────────────────

    public void onColorChanged(String colorHex) {
        // Applies the colour in the page and logs the hex value as an event parameter.
        mEditView.setTextColor(colorHex);
        HashMap<String, String> map = new HashMap<>();
        map.put("colorHex", colorHex);
        EventLogger.logEvent(this, "fontColor_click_count", map);
    }

    // ── Font size ─────────────────────────────────────────────────────────────

    public void setFontSize(int fontSize) {
        if (isDestroyed()) return;
        mEditView.setFontSize(fontSize);
    }

    // ── DateTimeWheelDialog.DateTimeListener ─────────────────────────────

    @Override
    public void onDateSelected(int year, int month, int day) {
        // Values are stored as the dialog delivers them, and the header text is rebuilt from all
        // five presenter fields.
        writer.diaryYear = year; writer.diaryMonth = month; writer.diaryDay = day;
        mTextDate.setText(writer.buildDateString());
        dateChanged = true;
    }

    @Override
    public void onTimeSelected(int hour, int minute) {
        writer.diaryHour   = hour;
        writer.diaryMinute = minute;
        mTextDate.setText(writer.buildDateString());
        timeChanged = true;
    }

    // ── User refresh ──────────────────────────────────────────────────────────

    @Override
    protected void onUserRefreshed(User user) {
        super.onUserRefreshed(user);
        // Keeps the presenter's and the popup's user in step with the refreshed user, so later
        // reads of writer.user see the new object.
        if (writer != null) writer.user = user;
        if (stylePopup != null) stylePopup.setUser(user);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A discarded diary skips the pause draft, so nothing is written back after a discard.
        if (writer != null && writer.isDiscarded()) return;
        mEditView.toHtmlDraft2(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume schedules clearing of initialResume one second later and returns before
        // any restore logic.
        if (initialResume) {
            mEditView.postDelayed(() -> clearInitialResume(), 1000L);
            return;
        }

        // On later resumes a popup left showing is dismissed with the panel hidden and the tool
        // buttons tinted neutral.
        if (stylePopup != null && stylePopup.isShowing()) {
            mFrameContent.restore();
            mFrameContent.setVisibility(View.GONE);
            stylePopup.dismiss();
            DrawableTint.setTint(mBtnFont.getDrawable(),
                    darkMode ? AppResources.getColor2(R.color.vip_default) : 0xFF353535);
            DrawableTint.setTint(mBtnPager.getDrawable(),
                    darkMode ? AppResources.getColor2(R.color.vip_default) : 0xFF353535);
        }
        // A panel still visible at this point is restored and expanded again.
        if (mFrameContent.getVisibility() == View.VISIBLE) {
            mFrameContent.restore();
            mFrameContent.expand();
        }
        if (pickingImages) pickingImages = false;
    }

    @Override
    public void onBackPressed() {
        float density = getResources().getDisplayMetrics().density;
        // A discarded diary leaves normally; otherwise the page is asked for its content and
        // answers through onBackRequested, which decides whether to leave.
        if (writer != null && writer.isDiscarded()) {
            super.onBackPressed();
            return;
        }
        mEditView.toHtmlDraft2(false);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        Menu menu = mode.getMenu();
        // Looks for the copy item by title, matching simplified Chinese, traditional Chinese or
        // English without regard to case; other items keep their default handlers.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.getItemId();
            // "复制" / "復製" / "copy"
            if ("\u590d\u5236".equalsIgnoreCase(item.getTitle().toString())
                    || "\u5fa9\u88fd".equalsIgnoreCase(item.getTitle().toString())
                    || "copy".equalsIgnoreCase(item.getTitle().toString())) {
                item.setOnMenuItemClickListener(clicked -> onCopyMenuClick(mode, clicked));
            }
        }
        // Handlers are attached before the superclass sees the action mode.
        super.onActionModeStarted(mode);
    }

    // ── Private helpers ───────────────────────────────────────────────────────

    private void v_changesize(View anchor) {
        // Logs whether the user is a member along with the paper button tap.
        EventLogger.logEvent(this, "create_paper", writer.isMember() ? "会员" : "非会员");
        ensureStylePopup();
        if (stylePopup.isShowing()) {
            if (stylePopup.isToolPanelShown()) {
                stylePopup.dismiss();
                mFrameContent.setKeyboardOpen(false);
                DrawableTint.setTint(mBtnPager.getDrawable(),
                        darkMode ? AppResources.getColor2(R.color.vip_default) : 0xFF353535);
                mFrameContent.setVisibility(View.GONE);
                mFrameContent.hide();
                return;
            }
            stylePopup.showToolPanel(contentView);
            DrawableTint.setTint(mBtnPager.getDrawable(), AppResources.getColor2(R.color.mj_default));
            DrawableTint.setTint(mBtnFont.getDrawable(),
                    darkMode ? AppResources.getColor2(R.color.vip_default) : 0xFF353535);
            return;
        }
        mFrameContent.attachPanel(mRichBar, contentView);
        stylePopup.showToolPanel(contentView);
        // A visible panel only gets its keyboard flag set; a hidden panel is restored and shown
        // only when the rich bar is not raised, otherwise it stays hidden.
        if (mFrameContent.getVisibility() == View.VISIBLE) {
            mFrameContent.setKeyboardOpen(true);
        } else if (!isRichBarRaised()) {
            mFrameContent.restore();
            mFrameContent.setVisibility(View.VISIBLE);
        }
        DrawableTint.setTint(mBtnPager.getDrawable(), AppResources.getColor2(R.color.mj_default));
        DrawableTint.setTint(mBtnKeyboard.getDrawable(), darkMode ? AppResources.getColor2(R.color.vip_default) : 0xFF353535);
        DrawableTint.setTint(mBtnFont.getDrawable(), darkMode ? AppResources.getColor2(R.color.vip_default) : 0xFF353535);
    }

    /**
     * Font button mirroring v_changeformat's paper logic but for the style panel, with the log
     * stage taken from the rich bar position when closing.
     */
    private void v_changeformat(View anchor) {
        ensureStylePopup();
        if (stylePopup.isShowing()) {
            if (stylePopup.isStylePanelShown()) {
                stylePopup.dismiss();
                mFrameContent.setKeyboardOpen(false);
                DrawableTint.setTint(mBtnFont.getDrawable(),
                        darkMode ? AppResources.getColor2(R.color.vip_default) : 0xFF353535);
                mFrameContent.setVisibility(View.GONE);
                mFrameContent.hide();
                String stage = isRichBarRaised() ? "输入" : "收起";
                EventLogger.logEvent(this, "create_font", stage);
            } else {
                stylePopup.showStylePanel(contentView);
                DrawableTint.setTint(mBtnFont.getDrawable(), AppResources.getColor2(R.color.mj_default));
                DrawableTint.setTint(mBtnPager.getDrawable(),
                        darkMode ? AppResources.getColor2(R.color.vip_default) : 0xFF353535);
                EventLogger.logEvent(this, "create_font", "收起");
            }
            return;
        }
        // Attaching the bar and panel before showing the style panel lets the panel lay out under
        // the rich bar.
        mFrameContent.attachPanel(mRichBar, contentView);
        mFrameContent.setKeyboardOpen(true);
        stylePopup.showStylePanel(contentView);
        if (mFrameContent.getVisibility() == View.VISIBLE) {
            mFrameContent.setKeyboardOpen(true);
        } else if (!isRichBarRaised()) {
            mFrameContent.restore();
            mFrameContent.setVisibility(View.VISIBLE);
            mFrameContent.expand();
            mFrameContent.setKeyboardOpen(true);
        }
        DrawableTint.setTint(mBtnFont.getDrawable(), AppResources.getColor2(R.color.mj_default));
        DrawableTint.setTint(mBtnKeyboard.getDrawable(), darkMode ? AppResources.getColor2(R.color.vip_default) : 0xFF353535);
        DrawableTint.setTint(mBtnPager.getDrawable(), darkMode ? AppResources.getColor2(R.color.vip_default) : 0xFF353535);
        EventLogger.logEvent(this, "create_font", "输入");
    }

    /**
     * Keyboard button: a showing popup is closed and the panel handed back to the keyboard;
     * otherwise the keyboard is hidden or shown depending on where the rich bar sits.
     */
    private void v_keyboard() {
        if (stylePopup != null && stylePopup.isShowing()) {
            stylePopup.dismiss();
            if (mFrameContent.getVisibility() != View.GONE) {
                mFrameContent.setVisibility(View.GONE);
                mFrameContent.close();
                mFrameContent.setKeyboardOpen(false);
            }
            DrawableTint.setTint(mBtnFont.getDrawable(),
                    darkMode ? AppResources.getColor2(R.color.vip_default) : 0xFF353535);
            DrawableTint.setTint(mBtnPager.getDrawable(),
                    darkMode ? AppResources.getColor2(R.color.vip_default) : 0xFF353535);
            DrawableTint.setTint(mBtnKeyboard.getDrawable(), AppResources.getColor2(R.color.mj_default));
            // restoreKeyboardPanel is queued with zero delay instead of running inline, so it runs
            // after the dismissal above.
            DeviceUtils.postDelayed(this::restoreKeyboardPanel, 0L);
            EventLogger.logEvent(this, "create_keyboard", "收起");
        } else {
            // A raised bar means the keyboard or panel is up; pending posted callbacks are
            // cancelled first, then hideKeyboardPanel runs 150 ms later.
            if (isRichBarRaised()) {
                DeviceUtils.cancelPendingCallbacks();
                mFrameContent.hide();
                mFrameContent.setVisibility(View.GONE);
                DrawableTint.setTint(mBtnFont.getDrawable(),
                        darkMode ? AppResources.getColor2(R.color.vip_default) : 0xFF353535);
                DrawableTint.setTint(mBtnPager.getDrawable(),
                        darkMode ? AppResources.getColor2(R.color.vip_default) : 0xFF353535);
                EventLogger.logEvent(this, "create_keyboard", "收起");
                DeviceUtils.postDelayed(this::hideKeyboardPanel, 150L);
            } else {
                // With the bar down and the panel visible only the tints change; with the panel
                // hidden it is closed and the keyboard is shown on the editor.
                if (mFrameContent.getVisibility() == View.VISIBLE) {
                    DrawableTint.setTint(mBtnFont.getDrawable(),
                            darkMode ? AppResources.getColor2(R.color.vip_default) : 0xFF353535);
                    DrawableTint.setTint(mBtnPager.getDrawable(),
                            darkMode ? AppResources.getColor2(R.color.vip_default) : 0xFF353535);
                    DrawableTint.setTint(mBtnKeyboard.getDrawable(), AppResources.getColor2(R.color.mj_default));
                } else {
                    DrawableTint.setTint(mBtnKeyboard.getDrawable(), AppResources.getColor2(R.color.mj_default));
                    mFrameContent.close();
                    KeyboardUtil.showKeyboard(mEditView);
                }
                EventLogger.logEvent(this, "create_keyboard", "输入");
            }
            // This unlabelled event is logged in addition to the labelled one from either inner
            // branch.
            EventLogger.logEvent(this, "create_keyboard");
        }
    }

    /**
     * Logs date and time changes once per dismissal, then clears both flags so the next opening
     * starts fresh.
     */
    private void onDateDialogDismiss(DialogInterface dialog) {
        if (!isDestroyed() && mFrameContent != null) {
            mFrameContent.getVisibility();
        }
        if (dateChanged)  { EventLogger.logEvent(this, "create_time_date"); }
        if (timeChanged)  { EventLogger.logEvent(this, "create_time_moment"); }
        mImageExpand.setImageResource(R.mipmap.ic_keyboard_arrow_up);
        dateChanged = false;
        timeChanged = false;
    }

    private void onCategoryDialogDismiss(DialogInterface dialog) {
        mFrameContent.getVisibility();
    }

    /**
     * An expanded panel is hidden and reset for the keyboard; a collapsed one is expanded with its
     * keyboard flag set.
     */
    private void restoreKeyboardPanel() {
        if (isDestroyed() || mEditView == null) return;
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
     * Runs after the 150 ms delay in v_keyboard and skips its work if the activity has been
     * destroyed meanwhile.
     */
    private void hideKeyboardPanel() {
        if (isDestroyed() || mEditView == null) return;
        if (mFrameContent.isExpanded()) {
            mFrameContent.close();
        } else {
            mFrameContent.setKeyboardOpen(false);
        }
    }

    /**
     * Dismisses each popup or dialog that exists and nulls its field, so repeated calls from
     * onExitRequested and onDestroy do nothing the second time.
     */
    private void dismissAllPopups() {
        if (stylePopup != null) {
            if (stylePopup.isShowing()) stylePopup.dismiss();
            stylePopup = null;
        }
        if (categoryDialog != null) {
            categoryDialog.dismiss();
            categoryDialog = null;
        }
        if (dateDialog != null) {
            dateDialog.dismiss();
            dateDialog = null;
        }
        if (imageSheet != null) {
            imageSheet.dismiss();
            imageSheet = null;
        }
    }

    // ── EditorCallback ────────────────────────────────────────────────────────

    @Override
    public void onImageAdded(String htmlSnippet, int insertedCount) {
        // When the panel is hidden the keyboard is shown on the editor before the snippet is
        // inserted.
        if (isDestroyed()) return;
        if (mFrameContent.getVisibility() != View.VISIBLE) {
            KeyboardUtil.showKeyboard(mEditView);
        }
        mEditView.insertImage2(htmlSnippet);
        // A positive count is reported as that many images rejected; the loading indicator from
        // importImages is closed either way.
        if (insertedCount > 0) {
            ToastUtils.showToastTextFallback(this,
                    String.format("%s\u5f20\u56fe\u7247\u6d89\u5acc\u8fdd\u89c4\uff0c\u6dfb\u52a0\u5931\u8d25", insertedCount)); // "%s张图片涉嫌违规，添加失败"
        }
        dismissLoading();
    }

    @Override
    public void onImagesAdded(String[] paths) {
        if (isDestroyed()) return;
        mEditView.insertImages(paths);
        dismissLoading();
    }

    @Override
    public void onImagesFailed(int reason) {
        if (isDestroyed()) return;
        // A positive reason is treated as a count of rejected images; zero or negative shows the
        // image-missing toast.
        if (reason > 0) {
            ToastUtils.showToastTextFallback(this,
                    String.format("%s\u5f20\u56fe\u7247\u6d89\u5acc\u8fdd\u89c4\uff0c\u6dfb\u52a0\u5931\u8d25", reason)); // "%s张图片涉嫌违规，添加失败"
        } else {
            ToastUtils.showToastTextFallback(this, "\u56fe\u7247\u4e0d\u5b58\u5728..."); // 图片不存在...
        }
        dismissLoading();
    }

    @Override
    public void onExitRequested() {
        // Popups are released before the destroy check, so they are dismissed even when the
        // activity is already destroyed.
        dismissAllPopups();
        if (isDestroyed()) return;
        // Two Event instances are posted on the bus before the screen finishes.
        EventBus.getDefault().post(new Event(2));
        EventBus.getDefault().post(new Event(1000));
        finish();
    }

    @Override
    public void onVipRequired() {
    }

    /**
     * Example: screen 2000 px, bar 150 px, navigation bar 100 px and dp2px giving 180 px sets a
     * threshold of 1570; a bar bottom of 1200 is raised, one of 1900 is not.
     */
    private boolean isRichBarRaised() {
        return mRichBar.getBottom() < DeviceUtils.getScreenHeight(this)
                - mRichBar.getHeight() - DeviceUtils.getNavigationBarHeight(this) - DeviceUtils.dp2px(this, 60.0F);
    }

    /**
     * Cleared by the callback posted on the first resume; later resumes then run the full restore
     * logic.
     */
    private void clearInitialResume() {
        initialResume = false;
    }

    /**
     * Fetches the selection through the page, ends the action mode after 200 ms, and returns true
     * so the click counts as handled.
     */
    private boolean onCopyMenuClick(android.view.ActionMode mode, MenuItem item) {
        mEditView.getSelectText3();
        DeviceUtils.postDelayed(mode::finish, 200L);
        return true;
    }

    /**
     * Negative button of the VIP-only paper dialog.
     */
    private void onPagerVipClick(View v) {
        VIPActivity.launch(this, false, 7);
    }
    private void onPagerVipDismiss(DialogInterface di) {
        mFrameContent.getVisibility();
    }

    private void onImageLimitVipClick(View v) {
        VIPActivity.launch(this, false, 3);
    }
    private void onImageLimitDismiss(DialogInterface di) {
        mFrameContent.getVisibility();
    }

    /**
     * For members a true result from canAddMedia for the current count shows the paid dialog, and
     * 20 images on the page stops with a toast; for non-members 20 total media or 2 page images
     * each show a limit dialog and stop.
     */
    private void openImagePicker() {
        EventLogger.logEvent(this, "create_photo", writer.isMember() ? "会员" : "非会员");
        if (writer.isMember()) {
            if (writer.canAddMedia(mEditView.getImageCount())) {
                onVipRequired();
                new BaseDialog.Builder(this)
                        .setTitle(R.string.pager_paid_title)
                        .setMessageRes(R.string.image_paid_message)
                        .setNegativeText(R.string.no_now).setTextColor(AppResources.getColor2(R.color.mj_default))
                        .setPositiveText(R.string.confirm)
                        .setOnDismissListener2(di -> ignoreDialogDismiss(di))
                        .create().show();
                return;
            }
            if (mEditView.getImageCount() >= 20) {
                ToastUtils.showToastResFallback(this, R.string.toast_image_limit_reached);
                return;
            }
        } else {
            // Example: a non-member with 5 total media and 1 image on the page passes both checks
            // and reaches the picker.
            if (writer.totalMediaCount >= 20) {
                onVipRequired();
                new BaseDialog.Builder(this)
                        .setTitle(R.string.pager_limit_title)
                        .setMessageRes(R.string.image_limit_message)
                        .setNegativeListener(v -> onImageLimitVipClick(v))
                        .setNegativeText(R.string.ignore).setTextColor(AppResources.getColor2(R.color.mj_default))
                        .setPositiveText(R.string.confirm)
                        .setOnDismissListener2(di -> onImageLimitDismiss(di))
                        .create().show();
                return;
            }
            if (mEditView.getImageCount() >= 2) {
                onVipRequired();
                new BaseDialog.Builder(this)
                        .setTitle(R.string.pager_limit_title)
                        .setMessageRes(R.string.photo_limit_message)
                        .setNegativeListener(v -> onPhotoLimitVipClick(v))
                        .setNegativeText(R.string.ignore).setTextColor(AppResources.getColor2(R.color.mj_default))
                        .setPositiveText(R.string.confirm)
                        .setOnDismissListener2(di -> onPhotoLimitDismiss(di))
                        .create().show();
                return;
            }
        }
        // Any showing style popup and its panel are closed before the picker screen starts.
        if (stylePopup != null && stylePopup.isShowing()) {
            stylePopup.dismiss();
            mFrameContent.setVisibility(View.GONE);
            mFrameContent.close();
            if (mFrameContent.isExpanded()) {
                mFrameContent.setKeyboardOpen(false);
                mFrameContent.hide();
            }
            DrawableTint.setTint(mBtnFont.getDrawable(),
                    darkMode ? AppResources.getColor2(R.color.vip_default) : 0xFF353535);
            DrawableTint.setTint(mBtnPager.getDrawable(),
                    darkMode ? AppResources.getColor2(R.color.vip_default) : 0xFF353535);
        }
        pickingImages = true;
        // The picker is limited to the quota the presenter computes from the current page image
        // count; picked paths go to importImages.
        ImagePickerActivity.startPickerWithSize(this,
                paths -> importImages(paths),
                writer.remainingMediaQuota(mEditView.getImageCount()), false, true);
    }

    private void onPhotoLimitVipClick(View v) {
        VIPActivity.launch(this, false, 2);
    }

    private void onPhotoLimitDismiss(DialogInterface di) {
        mFrameContent.getVisibility();
    }

    private void importImages(String[] paths) {
        // The loading indicator stays up until onImageAdded, onImagesAdded or onImagesFailed
        // dismisses it.
        showLoadingWithMessage("正在加载中...");
        writer.addImages(paths);
    }

    /**
     * An existing popup has its height refreshed, using 272 dp when keyboardHeight is still 0; a
     * new popup starts from the diary's background id, or 0 with no diary, and dark-mode
     * selections.
     */
    private void ensureStylePopup() {
        if (stylePopup != null) {
            int savedHeight = KeyboardUtil.keyboardHeight;
            stylePopup.setHeight(savedHeight == 0 ? DeviceUtils.dp2px(this, 272.0F) : savedHeight);
        } else {
            stylePopup = new TextStylePopup2(this,
                    writer.diary != null ? writer.diary.getBackgroundId() : 0);
            stylePopup.setListener(this);
            stylePopup.setEditor(mEditView);
            stylePopup.resetSelections(darkMode);
        }
    }

    /**
     * No-op dismiss listener for the members' paid-image dialog.
     */
    private static void ignoreDialogDismiss(DialogInterface di) {
    }
}
