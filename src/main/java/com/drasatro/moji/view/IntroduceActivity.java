/*
 * Welcome screen: a pager of fixed intro texts with an indicator, and a start button that leads to
 * LoginActivity. The start button first checks the first-use flag. While the flag is set, the
 * consent dialog must be confirmed before going on. Confirming clears the flag, runs the analytics
 * init and reports the policy grant, then opens login. Both paths finish this screen, so pressing
 * back from login does not return here.
 */
package com.drasatro.moji.view;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.drasatro.moji.R;
import com.drasatro.moji.base.activity.BaseActivity;
import com.drasatro.moji.base.pager.BasePagerAdapter;
import com.drasatro.moji.view.login.LoginActivity;
import com.drasatro.moji.widget.indicator.IntroducePagerIndicator;
import com.mob.MobSDK;
import com.umeng.commonsdk.UMConfigure;

import java.util.Arrays;

import app.util.AppPrefs;

/**
 * First screen of a new user: a few introduction pages, then the way to login. On the first use
 * the user accepts the terms and the privacy policy here, which turns on the full SDK init.
 */
public class IntroduceActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, IntroduceActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_introduce;
    }

    @Override
    protected void initViews() {
        // Swipe-back is off, so this entry screen can't be closed with a gesture.
        setSwipeBackEnabled(false);
        ViewPager viewPager = findViewById(R.id.view_pager);
        IntroducePagerAdapter adapter = new IntroducePagerAdapter(this);
        viewPager.setAdapter(adapter);
        ((IntroducePagerIndicator) findViewById(R.id.indicator)).bindViewPager(viewPager);
        findViewById(R.id.btn_start).setOnClickListener(this::onStartClick);
    }

    @Override
    protected void initData() {
    }

    private void onStartClick(View v) {
        if (!AppPrefs.getInstance().isOscFirstUsingV2()) {
            openLogin(v);
            return;
        }
        // Cancel has no listener, so the user stays on this screen and can tap start again.
        new CancelProtocolDialog(this).setConfirmListener(this::onConsent).show();
    }

    /** Consent given: the flag is cleared and the init that MoJiApplication held back is done. */
    private void onConsent(View v) {
        // The flag is cleared first, so the consent dialog is not shown again after consent.
        AppPrefs.getInstance().setOscFirstUsingV2(false);
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "mi_android", UMConfigure.DEVICE_TYPE_PHONE, null);
        MobSDK.submitPolicyGrantResult(true, null);
        openLogin(v);
    }

    private void openLogin(View v) {
        LoginActivity.start(this);
        // finish() takes the intro off the back stack.
        finish();
    }

    /** One page per line of text; the pages do not loop, so the indicator counts them. */
    private static class IntroducePagerAdapter extends BasePagerAdapter<String> {

        IntroducePagerAdapter(Context context) {
            super(context);
            // Three pages, one per string, in this order.
            addAll(Arrays.asList("写日记，记录每一天", "日历与分类，轻松回顾", "云端同步，隐私加密"));
        }

        @Override
        protected int getLayoutRes() {
            // There is no layout resource; createView builds each page in code instead.
            return 0;
        }

        @Override
        public boolean isLooping() {
            return false;
        }

        @Override
        protected View createView() {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            // The size is in sp, the default unit of TextView.setTextSize.
            textView.setTextSize(20);
            return textView;
        }

        @Override
        protected void bindItem(View view, String entity, int position) {
            ((TextView) view).setText(entity);
        }
    }
}
