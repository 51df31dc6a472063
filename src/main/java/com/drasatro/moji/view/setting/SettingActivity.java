/*
 * Settings screen. SettingAdapter supplies the rows, and onItemClick routes each tap by the row's
 * category and id to a launched screen, a dialog or a stored switch. Switch changes are written to
 * AppPrefs and usually announced on EventBus. The privacy password switch changes only after
 * SettingPresenter's server call reports back through onPrivacyPasswordCleared, or after a
 * successful result with request code 3. Row index 1 is treated throughout as the privacy password
 * switch.
 */
package com.drasatro.moji.view.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.drasatro.moji.R;
import com.drasatro.moji.base.activity.BaseActivity;
import com.drasatro.moji.base.dialog.BaseDialog;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.model.Event;
import com.drasatro.moji.model.Setting;
import com.drasatro.moji.model.User;
import com.drasatro.moji.view.WebActivity;
import com.drasatro.moji.view.bind.email.BindEmailActivity;
import com.drasatro.moji.view.bind.phone.BindPhoneActivity;
import com.drasatro.moji.view.privacy.PrivacyActivity;

import mvp.base.BasePresenter2;
import mvp.BaseView;

import app.support.UserCache;
import app.support.VipUtil;

import ui.adapter.BaseListAdapter;

