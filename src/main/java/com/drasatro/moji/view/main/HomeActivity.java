/*
 * Runs the main screen: a list fragment inside a sliding side menu, a toolbar whose title fades in
 * with scroll, and a menu panel showing avatar, nickname, VIP status, message count and navigation
 * rows. initViews builds the SlidingMenu, binds its views, creates MainPresenter with the fragment
 * and user, and loads pagers; initData then fills in user info and the cover color. The activity
 * registers with EventBus and reacts to String, Sync, User, Event, MessageCount and Order posts,
 * plus overridden callbacks for announcements, refresh completion and message counts. Day and
 * night colors come from two mirrored methods driven by darkMode, and the user is held both in
 * this.user and presenter.user, which the handlers keep in step.
 */
package com.drasatro.moji.view.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.drasatro.moji.R;
import com.drasatro.moji.app.MoJiApplication;
import com.drasatro.moji.base.activity.BaseActivity;
import com.drasatro.moji.base.dialog.BaseDialog;
import com.drasatro.moji.model.Announcement;
import com.drasatro.moji.model.Event;
import com.drasatro.moji.model.MessageCount;
import com.drasatro.moji.model.Order;
import com.drasatro.moji.model.User;
import com.drasatro.moji.view.IntroduceActivity;
import com.drasatro.moji.view.calendar.CalendarActivity;
import com.drasatro.moji.view.category.CategoryActivity;
import com.drasatro.moji.view.dustbin.DustbinActivity;
import com.drasatro.moji.view.login.LoginActivity;
import com.drasatro.moji.view.message.MessageActivity;
import com.drasatro.moji.view.scan.ScanActivity;
import com.drasatro.moji.view.search.SearchActivity;
import com.drasatro.moji.view.setting.SettingActivity;
import com.drasatro.moji.view.sync.Sync;
import com.drasatro.moji.view.user.UserInfoActivity;
import com.drasatro.moji.view.vip.VIPActivity;
import com.drasatro.moji.view.write.WriteActivityH5V2;
import com.drasatro.moji.widget.CircleView;
import com.drasatro.moji.widget.sliding.SlidingMenu;

import de.hdodenhof.circleimageview.CircleImageView;

import graphics.DrawableTint;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.support.UserCache;
import app.support.VipUtil;

import app.ui.AnnouncementDialog;
import app.ui.AnnouncementListener;
import app.ui.ConfirmDialog;

import app.util.AppPrefs;
import app.util.AppResources;
import app.util.DateUtils;
import app.util.DeviceUtils;
import app.util.EventLogger;
import app.util.ToastUtils;

