/*
 * Hosts a two-page export screen: a ViewPager whose first page holds the export settings and whose
 * second lists exported PDFs, kept in step with a TabLayout of custom tab views. A page change
 * selects the matching tab, and a tab selection moves the pager and restyles the tabs, so the two
 * listeners drive each other. The activity is registered on the default EventBus from initViews
 * until onDestroy. An ExportProgress event shows a loading message. A PDF event hides it and puts
 * a "new" mark on the second tab, a flag also kept in AppPrefs until that tab is opened.
 */
package com.drasatro.moji.view.export;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.drasatro.moji.R;
import com.drasatro.moji.app.MoJiApplication;
import com.drasatro.moji.base.activity.BaseActivity;
import com.drasatro.moji.model.PDF;
import com.drasatro.moji.view.export.config.ConfigFragment;
import com.drasatro.moji.view.export.list.PDFListFragment;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ui.TabPagerAdapter;
import database.DatabaseManager;
import app.util.AppPrefs;
import app.util.AppResources;

public class ExportActivity extends BaseActivity implements View.OnClickListener {

  @BindView(R.id.cat_tab_layout)
  TabLayout mTabLayout;

  @BindView(R.id.cate_view_pager)
  ViewPager mViewPager;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_export;
  }

  @Override
  protected void initData() {
    setNavigationBarColor(AppResources.getColor2(darkMode ? R.color.night_nav_bar : R.color.day_nav_bar));
  }

  @Override
  protected void initViews() {
    EventBus.getDefault().register(this);
    DatabaseManager.getInstance().prepareTable(PDF.class);
    mViewPager.setAdapter(new ExportPagerAdapter(getSupportFragmentManager()));
    mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        // Selecting the tab fires onTabSelected below, so a swipe restyles the tabs the same way a
        // tab tap does.
        mTabLayout.selectTab(mTabLayout.getTabAt(position), true);
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
    mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        if (tab == null) {
          return;
        }
        mViewPager.setCurrentItem(tab.getPosition());
        // Every tab is built by addTab with a custom view, so getCustomView is expected to be
        // non-null for these tabs.
        tab.getCustomView().findViewById(R.id.edit_name_indicator).setVisibility(View.VISIBLE);
        ((TextView) tab.getCustomView().findViewById(R.id.cate_name)).setTextColor(AppResources.getColor2(darkMode ? R.color.night_text : R.color.day_text));
        // Position 1 is the exported-PDF list; opening it clears the saved flag and hides the mark
        // that initTabSelection or the PDF event shows.
        if (tab.getPosition() == 1) {
          AppPrefs.getInstance().setHasExportPdf(false);
          tab.getCustomView().findViewById(R.id.new_mark_indicator).setVisibility(View.GONE);
        }
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
        if (tab == null) {
          return;
        }
        tab.getCustomView().findViewById(R.id.edit_name_indicator).setVisibility(View.GONE);
        ((TextView) tab.getCustomView().findViewById(R.id.cate_name)).setTextColor(AppResources.getColor2(darkMode ? R.color.night_text_secondary : R.color.day_text_secondary));
      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {

      }
    });

    // Tab order must match ExportPagerAdapter positions: 0 is the settings page, 1 the exported
    // list.
    addTab(AppResources.getString3(R.string.text_export));
    addTab(AppResources.getString3(R.string.text_has_export));

    // Posted so it runs after initViews returns and both tabs exist; selecting tab 0 fires
    // onTabSelected, which gives it the selected styling.
    mTabLayout.post(() -> initTabSelection());
  }

  private void addTab(String name) {
    TabLayout.Tab tab = mTabLayout.newTab();
    View customView = View.inflate(this, R.layout.tab_export, null);
    TextView cateNameView = customView.findViewById(R.id.cate_name);
    cateNameView.setText(name);
    tab.setCustomView(customView);
    mTabLayout.addTab(tab);
  }

  private void initTabSelection() {
    mTabLayout.selectTab(mTabLayout.getTabAt(0), true);

    // Restores the "new" mark across restarts from the flag saved when a PDF event arrived.
    if (AppPrefs.getInstance().hasExportPdf()) {
      mTabLayout.getTabAt(1).getCustomView().findViewById(R.id.new_mark_indicator).setVisibility(View.VISIBLE);
    }
  }

  /**
   * Fixed at two pages whose titles use the same string ids as the tabs added in initViews.
   */
  private static final class ExportPagerAdapter extends TabPagerAdapter {

    private ExportPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public int getCount() {
      return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return MoJiApplication.getInstance().getResources().getString(
          position == 0 ? R.string.text_export : R.string.text_has_export
      );
    }

    @Override
    public Fragment getItem(int position) {
      // Any position other than 0 gives the list page; with getCount returning 2, that is only
      // position 1.
      return position == 0 ? ConfigFragment.newInstance() : PDFListFragment.newInstance();
    }
  }


  @OnClick(R.id.back_button)
  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.back_button) {
      finish();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Events that come after super.onDestroy but before this line are caught by the isDestroyed
    // checks in the handlers.
    EventBus.getDefault().unregister(this);
  }

  @Subscribe
  public void onEventMainThread(ExportProgress event) {
    if (isDestroyed()) return;
    showLoadingWithMessage(event.getMessage());
  }

  @Subscribe
  public void onEventMainThread(PDF pdf) {
    // Loading is dismissed before the destroyed check, so a dialog opened by an earlier progress
    // event is closed even on a destroyed activity.
    dismissLoading();
    if (isDestroyed()) return;
    mTabLayout.getTabAt(1).getCustomView().findViewById(R.id.new_mark_indicator).setVisibility(View.VISIBLE);
    // Saved so initTabSelection can show the mark again the next time the screen opens.
    AppPrefs.getInstance().setHasExportPdf(true);
  }

}
