/*
 * Runs a two-page message screen, notifications at position 0 and comments at position 1. A
 * TabLayout with custom tab views and a ViewPager are kept in step by two listeners set up in
 * initViews. Swiping selects the matching tab. Selecting a tab moves the pager and restyles the
 * tab's own view: while selected, the underline shows and the title is tinted; when deselected,
 * the underline goes and the title turns gray, with colors chosen by darkMode. Tabs are added
 * after both listeners exist, and the back icon closes the activity.
 */
package com.drasatro.moji.view.message;

import android.content.Context;
import android.content.Intent;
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
import com.drasatro.moji.view.message.comment.CommentFragment;
import com.drasatro.moji.view.message.notification.NotificationFragment;
import com.google.android.material.tabs.TabLayout;

import ui.TabPagerAdapter;
import app.util.AppResources;

public class MessageActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.tab_layout)
    TabLayout mTabLayout;

    @BindView(R.id.view_message)
    ViewPager mViewMessage;

    /**
     * Opens the screen with an intent that carries no extras or flags.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, MessageActivity.class));
    }

    @Override
    protected void initViews() {
        MessagePagerAdapter adapter = new MessagePagerAdapter(getSupportFragmentManager());
        mViewMessage.setAdapter(adapter);
        mViewMessage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting a tab that is already selected goes to onTabReselected, which does
                // nothing, so this call and setCurrentItem below don't keep triggering each other.
                mTabLayout.selectTab(mTabLayout.getTabAt(position), true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab == null) {
                    return;
                }

                mViewMessage.setCurrentItem(tab.getPosition());

                // Relies on every tab having the custom view inflated in addTab; a tab without one
                // would fail here.
                tab.getCustomView().findViewById(R.id.view_bottom_line).setVisibility(View.VISIBLE);
                TextView textView = tab.getCustomView().findViewById(R.id.tv_tab_title);
                textView.setTextColor(AppResources.getColor2(darkMode ? R.color.colorPrimaryDark : R.color.colorPrimary));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab == null) {
                    return;
                }
                tab.getCustomView().findViewById(R.id.view_bottom_line).setVisibility(View.GONE);
                TextView textView = tab.getCustomView().findViewById(R.id.tv_tab_title);
                textView.setTextColor(AppResources.getColor2(darkMode ? R.color.gray_7 : R.color.gray_3));
            }
        });

        // Tab order must match MessagePagerAdapter, index 0 notifications and index 1 comments,
        // because tab and page positions are used interchangeably.
        addTab(AppResources.getString3(R.string.label_notification));
        addTab(AppResources.getString3(R.string.label_comment));
        // Posted to the tab layout's queue so the selection runs after the tabs are attached.
        mTabLayout.post(() -> selectFirstTab());
    }

    private void selectFirstTab() {
        TabLayout.Tab tabAt = mTabLayout.getTabAt(0);
        mTabLayout.selectTab(tabAt, true);
    }

    private void addTab(String title) {
        TabLayout.Tab tab = mTabLayout.newTab();
        // Inflated without a parent; the tab holds the view once it is set as the custom view.
        View tabTitle = View.inflate(this, R.layout.layout_tab_view, null);
        TextView textView = tabTitle.findViewById(R.id.tv_tab_title);
        textView.setText(title);
        tab.setCustomView(tabTitle);
        mTabLayout.addTab(tab);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    protected void initData() {
        setNavigationBarColor(AppResources.getColor2(darkMode ? R.color.nav_bar_dark : R.color.nav_bar_light));
    }

    @OnClick(R.id.iv_back)
    @Override
    public void onClick(View view) {
        finish();
    }

    private static final class MessagePagerAdapter extends TabPagerAdapter {

        private MessagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Reads the title through the application's resources because this static nested class
            // holds no activity reference; position 0 gives the notification label, any other
            // position the comment label.
            return MoJiApplication.getInstance().getResources().getString(position == 0
                    ? R.string.label_notification
                    : R.string.label_comment);
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a new fragment on each call, split by the same 0-versus-other test as
            // getPageTitle.
            return position == 0
                    ? NotificationFragment.newInstance()
                    : CommentFragment.newInstance();
        }
    }
}
