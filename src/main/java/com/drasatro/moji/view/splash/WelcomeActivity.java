/*
 * Welcome screen that routes the user onward after a short pause. initData writes the bundled
 * splash logo once to files/ic_logo.jpg. initViews finishes at once unless the activity is the
 * task root. Otherwise it starts the background version check, loads five images into the bound
 * views with Glide, and makes sure files/image_cache exists. 400 ms later navigateNext opens the
 * intro, privacy-lock or home screen from the cached user state and finishes.
 */
package com.drasatro.moji.view.splash;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import butterknife.BindView;

import com.bumptech.glide.request.RequestOptions;
import com.drasatro.moji.R;
import com.drasatro.moji.base.activity.BaseActivity;
import com.drasatro.moji.model.User;
import com.drasatro.moji.view.IntroduceActivity;
import com.drasatro.moji.view.main.HomeActivity;
import com.drasatro.moji.view.privacy.PrivacyActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import app.support.UserCache;

import java.io.File;
import java.io.FileOutputStream;

import app.util.IoUtil;

/**
 * Performs the same startup as SplashActivity except for the table check, and schedules
 * navigation on contentView instead of DeviceUtils.
 */
public class WelcomeActivity extends BaseActivity {

    /**
     * Filled by WelcomeActivity_ViewBinding; each id must exist in activity_welcome.
     */
    @BindView(R.id.iv_top_welcome)
    ImageView mImageWelcomeTop;

    @BindView(R.id.iv_bottom_welcome)
    ImageView mImageWelcomeBottom;

    @BindView(R.id.iv_logo_top)
    ImageView mImageLogoTop;

    @BindView(R.id.iv_logo_left)
    ImageView mImageLogoLeft;

    @BindView(R.id.iv_logo_right)
    ImageView mImageLogoRight;

    @Override
    protected void initData() {
        String logoFile = getFilesDir() + "/ic_logo.jpg";
        File logoFilePath = new File(logoFile);
        // Existence alone decides; a logo file already present is kept as it is.
        if (logoFilePath.exists()) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.splash_logo);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(logoFile);
            // Quality 100 is the highest JPEG setting. A null bitmap from decodeResource makes
            // this throw into the catch.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
            // Runs even when compress throws. After the earlier close, a second close does
            // nothing.
            IoUtil.closeQuietly(fos);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    public void onBackPressed() {
        // 禁用返回键
    }

    @Override
    protected void initViews() {
        // Cleared before the task-root check, so it is reset even when the activity finishes at
        // once.
        PrivacyActivity.isShowing = false;
        // A second instance started onto an existing task closes without any startup work.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        VersionChecker.checkVersion();
        setSwipeBackEnabled(false);
        RequestManager requestBuilder = Glide.with(this);
        requestBuilder.load(R.mipmap.welcome_top).apply(new RequestOptions().fitCenter()).into(mImageWelcomeTop);
        requestBuilder.load(R.mipmap.welcome_bottom).apply(new RequestOptions().fitCenter()).into(mImageWelcomeBottom);
        requestBuilder.load(R.mipmap.logo_right).apply(new RequestOptions().fitCenter()).into(mImageLogoRight);
        requestBuilder.load(R.mipmap.logo_top).apply(new RequestOptions().fitCenter()).into(mImageLogoTop);
        requestBuilder.load(R.mipmap.logo_left).apply(new RequestOptions().fitCenter()).into(mImageLogoLeft);

        String directory = getFilesDir() + "/image_cache/";
        File filePath = new File(directory);
        if (!filePath.exists()) {
            filePath.mkdirs();// 如果不存在，则创建目录
        }

        // The delay is tied to the inherited contentView rather than a global handler.
        // navigateNext still checks isDestroyed before routing.
        contentView.postDelayed(this::navigateNext, 400L);
    }

    private void navigateNext() {
        if (isDestroyed()) {
            return;
        }
        User user = UserCache.getUser();
        // With no cached user the intro screen opens. A non-empty privacy password leads to
        // PrivacyActivity with both flags true. Anyone else goes to the home screen.
        if (user == null) {
            // 跳转到 IntroduceActivity
            IntroduceActivity.start(WelcomeActivity.this);
        } else if (!TextUtils.isEmpty(user.getPrivacyPwd())) {
            PrivacyActivity.launch(WelcomeActivity.this, true, true);
        } else {
            // 跳转到 HomeActivity
            HomeActivity.start(WelcomeActivity.this);
        }
        // Finishing in all three branches takes the welcome screen off the back stack.
        finish();
    }
}
