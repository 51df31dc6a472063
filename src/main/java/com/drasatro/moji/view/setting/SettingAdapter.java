/*
 * Settings list adapter. Rows come from the setting.json asset through Gson, and the constructor
 * then sets their state from notification permission, the user's privacy password and AppPrefs.
 * Each row's category picks its view type and layout, and bindItem styles the row with day or
 * night colours from the cached darkMode flag, which refreshDarkMode re-reads. Rows are addressed
 * by fixed positions: 0 is notification, 1 is privacy password, and the rest depend on whether row
 * 2 is removed.
 */
package com.drasatro.moji.view.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.drasatro.moji.R;
import com.drasatro.moji.model.Setting;
import com.drasatro.moji.model.User;
import com.drasatro.moji.view.alert.NotificationUtils;
import com.drasatro.moji.widget.toggle.SwitchButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.List;

import ui.adapter.BaseListAdapter;
import ui.adapter.ItemViewHolder;

import app.util.AppPrefs;
import app.util.AppResources;
import app.util.SwitchButtonTheme;

class SettingAdapter extends BaseListAdapter<Setting> {
  /**
   * Cached at construction and updated only by refreshDarkMode, while switch theming reads
   * AppPrefs directly on each bind.
   */
  private boolean darkMode = AppPrefs.getInstance().shouldUseDarkTheme();

  SettingAdapter(Context context, User user) {
    super(context, 0);
    List<Setting> items = loadSettings();
    setItems(items);
    if (NotificationUtils.isNotificationEnabled(this.context)) {
      // An empty description clears the notification hint once notifications are allowed.
      getItem(0).setDesc("");
    }
    // A non-empty stored password means the privacy password switch starts on.
    if (!TextUtils.isEmpty(user.getPrivacyPwd())) {
      getItem(1).setSelected(true);
    }
    // Positions shift when row 2 is removed. With the flag on, the later switches sit at 7 and 8;
    // with it off, remove(2) moves them to 6 and 7. These indexes must change together with
    // setting.json.
    if (AppPrefs.getInstance().isFpdEnabled()) {
      getItem(2).setSelected(AppPrefs.getInstance().isFpbEnabled());
      getItem(7).setSelected(AppPrefs.getInstance().isAesEnabled());
      getItem(8).setSelected(AppPrefs.getInstance().isSystemDarkTheme());
    } else {
      remove(2);
      getItem(6).setSelected(AppPrefs.getInstance().isAesEnabled());
      getItem(7).setSelected(AppPrefs.getInstance().isSystemDarkTheme());
    }
  }

  private List<Setting> loadSettings() {
    StringBuilder sBuilder = new StringBuilder();
    List<Setting> data;
    Type type = new TypeToken<List<Setting>>(){
    }.getType();
    try {
      InputStream open = context.getAssets().open("setting.json");
      BufferedReader br = new BufferedReader(new InputStreamReader(open));
      String text;
      // Lines are trimmed and joined with no separator, so the JSON must not depend on leading or
      // trailing spaces inside its string values.
      while ((text = br.readLine()) != null) {
        sBuilder.append(text.trim());
      }
      data = new Gson().fromJson(new String(sBuilder.toString().getBytes(), StandardCharsets.UTF_8), type);
    } catch (Exception e) {
      // Any exception here, such as a missing asset or malformed JSON, yields null.
      e.printStackTrace();
      data = null;
    }
    return data;
  }

  /**
   * Category 3 dividers and any other type use the plain item_setting layout.
   */
  @Override protected int getLayoutId(int viewType) {
    if (viewType == 1) return R.layout.item_setting1;
    if (viewType == 2) return R.layout.item_setting_switch;
    if (viewType == 4) return R.layout.item_setting_important;
    return R.layout.item_setting;
  }