public class HomeActivity extends BaseActivity
        implements View.OnClickListener, AnnouncementListener,
        StickyHeaderDecoration.OnHeaderChangedListener,
        MainFragment.OnScrollProgressListener {

    /**
     * Menu divider views found by bindViews; both theme methods recolor all four.
     */
    View divider1;
    View divider2;
    View divider3;
    View divider4;

    @BindView(R.id.frame_cover)
    FrameLayout mFrameCover;
    @BindView(R.id.img_menu)
    ImageView mImageMenu;
    @BindView(R.id.tv_title)
    TextView mTextTitle;
    @BindView(R.id.linear_tool_bar)
    LinearLayout mLinearToolBar;
    @BindView(R.id.img_add)
    ImageView mImageAdd;
    @BindView(R.id.circleView)
    CircleView mCircleView;
    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;
    @BindView(R.id.view_status)
    View mStatusView;

    /**
     * Menu icons and labels, all looked up in the sliding menu by bindViews and null until it
     * runs; applyDayTheme and applyNightTheme recolor them, so a new icon or label has to be added
     * to both.
     */
    ImageView scanIcon;
    ImageView calendarIcon;
    ImageView categoryIcon;
    ImageView messageIcon;
    ImageView searchIcon;
    ImageView dustbinIcon;
    ImageView settingIcon;
    ImageView nightIcon;
    TextView searchText;
    TextView calendarText;
    TextView categoryText;
    TextView dustbinText;
    TextView messageCountText;
    TextView settingsText;
    TextView nightText;
    TextView logoutText;

    /**
     * Clickable menu rows; bindViews sets this activity as their click listener, which is why
     * onClick handles their ids.
     */
    View searchItem;
    View calendarItem;
    View categoryItem;
    View scanItem;
    View dustbinItem;
    View messageItem;
    View settingItem;
    View logoutItem;

    LinearLayout menuLayout;
    CircleImageView avatarView;
    LinearLayout footerLayout;
    FrameLayout vipContainer;
    ImageView vipIconView;
    ImageView vipBadgeView;
    TextView memberStatusText;
    TextView vipEndDateText;
    TextView nicknameView;

    /**
     * Time of the last back press that showed the exit toast; starting at 0 puts the first press
     * in the toast branch.
     */
    private long lastBackPressTime;
    private SlidingMenu slidingMenu;
    private MainPresenter presenter;
    private AnnouncementDialog announcementDialog;
    /**
     * Current user, mirrored into presenter.user by the handlers that replace it.
     */
    private User user;

    /**
     * Must run after slidingMenu.setMenu, since every lookup searches the inflated menu; an id
     * missing from that layout leaves its field null and a later setOnClickListener or theme call
     * throws.
     */
    private void bindViews() {
        divider1 = slidingMenu.findViewById(R.id.line1);
        divider2 = slidingMenu.findViewById(R.id.v_line2);
        divider3 = slidingMenu.findViewById(R.id.line3);
        divider4 = slidingMenu.findViewById(R.id.v_line4);
        searchItem = slidingMenu.findViewById(R.id.llSearch);
        calendarItem = slidingMenu.findViewById(R.id.llCalendar);
        categoryItem = slidingMenu.findViewById(R.id.llCategory);
        dustbinItem = slidingMenu.findViewById(R.id.llDustbin);
        messageItem = slidingMenu.findViewById(R.id.llMsg);
        settingItem = slidingMenu.findViewById(R.id.llSetting);
        logoutItem = slidingMenu.findViewById(R.id.llLogout);
        scanItem = slidingMenu.findViewById(R.id.llScan);

        // Each must resolve to an ImageView in the menu layout.
        scanIcon = slidingMenu.findViewById(R.id.iv_scan);
        calendarIcon = slidingMenu.findViewById(R.id.iv_calendar);
        categoryIcon = slidingMenu.findViewById(R.id.iv_category);
        messageIcon = slidingMenu.findViewById(R.id.iv_message);
        searchIcon = slidingMenu.findViewById(R.id.iv_search);
        dustbinIcon = slidingMenu.findViewById(R.id.iv_dustbin);
        settingIcon = slidingMenu.findViewById(R.id.iv_setting);
        nightIcon = slidingMenu.findViewById(R.id.iv_night);
        searchText = slidingMenu.findViewById(R.id.tvSearch);
        calendarText = slidingMenu.findViewById(R.id.tvCalendar);
        categoryText = slidingMenu.findViewById(R.id.tvCategory);
        dustbinText = slidingMenu.findViewById(R.id.tvDustbin);
        messageCountText = slidingMenu.findViewById(R.id.tvMsg);
        menuLayout = slidingMenu.findViewById(R.id.llMenu);

        avatarView = slidingMenu.findViewById(R.id.iv_avatar);
        vipIconView = slidingMenu.findViewById(R.id.iv_vip_icon);
        vipBadgeView = slidingMenu.findViewById(R.id.iv_vip);
        // Posted to the view's queue so the margin is applied after the current work finishes
        // rather than during binding.
        vipIconView.post(this::updateVipIconMargin);
        memberStatusText = slidingMenu.findViewById(R.id.tv_vip_text);
        vipEndDateText = slidingMenu.findViewById(R.id.tv_vip_content);

        settingsText = slidingMenu.findViewById(R.id.tvSettings);
        nightText = slidingMenu.findViewById(R.id.tvNight);
        logoutText = slidingMenu.findViewById(R.id.tvLogout);

        footerLayout = slidingMenu.findViewById(R.id.llUserInfo);
        vipContainer = slidingMenu.findViewById(R.id.fm_vip);
        nicknameView = slidingMenu.findViewById(R.id.tv_nickname);

        searchItem.setOnClickListener(this);
        calendarItem.setOnClickListener(this);
        messageItem.setOnClickListener(this);
        categoryItem.setOnClickListener(this);
        dustbinItem.setOnClickListener(this);
        // Nickname and avatar are both wired here; onClick sends both to UserInfoActivity.
        slidingMenu.findViewById(R.id.tv_nickname).setOnClickListener(this);
        slidingMenu.findViewById(R.id.iv_avatar).setOnClickListener(this);
        settingItem.setOnClickListener(this);
        scanItem.setOnClickListener(this);
        logoutItem.setOnClickListener(this);
        vipContainer.setOnClickListener(this);
    }

    /**
     * Top margin is 32dp plus the status bar height, e.g. at density 3 that is 96px plus a 72px
     * status bar, giving 168px. The cast requires the icon's parent to be a LinearLayout.
     */
    private void updateVipIconMargin() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) vipIconView.getLayoutParams();
        layoutParams.topMargin = DeviceUtils.dp2px(HomeActivity.this, 32.0F)
                + DeviceUtils.getStatusBarHeight(HomeActivity.this);
        vipIconView.setLayoutParams(layoutParams);
    }

    /**
     * Dialog callback that clears the system dark theme preference before toggling, so the guard
     * on the llLogout case in onClick no longer holds on the next tap.
     */
    private void switchToDayMode(View v) {
        AppPrefs.getInstance().setSystemDarkTheme(false);
        toggleNightMode();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public void onScrollProgress(RecyclerView recyclerView, float progress) {
        // Progress is used directly as alpha, so values outside 0 to 1 are clamped by the view.
        mTextTitle.setAlpha(progress);
    }

    private void refreshData() {
        // Runs from a delayed post, so the activity may be destroyed or the presenter not yet
        // built by the time it fires.
        if (!isDestroyed() && presenter != null) {
            presenter.refreshMessages();
        }
    }

    /**
     * Negative button of the prompt in showAlertDialog: calls openMarket, then stores the current
     * time as EtbTime.
     */
    private void markNoticeRead(View view) {
        openMarket();
        AppPrefs.getInstance().setEtbTime(System.currentTimeMillis());
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        context.startActivity(intent);
    }

    private void showAlertDialog() {
        // Not cancelable, so one of the two buttons has to be pressed; both paths store EtbTime,
        // and only the negative one also calls openMarket.
        BaseDialog promptDialog = new BaseDialog.Builder(HomeActivity.this)
                .setTitle(R.string.remind_tip)
                .setMessageRes(R.string.evaluate_tip)
                .setCancelable(false)
                .setNegativeListener(view -> markNoticeRead(view))
                .setPositiveListener((view) -> recordDismissTime(view))
                .setTextColor(AppResources.getColor2(R.color.accent_color))
                .setNegativeText(R.string.go_to_evaluate)
                .setPositiveText(R.string.no_evaluate)
                .create()
                .setNightMode(darkMode);
        promptDialog.show();
    }

    @Override
    protected void initData() {
        // The presenter is dereferenced without a check, so initViews must already have created
        // it; a null presenter.user skips everything below, including the cover color.
        User user = presenter.user;
        if (user == null) {
            return;
        }
        refreshUserInfo(user);
        // Avatar and nickname are read from the field that initViews loaded from UserCache.
        updateUserInfo(this.user);
        boolean nightMode = darkMode;
        // Same cover colors the two theme methods use, so the cover matches the mode before any
        // toggle.
        int color = nightMode ? AppResources.getColor2(R.color.night_text) : AppResources.getColor2(R.color.day_cover);
        mFrameCover.setBackgroundColor(color);
    }

    @Override
    protected void initViews() {
        // Until the stored flag reports the database upgrade as done, a loading message stays up;
        // the Sync handler dismisses it once a sync reports it is no longer loading.
        boolean databaseUpgraded = AppPrefs.getInstance().isMjHusqlbV2();
        if (!databaseUpgraded) {
            showLoadingWithMessage("正在更新数据库，请稍等一会...");
        }
        // Registered before the rest of setup so posts arriving during it are delivered; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        user = UserCache.getUser();
        setSwipeBackEnabled(false);
        ((FrameLayout.LayoutParams) mLinearToolBar.getLayoutParams())
                .setMargins(0, DeviceUtils.getStatusBarHeight(this), 0, 0);
        // The status placeholder gets exactly the status bar height, matching the toolbar top
        // margin set just above.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mStatusView.getLayoutParams();
        layoutParams.height = DeviceUtils.getStatusBarHeight(this);
        mStatusView.setLayoutParams(layoutParams);
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(0);
        slidingMenu.setTouchModeAbove(1);
        slidingMenu.setBehindOffsetRes(R.dimen.menu_behind_offset);
        // Division happens first: a 1080px screen gives 1080/10*8 = 864px, and a 1085px screen
        // also gives 864px.
        slidingMenu.setBehindWidth(DeviceUtils.getScreenWidth(this) / 10 * 8);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.setFadeEnabled(true);
        slidingMenu.setMenu(R.layout.layout_home_menu);
        slidingMenu.attachToActivity(this, 1, true);
        MainFragment fragment = MainFragment.newInstance();
        // transformBehind drives the cover alpha while the menu slides.
        slidingMenu.setBehindCanvasTransformer(this::transformBehind);
        // bindViews needs the menu layout set above, and presenter creation follows because
        // onClick and the handlers use both.
        bindViews();
        presenter = new MainPresenter(fragment, this, user);
        switchFragment(R.id.fl_list, fragment);
        // Menu content is 70% of screen width, e.g. 756px on a 1080px screen, narrower than the
        // 864px behind width.
        menuLayout.getLayoutParams().width = DeviceUtils.getScreenWidth(this) / 10 * 7;
        // Loads list pages last, once the fragment is placed and views are bound.
        presenter.loadPagers();
    }

    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();
        // Two presses within 1500 ms exit: a press at t=0 shows the toast and records the time, a
        // second at t=1200 ms (not over 1500) sends the home intent, and one at t=2000 ms shows
        // the toast again and resets the time.
        if (now - lastBackPressTime > 1500) {
            ToastUtils.showToastTextFallback(this, "再按一次退出程序");
            lastBackPressTime = now;
        } else {
            try {
                // Launching the home screen moves the task to the background instead of finishing
                // this activity.
                Intent localIntent = new Intent(Intent.ACTION_MAIN);
                localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                localIntent.addCategory(Intent.CATEGORY_HOME);
                startActivity(localIntent);
            } catch (Exception e) {
                e.printStackTrace();
                // If the home intent cannot be started, the default back behavior runs instead.
                super.onBackPressed();
            }
        }
    }

    /**
     * The side menu items are not listed here because bindViews wires them to this listener
     * directly.
     */
    @OnClick({R.id.fl_menu, R.id.img_add, R.id.tv_title})
    @SuppressLint("RtlHardcoded")
    @Override
    public void onClick(View view) {
        // The create, search, calendar and category events log this label or the other one
        // depending on presenter.isSelectionMode().
        String vip = "会员";
        switch (view.getId()) {
            case R.id.img_add:
                WriteActivityH5V2.start(this);
                EventLogger.logEvent(this, "homepage_create", presenter.isSelectionMode() ? vip : "非会员");
                break;
            case R.id.fl_menu:
                slidingMenu.showMenu(true);
                EventLogger.logEvent(this, "homepage_menu");
                break;
            case R.id.fm_vip:
                VIPActivity.launch(this, false, 1);
                break;
            case R.id.llSearch:
                EventLogger.logEvent(this, "menu_search", presenter.isSelectionMode() ? vip : "非会员");
                SearchActivity.start(this);
                break;
            case R.id.llCalendar:
                EventLogger.logEvent(this, "menu_calendar", presenter.isSelectionMode() ? vip : "非会员");
                CalendarActivity.start(this);
                break;
            case R.id.llMsg:
                EventLogger.logEvent(this, "menu_message");
                MessageActivity.start(this);
                break;
            case R.id.llCategory:
                EventLogger.logEvent(this, "menu_class", presenter.isSelectionMode() ? vip : "非会员");
                CategoryActivity.start(this);
                break;
            case R.id.llDustbin:
                DustbinActivity.start(this);
                break;
            case R.id.llSetting: //设置
                EventLogger.logEvent(this, "menu_setting");
                SettingActivity.launch(this);
                break;
            case R.id.llScan: //扫一扫
                EventLogger.logEvent(this, "menu_scan");
                ScanActivity.start(this);
                break;
            case R.id.llLogout: //夜间模式
                // Only when the system dark theme preference, the Tnb flag and swipe are all on
                // does the tap open a dialog and return without toggling; its negative button,
                // labeled sure, calls switchToDayMode. In any other case toggleNightMode runs at
                // once.
                if (AppPrefs.getInstance().isSystemDarkTheme() && AppPrefs.getInstance().isTnbEnabled() && isSwipeEnabled()) {
                    BaseDialog baseDialog = new BaseDialog.Builder(HomeActivity.this)
                            .setTitle(R.string.remind_tip)
                            .setMessageRes(R.string.system_dark_mode_theme_tip)
                            .setNegativeListener((v) -> switchToDayMode(v))
                            .setNegativeText(R.string.sure)
                            .setPositiveText(R.string.cancel)
                            .setTextColor(AppResources.getColor2(R.color.accent_color))
                            .create()
                            .setNightMode(darkMode);
                    baseDialog.show();
                    return;
                }
                toggleNightMode();
                break;
            case R.id.iv_avatar:
                EventLogger.logEvent(this, "menu_profile");
                UserInfoActivity.launch(this);
                break;
            case R.id.tv_nickname:
                EventLogger.logEvent(this, "menu_vip");
                UserInfoActivity.launch(this);
                break;
            case R.id.tv_title:
                presenter.resetSentence();
                break;
            default:
        }
    }

    private void toggleNightMode() {
        // Flips the Tnb flag, then darkMode is read back from shouldUseDarkTheme rather than from
        // the flag, so other preferences take part in the result.
        AppPrefs.getInstance().setTnbEnabled(!AppPrefs.getInstance().isTnbEnabled());
        darkMode = AppPrefs.getInstance().shouldUseDarkTheme();
        // Delivered to every subscriber; this activity is registered too, so its Event handler
        // also reapplies the theme.
        EventBus.getDefault().post(new Event(500));
        if (darkMode) {
            EventLogger.logEvent(HomeActivity.this, "menu_night", "开启");
            applyNightTheme();
        } else {
            EventLogger.logEvent(HomeActivity.this, "menu_night", "关闭");
            applyDayTheme();
        }
        // Animated toggle of the sliding menu that holds the tapped row.
        slidingMenu.toggle(true);
    }

    /**
     * Mirror of applyNightTheme with day colors; setStatusBarDark is true here and false there.
     * Only five menu rows get a background drawable in either method.
     */
    private void applyDayTheme() {
        divider1.setBackgroundColor(AppResources.getColor2(R.color.day_divider));
        divider2.setBackgroundColor(AppResources.getColor2(R.color.day_divider));
        divider3.setBackgroundColor(AppResources.getColor2(R.color.day_divider));
        divider4.setBackgroundColor(AppResources.getColor2(R.color.day_divider));
        setNavigationBarColor(AppResources.getColor2(R.color.day_page_bg));
        setStatusBarDark(true);
        contentView.setBackgroundColor(AppResources.getColor2(R.color.day_page_bg));
        mStatusView.setBackgroundColor(AppResources.getColor2(R.color.day_page_bg));
        tintImages(AppResources.getColor2(R.color.day_icon), mImageMenu, mImageAdd,
                scanIcon, calendarIcon, categoryIcon, dustbinIcon, messageIcon, searchIcon, settingIcon, nightIcon);
        mTextTitle.setTextColor(AppResources.getColor2(R.color.day_text));
        DrawableTint.tint(mProgressBar.getIndeterminateDrawable(), AppResources.getColor2(R.color.day_icon));
        menuLayout.setBackgroundColor(AppResources.getColor2(R.color.day_page_bg));
        nicknameView.setTextColor(AppResources.getColor2(R.color.day_text));
        searchText.setTextColor(AppResources.getColor2(R.color.day_text));
        calendarText.setTextColor(AppResources.getColor2(R.color.day_text));
        categoryText.setTextColor(AppResources.getColor2(R.color.day_text));
        dustbinText.setTextColor(AppResources.getColor2(R.color.day_text));
        messageCountText.setTextColor(AppResources.getColor2(R.color.day_text));
        settingsText.setTextColor(AppResources.getColor2(R.color.day_text));
        nightText.setTextColor(AppResources.getColor2(R.color.day_text));
        logoutText.setTextColor(AppResources.getColor2(R.color.day_text));
        searchItem.setBackgroundResource(R.drawable.menu_item_light);
        calendarItem.setBackgroundResource(R.drawable.menu_item_light);
        categoryItem.setBackgroundResource(R.drawable.menu_item_light);
        dustbinItem.setBackgroundResource(R.drawable.menu_item_light);
        messageItem.setBackgroundResource(R.drawable.menu_item_light);
        mFrameCover.setBackgroundColor(AppResources.getColor2(R.color.day_cover));
    }

    /**
     * Kept in step with applyDayTheme: each view recolored there is recolored here.
     */
    private void applyNightTheme() {
        divider1.setBackgroundColor(AppResources.getColor2(R.color.night_divider));
        divider2.setBackgroundColor(AppResources.getColor2(R.color.night_divider));
        divider3.setBackgroundColor(AppResources.getColor2(R.color.night_divider));
        divider4.setBackgroundColor(AppResources.getColor2(R.color.night_divider));
        setNavigationBarColor(AppResources.getColor2(R.color.night_page_bg));
        setStatusBarDark(false);
        contentView.setBackgroundColor(AppResources.getColor2(R.color.night_page_bg));
        mStatusView.setBackgroundColor(AppResources.getColor2(R.color.night_page_bg));
        tintImages(AppResources.getColor2(R.color.night_icon), mImageMenu, mImageAdd,
                scanIcon, calendarIcon, categoryIcon, dustbinIcon, messageIcon, searchIcon, settingIcon, nightIcon);
        mTextTitle.setTextColor(AppResources.getColor2(R.color.night_text));
        DrawableTint.tint(mProgressBar.getIndeterminateDrawable(), AppResources.getColor2(R.color.night_icon));
        menuLayout.setBackgroundColor(AppResources.getColor2(R.color.night_page_bg));
        nicknameView.setTextColor(AppResources.getColor2(R.color.night_text));
        searchText.setTextColor(AppResources.getColor2(R.color.night_text));
        calendarText.setTextColor(AppResources.getColor2(R.color.night_text));
        categoryText.setTextColor(AppResources.getColor2(R.color.night_text));
        dustbinText.setTextColor(AppResources.getColor2(R.color.night_text));
        messageCountText.setTextColor(AppResources.getColor2(R.color.night_text));
        settingsText.setTextColor(AppResources.getColor2(R.color.night_text));
        nightText.setTextColor(AppResources.getColor2(R.color.night_text));
        logoutText.setTextColor(AppResources.getColor2(R.color.night_text));
        searchItem.setBackgroundResource(R.drawable.menu_item_dark);
        calendarItem.setBackgroundResource(R.drawable.menu_item_dark);
        categoryItem.setBackgroundResource(R.drawable.menu_item_dark);
        dustbinItem.setBackgroundResource(R.drawable.menu_item_dark);
        messageItem.setBackgroundResource(R.drawable.menu_item_dark);
        mFrameCover.setBackgroundColor(AppResources.getColor2(R.color.night_text));
    }

    /**
     * Avatar and nickname come from this.user and VIP state from the presenter, so both have to be
     * set before this runs.
     */
    private void updateUserInfo(User user) {
        MoJiApplication.appHelper.load(this.user.getAvatarUrl()).into(avatarView);
        nicknameView.setText(this.user.getNickname());
        // When the AatbFlag preference is set, lockApp is called with the stored AtsTime.
        if (AppPrefs.getInstance().isAatbFlag()) {
            lockApp(AppPrefs.getInstance().getAtsTime());
        }
        // Three VIP layouts: selection mode with forever VIP shows the active card and hides the
        // end date; selection mode without it shows the expired badge and card plus the formatted
        // end date; otherwise the none card and on icons.
        if (presenter.isSelectionMode()) {
            vipIconView.setImageResource(R.mipmap.vip_icon_off);
            if (presenter.isForeverVip()) {
                vipBadgeView.setImageResource(R.mipmap.vip_badge_off);
                // Colors are opaque ARGB literals, alpha FF.
                memberStatusText.setTextColor(0xFFEFCBA2);
                vipEndDateText.setVisibility(View.GONE);
                vipContainer.setBackgroundResource(R.mipmap.vip_card_active);
            }
            else {
                vipBadgeView.setImageResource(R.mipmap.vip_badge_expired);
                memberStatusText.setTextColor(0xFFEFD5A2);
                vipEndDateText.setVisibility(View.VISIBLE);
                vipEndDateText.setText(DateUtils.getIsoDate(presenter.user.getVipEndDate()));
                vipContainer.setBackgroundResource(R.mipmap.vip_card_expired);
            }
        } else {
            memberStatusText.setTextColor(0xFFE0E1E3);
            vipEndDateText.setVisibility(View.GONE);
            vipBadgeView.setImageResource(R.mipmap.vip_badge_on);
            vipContainer.setBackgroundResource(R.mipmap.vip_card_none);
            vipIconView.setImageResource(R.mipmap.vip_icon_on);
        }
        // The label text comes from the presenter in all three layouts.
        memberStatusText.setText(presenter.getVipLabel());
    }

    @Override
    protected void onServerMessage(String message) {
        if (isDestroyed()) {
            return;
        }
        // The message becomes the dialog title; its callback dismissDialog calls openMarket.
        new ConfirmDialog(this, this::dismissDialog).setTitle(message).setNightMode(darkMode).show();
    }

    @Override
    protected void onUserRefreshed(User user) {
        // Keeps both user references in step, then reloads pagers and fetches the announcement for
        // the new user.
        this.user = user;
        presenter.user = user;
        updateUserInfo(user);
        presenter.loadPagers();
        presenter.fetchAnnouncement();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in initViews so no further events reach a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(String token) {
        // Any other string is ignored; logout clears the stored user JSON, the AatbFlag and
        // AtsTime before opening login and finishing.
        if ("logout".equals(token)) {
            AppPrefs.getInstance().setUserJson("");
            AppPrefs.getInstance().setAatbFlag(false);
            AppPrefs.getInstance().setAtsTime(0L);
            LoginActivity.start(HomeActivity.this);
            finish();
        }
    }

    @Override
    protected void onUserLoggedIn() {
        super.onUserLoggedIn();
        if (presenter != null) {
            presenter.onRefresh();
        }
    }

    @Subscribe
    public void onEventMainThread(Sync sync) {
        if (isDestroyed()) {
            return;
        }
        // While loading, the toolbar progress bar shows; once done it hides and the loading
        // message from initViews is dismissed.
        if (sync.isLoading()) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
            dismissLoading();
        }
    }

    @Subscribe
    public void onEventMainThread(User user) {
        if (user == null) {
            return;
        }
        // Same user sync as onUserRefreshed, without reloading pagers or fetching the
        // announcement.
        this.user = user;
        presenter.user = user;
        updateUserInfo(user);
    }

    @Subscribe
    public void onEventMainThread(Event event) {
        if (isDestroyed() || presenter == null) {
            return;
        }
        // Type 500, posted by toggleNightMode, reapplies the theme from preferences; 1000
        // schedules refreshData 80 ms later; 404 opens IntroduceActivity and finishes this screen;
        // other types are ignored.
        int id = event.getType();
        switch (id) {
            case 500:
                darkMode = AppPrefs.getInstance().shouldUseDarkTheme();
                if (darkMode) {
                    applyNightTheme();
                } else {
                    applyDayTheme();
                }
                break;
            case 1000:
                DeviceUtils.postDelayed(this::refreshData, 80L);
                break;
            case 404:
                IntroduceActivity.start(this);
                finish();
                break;
            default:
        }
    }

    @Subscribe
    public void onEventMainThread(MessageCount messageCount) {
        if (isDestroyed()) {
            return;
        }
        // Resets the label to the plain message text and hides the dot, whatever counts the event
        // carries.
        messageCountText.setText(AppResources.getString3(R.string.message));
        mCircleView.setVisibility(View.GONE);
    }

    @Subscribe
    public void onEventMainThread(Order order) {
        // Refreshes the user, grants the order's VIP type to presenter.user and saves the user,
        // then updates badge, icon, end date and label; unlike updateUserInfo it leaves card
        // background and label color unchanged.
        if (isDestroyed() || user == null) {
            return;
        }
        refreshUserInfo(user);
        VipUtil.grantVip(presenter.user, order.getVipType());
        AppPrefs.getInstance().saveUser(user);
        if (presenter.isSelectionMode()) {
            vipIconView.setImageResource(R.mipmap.vip_icon_off);
            vipBadgeView.setImageResource(R.mipmap.vip_badge_off);
            if (presenter.isForeverVip()) {
                vipEndDateText.setVisibility(View.GONE);
            } else {
                vipEndDateText.setVisibility(View.VISIBLE);
                vipEndDateText.setText(DateUtils.getIsoDate(presenter.user.getVipEndDate()));
            }
        } else {
            vipEndDateText.setVisibility(View.GONE);
            vipBadgeView.setImageResource(R.mipmap.vip_badge_on);
            vipIconView.setImageResource(R.mipmap.vip_icon_on);
        }
        memberStatusText.setText(presenter.getVipLabel());
    }

    @Override
    public void onAnnouncement(Announcement announcement) {
        if (isDestroyed()) {
            return;
        }
        // One dialog is created lazily and reused; an announcement that arrives while it is
        // showing is dropped.
        if (announcementDialog == null) {
            announcementDialog = new AnnouncementDialog(HomeActivity.this);
        }
        if (announcementDialog.isShowing()) {
            return;
        }
        announcementDialog.bind(announcement);
        announcementDialog.show();
    }

    @Override
    public void onRefreshDone() {
        if (isDestroyed()) {
            return;
        }
        // Each completed refresh shows the non-cancelable prompt from showAlertDialog.
        showAlertDialog();
    }

    @Override
    public void onMessageCount(MessageCount messageCount) {
        if (isDestroyed()) {
            return;
        }
        // E.g. 2 comments and 3 notifications give 5, shown as the message text, a space and
        // "(5)", with only "(5)" in red.
        int total = messageCount.getCommentCount() + messageCount.getNotificationCount();
        if (total == 0) {
            messageCountText.setText(AppResources.getString3(R.string.message));
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(AppResources.getString3(R.string.message))
                    .append(" ");
            // The span starts after the space, so the color covers just the parenthesized count.
            int length = builder.length();
            builder.append(String.format("(%s)", total));
            builder.setSpan(new ForegroundColorSpan(AppResources.getColor2(R.color.badge_red)),
                    length, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            messageCountText.setText(builder);
        }
        // The dot shows only for a nonzero total.
        mCircleView.setVisibility(total == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onHeaderChanged(String header) {
        // A null or empty header makes toolbar and status area transparent; otherwise they turn
        // opaque dark gray in dark mode or near-white in light mode.
        mLinearToolBar.setBackgroundColor(TextUtils.isEmpty(header) ? Color.TRANSPARENT : (darkMode ? 0xFF202020 : 0xFFFAFAFA));
        mStatusView.setBackgroundColor(TextUtils.isEmpty(header) ? Color.TRANSPARENT : (darkMode ? 0xFF202020 : 0xFFFAFAFA));
        mTextTitle.setText(header);
    }

    /**
     * Fades in the cover over the content as the menu opens, capped at 0.88.
     */
    private void transformBehind(Canvas canvas, float percentOpen) {
        // E.g. a half-open menu gives 0.35 * 0.5 = 0.175 alpha, and a fully open one 0.35.
        float factor = 0.35f;
        float f = (factor * percentOpen);
        if (f >= 0.88f) {
            f = 0.88f;
        }
        mFrameCover.setAlpha(f);
    }

    /**
     * Static because it only writes the preference; used by the prompt's positive button.
     */
    private static void recordDismissTime(View view) {
        AppPrefs.getInstance().setEtbTime(System.currentTimeMillis());
    }

    /**
     * Callback of the server message dialog created in onServerMessage.
     */
    private void dismissDialog(View view) {
        openMarket();
    }
}