import app.util.AppPrefs;
import app.util.AppResources;
import app.util.EventLogger;
import app.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends BaseActivity implements BaseListAdapter.OnItemClickListener, View.OnClickListener, BaseView {

  @BindView(R.id.recyclerView) RecyclerView mRecyclerView;
  @BindView(R.id.text_logout) TextView mTextLogout;
  @BindView(com.drasatro.moji.R.id.tv_title) TextView mTextTitle;
  @BindView(R.id.image_back) ImageView mImageBack;
  @BindView(com.drasatro.moji.R.id.scrollView) NestedScrollView mScrollView;

  private SettingAdapter settingAdapter;
  private SettingPresenter presenter;
  private BaseDialog logoutDialog;
  private BindChoiceDialog bindChoiceDialog;

  public static void launch(Context context) {
    context.startActivity(new Intent(context, SettingActivity.class));
  }

  @Override protected int getLayoutId() {
    return R.layout.activity_settings;
  }

  @Override protected void initViews() {
    //1、获取用户信息
    User user = UserCache.getUser();
    // Without a cached user there is nothing to show. The adapter and presenter stay null, which
    // is why onResume checks the adapter.
    if (user == null) {
      finish();
      return;
    }
    //2、初始化视图
    mRecyclerView.setItemAnimator(null);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    settingAdapter = new SettingAdapter(this, user);
    settingAdapter.setOnItemClickListener(this);
    mRecyclerView.setAdapter(settingAdapter);
    presenter = new SettingPresenter(this);
    // The logout background follows the dark mode flag at creation; applyDarkTheme and
    // applyLightTheme update it later.
    mTextLogout.setBackgroundResource(darkMode ? R.drawable.shape_gradient_card_bg_night : R.drawable.shape_gradient_card_bg);
  }

  @Override protected void initData() {
    setNavigationBarColor(AppResources.getColor2(darkMode ? R.color.night : R.color.page_bg_color));
  }

  @OnClick({ R.id.text_logout, R.id.image_back })
  @Override public void onClick(View v) {
    if (R.id.image_back == v.getId()) {
      finish();
    } else if (v.getId() == R.id.text_logout) {
      // Built once and reused. The negative button carries the confirm text and runs logout, while
      // the positive button is the cancel choice.
      if (logoutDialog == null) {
        logoutDialog = new BaseDialog.Builder(this).setTitle(R.string.warm_notice)
            .setMessageRes(R.string.logout_info)
            .setNegativeListener(this::logout)
            .setNegativeText(R.string.ensure)
            .setTextColor(AppResources.getColor2(R.color.text_title_color))
            .setPositiveText(R.string.cancel)
            .create();
      }
      logoutDialog.show();
    }
  }

  private void logout(View view) {
    // Subscribers receive the plain string "logout" before this screen closes.
    EventBus.getDefault().post("logout");
    VipUtil.noOp();
    finish();
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Cancelled or failed results change nothing. Codes 1 and 2 reload the cached user into the
    // presenter, so later hasBoundAccount checks and bind launches see the new email or phone.
    // Code 3 turns the privacy password row on.
    if (resultCode != RESULT_OK) return;
    switch (requestCode) {
      case 1:
        presenter.user = UserCache.getUser();
        break;
      case 2:
        presenter.user = UserCache.getUser();
        break;
      case 3:
        EventLogger.logEvent(this, "setting_lock", "\u5f00");
        settingAdapter.getItem(1).setSelected(true);
        settingAdapter.notifyItemIfInRange(1);
        break;
    }
  }

  @Override public void showError(String msg) {
    // Presenter callbacks can arrive after the screen is gone, so the error is dropped then
    // instead of shown.
    if (isDestroyed()) return;
    ToastUtils.showToastTextFallback(this, msg);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().post(new Diary());
  }

  @Override public void onPrivacyPasswordCleared() {
    if (isDestroyed()) return;
    // Runs only after the server accepted the clear request, so row 1 is switched off here and not
    // when the user tapped it.
    EventLogger.logEvent(this, "setting_lock", "\u5173");
    settingAdapter.getItem(1).setSelected(false);
    settingAdapter.notifyItemIfInRange(1);
  }

  @SuppressLint("NotifyDataSetChanged")
  @Override public void onItemClick(View view, int position, long itemId) {
    // Category 3 rows are dividers and do nothing. Category 4 rows and the remaining category 1
    // rows open the activity named in the row's JSON by reflection; a bad class name is only
    // printed. Category 2 rows are switches handled by id.
    Setting setting = settingAdapter.getItem(position);
    if (setting == null) return;
    if (setting.getCategory() == 3) return;
    int id = setting.getId();
    if (setting.getCategory() == 4) {
      if (id == 1) {
        EventLogger.logEvent(this, "setting_remind", presenter.isMember() ? "会员" : "非会员");
      }
      try {
        startActivity(new Intent(SettingActivity.this, Class.forName(setting.getActivityName())));
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else if (setting.getCategory() == 2) {
      if (id == 2) {
        // Turning the password off asks for confirmation. The negative button starts the server
        // clear, and the switch stays on until onPrivacyPasswordCleared runs.
        if (setting.isSelected()) {
          new BaseDialog.Builder(this)
              .setTitle(R.string.cancel_privacy_password)
              .setMessageRes(R.string.cancel_privacy_password_confirm)
              .setNegativeListener(this::clearPrivacyPassword)
              .setNegativeText(R.string.cancel_privacy_password_now)
              .setTextColor(AppResources.getColor2(R.color.text_title_color))
              .setPositiveText(R.string.ensure)
              .create()
              .show();
        } else if (!presenter.hasBoundAccount()) {
          // Setting a password requires an email or a phone. Without either, this offers binding
          // and leaves the switch unchanged.
          new BaseDialog.Builder(this)
              .setTitle(R.string.bind_first)
              .setMessageRes(R.string.bind_first_desc)
              .setNegativeText(R.string.bind_now)
              .setTextColor(AppResources.getColor2(R.color.text_title_color))
              .setNegativeListener(this::showBindChoice)
              .setPositiveText(R.string.ensure)
              .create()
              .show();
          return;
        } else {
          // The switch is not changed here; onActivityResult marks row 1 on for a successful
          // result with request code 3.
          PrivacyActivity.launchForResult(this);
        }
      }

      if (id == 3) {
        // The toggle is saved even when row 1 is off. For example, with no privacy password, a tap
        // turns this on, shows the toast and still stores true.
        setting.setSelected(!setting.isSelected());
        if (setting.isSelected()) if (!settingAdapter.getItem(1).isSelected()) {
          ToastUtils.showToastTextFallback(this, "请先开启隐私密码");
        }
        AppPrefs.getInstance().setFpbEnabled(setting.isSelected());
        settingAdapter.notifyDataSetChanged();
      }
      if (id == 5) {
        setting.setSelected(!setting.isSelected());
        EventLogger.logEvent(this, "setting_case", setting.isSelected()?"开":"关");
        AppPrefs.getInstance().setAesEnabled(setting.isSelected());
        settingAdapter.notifyDataSetChanged();
        // Event(1) announces the changed setting to subscribers after the preference is stored.
        EventBus.getDefault().post(new Event(1));
      }
      if (id == 9) {
        setting.setSelected(!setting.isSelected());
        EventLogger.logEvent(this, "setting_dark", !setting.isSelected()?"关":"开");
        AppPrefs.getInstance().setSystemDarkTheme(setting.isSelected());
        settingAdapter.notifyItemIfInRange(position);
        // The effective mode comes from shouldUseDarkTheme after saving, not from the switch value
        // itself. It then drives the adapter restyle and this screen's colours.
        this.darkMode = AppPrefs.getInstance().shouldUseDarkTheme();
        settingAdapter.refreshDarkMode();
        if (darkMode) {
          applyDarkTheme();
        } else {
          applyLightTheme();
        }
        EventBus.getDefault().post(new Event(500));
      }
    } else if (setting.getCategory() == 1) {
      // Ids 12, 13 and 14 return early to skip the reflective launch below. Ids 7 and 8 only log
      // first and then fall through to it.
      if (id == 12) {
        openMarket();
        return;
      }
      if (id == 8) {
        EventLogger.logEvent(this, "setting_bin");
      }
      if (id == 7) {
        EventLogger.logEvent(this, "setting_export", presenter.isMember() ? "会员" : "非会员");
      }
      if (id == 13) {
        PersonalListActivity.start(this);
        return;
      }
      if (id == 14) {
        WebActivity.start(this, "http://www.notes-vendor.example/thirdparty_info.html",
            "第三方共享个人信息清单");
        return;
      }
      try {
        startActivity(new Intent(SettingActivity.this, Class.forName(setting.getActivityName())));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Adapts the dialog's View listener signature to the presenter call.
   */
  private void clearPrivacyPassword(View v) {
    presenter.clearPrivacyPassword();
  }

  private void showBindChoice(View ignored) {
    if (bindChoiceDialog == null) {
      bindChoiceDialog = new BindChoiceDialog(this, this::onBindChoiceClick);
    }
    bindChoiceDialog.show();
  }

  private void onBindChoiceClick(View v) {
    // Each bind screen is told whether the other identifier is still empty. The cancel row matches
    // neither case and only dismisses.
    switch (v.getId()) {
      case R.id.textEmail:
        BindEmailActivity.launch(this, TextUtils.isEmpty(presenter.user.getPhone()));
        break;
      case R.id.textPhone:
        BindPhoneActivity.launch(this, TextUtils.isEmpty(presenter.user.getEmail()));
        break;
    }
    bindChoiceDialog.dismiss();
  }

  @Override protected void onResume() {
    super.onResume();
    if (settingAdapter != null) {
      // Re-checks notification permission each time the screen returns, because it may have been
      // changed outside this screen.
      settingAdapter.refreshNotificationItem();
    }
  }

  /**
   * Left empty: the field is assigned from the SettingPresenter constructor in initViews, so the
   * presenter's own setPresenter call has no effect.
   */
  @Override public void setPresenter(BasePresenter2 presenter) {

  }

  /**
   * Mirror of applyDarkTheme with the day colours. Both set the same views, so switching back and
   * forth leaves nothing in the old style.
   */
  private void applyLightTheme() {
    setNavigationBarColor(AppResources.getColor2(R.color.nav_bar_color));
    setStatusBarDark(true);
    contentView.setBackgroundColor(AppResources.getColor2(R.color.page_bg_color));
    mScrollView.setBackgroundColor(AppResources.getColor2(R.color.page_bg_color));
    tintImages(AppResources.getColor2(R.color.text_body_color), mImageBack);
    mTextTitle.setTextColor(AppResources.getColor2(R.color.text_body_color));
    mTextLogout.setBackgroundResource(R.drawable.shape_gradient_card_bg);
  }

  private void applyDarkTheme() {
    setNavigationBarColor(AppResources.getColor2(R.color.night));
    setStatusBarDark(false);
    contentView.setBackgroundColor(AppResources.getColor2(R.color.night));
    mScrollView.setBackgroundColor(AppResources.getColor2(R.color.night));
    tintImages(AppResources.getColor2(R.color.night_normal_color), mImageBack);
    mTextTitle.setTextColor(AppResources.getColor2(R.color.night_normal_color));
    mTextLogout.setBackgroundResource(R.drawable.shape_gradient_card_bg_night);
  }
}