  @Override protected void bindItem(ItemViewHolder holder, Setting item, int position) {
    int itemViewType = getItemViewType(position);
    if (itemViewType == 1) {
      holder.setText(R.id.textTitle, item.getTitle());
      // The icon is resolved at bind time from the row's image name through getIdentifier. With
      // both the type and package arguments null, the name must be fully qualified.
      holder.getImageView(R.id.image1).setImageResource(context.getResources().getIdentifier(item.getImage(), null, null));
      if (darkMode) applyDarkItemStyle(holder); else applyLightItemStyle(holder);
      holder.getView(R.id.viewLine).setVisibility(item.isHideLine() ? View.GONE : View.VISIBLE);
    } else if (itemViewType == 2) {
      SwitchButton button = (SwitchButton) holder.getView(R.id.switchCheckBox);
      button.setChecked(item.isSelected());
      // Switch colours follow the current preference rather than the cached flag.
      SwitchButtonTheme.applyTheme(button, AppPrefs.getInstance().shouldUseDarkTheme());
      holder.setText(R.id.textTitle, item.getTitle());
      holder.getImageView(R.id.image1).setImageResource(context.getResources().getIdentifier(item.getImage(), null, null));
      if (darkMode) applyDarkSwitchStyle(holder); else applyLightSwitchStyle(holder);
      holder.getView(R.id.viewLine).setVisibility(item.isHideLine() ? View.GONE : View.VISIBLE);
    } else if (itemViewType == 4) {
      holder.setText(R.id.textTitle, item.getTitle());
      holder.setText(R.id.textInfo, item.getDesc());
      holder.getImageView(R.id.image1).setImageResource(context.getResources().getIdentifier(item.getImage(), null, null));
      if (darkMode) {
        holder.getTextView(R.id.textInfo).setTextColor(AppResources.getColor2(R.color.night_normal_color));
        applyDarkItemStyle(holder);
      } else {
        holder.getTextView(R.id.textInfo).setTextColor(AppResources.getColor2(R.color.text_body_color));
        applyLightItemStyle(holder);
      }
      holder.getView(R.id.viewLine).setVisibility(item.isHideLine() ? View.GONE : View.VISIBLE);
    } else if (itemViewType == 3) {
      if (darkMode) applyDarkDivider(holder); else applyLightDivider(holder);
    }
  }

  /**
   * Clears row 0's hint only when permission is now granted. A revoked permission does not bring
   * the hint back here.
   */
  void refreshNotificationItem() {
    if (NotificationUtils.isNotificationEnabled(context)) {
      getItem(0).setDesc("");
      notifyItemIfInRange(0);
    }
  }

  /**
   * Categories 1 to 4 map to the view type of the same number. Anything else falls back to the
   * base adapter's type.
   */
  @Override public int getItemViewType(int position) {
    Setting setting = getItem(position);
    if (setting.getCategory() == 1) return 1;
    if (setting.getCategory() == 2) return 2;
    if (setting.getCategory() == 3) return 3;
    if (setting.getCategory() == 4) return 4;
    return super.getItemViewType(position);
  }

  /**
   * Re-reads the mode and rebinds every row, because each bind applies its colours from darkMode.
   */
  @SuppressLint("NotifyDataSetChanged") void refreshDarkMode() {
    darkMode = AppPrefs.getInstance().shouldUseDarkTheme();
    notifyDataSetChanged();
  }

  /**
   * Divider rows colour the whole item view rather than a card inside it.
   */
  private void applyLightDivider(ItemViewHolder holder) {
    holder.itemView.setBackgroundColor(AppResources.getColor2(R.color.divider_color_primary));
  }

  private void applyLightItemStyle(ItemViewHolder holder) {
    holder.getImageView(R.id.image1).setColorFilter(AppResources.getColor2(R.color.text_hint_color));
    holder.getTextView(R.id.textTitle).setTextColor(AppResources.getColor2(R.color.text_body_color));
    holder.getView(R.id.cardContainer).setBackgroundResource(R.drawable.item_white);
    holder.getView(R.id.viewLine).setBackgroundColor(AppResources.getColor2(R.color.stroke_color_light));
  }

  private void applyLightSwitchStyle(ItemViewHolder holder) {
    holder.getImageView(R.id.image1).setColorFilter(AppResources.getColor2(R.color.text_hint_color));
    holder.getTextView(R.id.textTitle).setTextColor(AppResources.getColor2(R.color.text_body_color));
    holder.getView(R.id.cardContainer).setBackgroundResource(R.drawable.item_white);
    holder.getView(R.id.viewLine).setBackgroundColor(AppResources.getColor2(R.color.stroke_color_light));
  }

  private void applyDarkDivider(ItemViewHolder holder) {
    holder.itemView.setBackgroundColor(AppResources.getColor2(R.color.night_divider_color));
  }

  private void applyDarkItemStyle(ItemViewHolder holder) {
    holder.getImageView(R.id.image1).setColorFilter(AppResources.getColor2(R.color.night_hint_color));
    holder.getTextView(R.id.textTitle).setTextColor(AppResources.getColor2(R.color.night_normal_color));
    holder.getView(R.id.cardContainer).setBackgroundResource(R.drawable.item_white_night);
    holder.getView(R.id.viewLine).setBackgroundColor(AppResources.getColor2(R.color.night_stroke_color));
  }

  private void applyDarkSwitchStyle(ItemViewHolder holder) {
    holder.getImageView(R.id.image1).setColorFilter(AppResources.getColor2(R.color.night_hint_color));
    holder.getTextView(R.id.textTitle).setTextColor(AppResources.getColor2(R.color.night_normal_color));
    holder.getView(R.id.cardContainer).setBackgroundResource(R.drawable.item_white_night);
    holder.getView(R.id.viewLine).setBackgroundColor(AppResources.getColor2(R.color.night_stroke_color));
  }
}
