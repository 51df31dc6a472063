/*
 * Startup screen that routes the user onward after a short pause. initData writes the bundled
 * splash logo once to files/ic_logo.jpg as a JPEG. initViews then finishes at once unless the
 * activity is the task root. Otherwise it starts the version check and a background table check,
 * loads five images into the bound views with Glide, and makes sure files/image_cache exists. 400
 * ms later it opens the intro, privacy-lock or home screen depending on the cached user, and
 * finishes.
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
import com.drasatro.moji.model.Category;
import com.drasatro.moji.model.Diary;
import com.drasatro.moji.model.LocalMedia;
import com.drasatro.moji.model.Notification;
import com.drasatro.moji.model.Pager;
import com.drasatro.moji.model.Sentence;
import com.drasatro.moji.model.User;
import com.drasatro.moji.view.IntroduceActivity;
import com.drasatro.moji.view.main.HomeActivity;
import com.drasatro.moji.view.privacy.PrivacyActivity;
import com.drasatro.moji.view.sync.MediaDetect;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.File;
import java.io.FileOutputStream;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import app.support.UserCache;
import app.util.DeviceUtils;
import app.util.IoUtil;

import schedulers.RxSchedulers;

import database.DatabaseManager;

public class SplashActivity extends BaseActivity {

    /**
     * The five ImageView fields are filled by SplashActivity_ViewBinding. Each id must exist in
     * activity_welcome, or binding throws.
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
        // Only the file's existence is checked; a file already present is never rewritten.
        if (logoFilePath.exists()) {
            return;
        }

        // decodeResource returns null if the resource cannot be decoded. compress then throws, and
        // the catch below handles it.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.splash_logo);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(logoFile);
            // Quality 100 is the highest JPEG setting. The JPEG format keeps no alpha channel.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bitmap != null) {
                // The bitmap is used only for this write, so its pixels are freed here.
                bitmap.recycle();
            }
            // Closing a FileOutputStream a second time has no effect, so this is harmless after
            // the close above. It also covers the case where compress threw before that close.
            IoUtil.closeQuietly(fos);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    /**
     * The empty body keeps the back key from leaving the splash screen.
     */
    @Override
    public void onBackPressed() {
        // 禁用返回键
    }

    @Override
    protected void initViews() {
        // The flag is cleared before the task-root check, so it is reset even when this activity
        // finishes at once.
        PrivacyActivity.isShowing = false;
        // An instance launched onto an existing task finishes without doing any of the startup
        // steps.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        // The version check runs on io threads and does not delay anything here.
        VersionChecker.checkVersion();
        // Starts the table check in the background before the delayed navigation; nothing waits
        // for it to finish.
        initData2();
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
            // mkdirs also creates any missing parents. Its result is not checked.
            filePath.mkdirs();// 如果不存在，则创建目录
        }

        // The 400 ms wait lets the images show. navigateNext checks isDestroyed because the
        // activity may be gone by then.
        DeviceUtils.postDelayed(this::navigateNext, 400L);
    }

    private void navigateNext() {
        if (isDestroyed()) {
            return;
        }
        User user = UserCache.getUser();
        // With no cached user the intro screen opens. A user with a non-empty privacy password
        // goes to PrivacyActivity with both flags true. Anyone else goes to the home screen.
        if (user == null) {
            // 跳转到 IntroduceActivity
            IntroduceActivity.start(SplashActivity.this);
        } else if (!TextUtils.isEmpty(user.getPrivacyPwd())) {
            PrivacyActivity.launch(SplashActivity.this, true, true);
        } else {
            // 跳转到 HomeActivity
            HomeActivity.start(SplashActivity.this);
        }
        // Finishing after every branch removes the splash screen from the back stack.
        finish();
    }

    /**
     * Makes sure every listed table exists and has every column on each launch; stored rows stay.
     */
    private static void initDatabase(ObservableEmitter<String> emitter) {
        // The tables are created in a fixed order on the io thread, each through the shared
        // helper.
        DatabaseManager.getHelper().createTable(Diary.class);

        DatabaseManager.getHelper().createTable(Category.class);

        DatabaseManager.getHelper().createTable(Sentence.class);

        DatabaseManager.getHelper().createTable(LocalMedia.class);

        DatabaseManager.getHelper().createTable(Notification.class);

        DatabaseManager.getHelper().createTable(Pager.class);

        // 保证MediaDetect表存在
        DatabaseManager.getHelper().createTable(MediaDetect.class);

        // Makes a second table named draft with the same columns as Diary.
        DatabaseManager.getHelper().createTableNamed("draft", Diary.class);
    }

    private static void onDataReady(String result) {
    }

    private void initData2() {
        // initDatabase runs on the io scheduler, and the consumer is called on the main thread.
        // The subscription passes only an onNext consumer, so an exception thrown by createTable
        // goes to RxJava's global error handler.
        Observable.create(SplashActivity::initDatabase)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(SplashActivity::onDataReady);
    }
}
