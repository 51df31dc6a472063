/*
 * Centered, full-width dialog for choosing ascending or descending export order. Its two check
 * icons start from the saved AppPrefs flag when the dialog is built. Tapping an option with a
 * listener set moves the check icon, reports the choice and closes; without a listener the tap
 * only closes the dialog. The dialog does not save the choice itself; the listener set by
 * ConfigFragment writes it to AppPrefs.
 */
package com.drasatro.moji.view.export.config;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drasatro.moji.R;

import app.util.AppPrefs;

public class SortActionDialog extends Dialog implements View.OnClickListener {

  private final View contentView;
  private final View footerView;
  private final ImageView ascIcon;
  private final ImageView descIcon;
  private final LinearLayout ascOption;
  private final LinearLayout descOption;

  @SuppressLint("InflateParams")
  public SortActionDialog(Context context) {
    super(context, R.style.Dialog_Common);
    Window window = getWindow();
    if (window != null) {
      window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
      window.setGravity(Gravity.CENTER);
      window.getDecorView().setPadding(0, 0, 0, 0);
      WindowManager.LayoutParams attr = window.getAttributes();
      // -1 is MATCH_PARENT, so the window spans the screen width.
      attr.width = -1;
      window.setAttributes(attr);
      window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
    }

    contentView = LayoutInflater.from(context).inflate(R.layout.dialog_sort_action, null);
    setContentView(contentView);

    ascIcon = findViewById(R.id.asc_icon);
    descIcon = findViewById(R.id.desc_icon);
    ascOption = findViewById(R.id.asc_option);
    ascOption.setOnClickListener(this::onAscendingClick);
    footerView = findViewById(R.id.footer_view);
    descOption = findViewById(R.id.desc_option);
    descOption.setOnClickListener(this::onDescendingClick);

    // The saved flag is read only here, so a reused instance shows whatever its own last click
    // set.
    if (AppPrefs.getInstance().isExportSortDesc()) {
      ascIcon.setVisibility(View.GONE);
      descIcon.setVisibility(View.VISIBLE);
    } else {
      ascIcon.setVisibility(View.VISIBLE);
      descIcon.setVisibility(View.GONE);
    }
  }

  private void onAscendingClick(View view) {
    // Without a listener the icons are left unchanged, since no choice is reported.
    if (listener == null) {
      dismiss();
    } else {
      ascIcon.setVisibility(View.VISIBLE);
      descIcon.setVisibility(View.GONE);
      listener.onSortChanged(false);
      dismiss();
    }
  }

  private void onDescendingClick(View view) {
    if (listener == null) {
      dismiss();
    } else {
      ascIcon.setVisibility(View.GONE);
      descIcon.setVisibility(View.VISIBLE);
      listener.onSortChanged(true);
      dismiss();
    }
  }

  @Override
  public void onClick(View v) {

  }

  private OnSortChangedListener listener;

  public void setOnSortChangedListener(OnSortChangedListener listener) {
    this.listener = listener;
  }

  public interface OnSortChangedListener {
    /**
     * desc is true for descending order and false for ascending.
     */
    void onSortChanged(boolean desc);
  }

}
