/*
 * Shows one announcement passed in the launching Intent as a full-window screen with a title,
 * content text, an optional image and two buttons. initViews reads the Serializable "announcement"
 * extra and fills the views that the generated binding has assigned. Every button press calls
 * reportReadStatus and then closes the screen. For some announcement types the right button first
 * opens a browser, the VIP screen or the in-app web page. Back presses are ignored, open and close
 * animations are suppressed, and onDestroy clears the static isShowing flag.
 */
package com.drasatro.moji.view.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.drasatro.moji.R;

import com.bumptech.glide.request.RequestOptions;
import com.drasatro.moji.app.MoJiApplication;
import com.drasatro.moji.base.activity.BaseActivity;
import com.drasatro.moji.model.Announcement;
import com.drasatro.moji.model.ResultBean;
import com.drasatro.moji.model.User;
import com.drasatro.moji.view.WebActivity;
import com.drasatro.moji.view.vip.VIPActivity;
import com.google.gson.JsonObject;

import app.support.ApiClient;
import app.support.RequestSigner;
import app.support.UserCache;

import app.util.CryptoUtils;
import app.util.DeviceUtils;
import app.util.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("NonConstantResourceId")
public class AnnouncementActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared by all instances; onDestroy resets it to false when this screen goes away.
     */
    public static boolean isShowing;
    @BindView(R.id.tv_title)
    TextView mTextTitle;
    @BindView(R.id.iv_announcement)
    ImageView mImageAnnouncement;
    @BindView(R.id.tv_content)
    TextView mTextContent;
    @BindView(R.id.linear_content)
    LinearLayout mLinearContent;
    @BindView(R.id.tv_left)
    TextView mTextLeft;
    @BindView(R.id.tv_right)
    TextView mTextRight;

    /**
     * Read from the Intent in initViews; onClick and reportReadStatus both dereference it, so they
     * rely on initViews having found one.
     */
    private Announcement announcement;

    /**
     * Hands the URL to whatever app handles ACTION_VIEW, in a new task; any exception, such as no
     * app accepting the URI, is caught and turned into a toast instead of a crash.
     */
    private void openUrl2(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showToastRes(this, com.drasatro.moji.R.string.app_name);
        }
    }


    // Tells the server that the current announcement has been read.
    private void reportReadStatus() {
        // Nothing is sent without a logged-in user, because the request signature is built from
        // the user's GUID.
        User user = UserCache.getUser();
        if (user == null) return;
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("versionGuid", "35B5012B7D5C910CD840A518CC4DA4CC");
        requestBody.addProperty("versionNum", "3.0.3".replace("v ", ""));
        requestBody.addProperty("type", 2);
        requestBody.addProperty("readedId", announcement.getId());
        // The whole JSON body is encrypted and the call is signed with the user GUID plus the
        // announcement id; both callbacks are empty, so the screen never waits on or reacts to
        // this request.
        ApiClient.requestReadReport(CryptoUtils.encrypt(requestBody.toString()), RequestSigner.signWithInt(user.getGuid(), announcement.getId()), new Callback<ResultBean<String>>() {
            @Override
            public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {

            }

            @Override
            public void onFailure(Call<ResultBean<String>> call, Throwable t) {

            }
        });

    }

    @Override
    public void finish() {
        super.finish();
        // Zero enter and exit animations make the screen vanish without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void applySystemBarColors() {
        super.applySystemBarColors();
        // A color of 0 is fully transparent, so the content root does not paint over whatever lies
        // behind this window.
        contentView.setBackgroundColor(0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_announcement;
    }

    @Override
    protected void initViews() {
        // Swipe-back is off, in line with onBackPressed, so only the two buttons close the screen.
        setSwipeBackEnabled(false);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setTitle("");
        announcement = (Announcement) getIntent().getSerializableExtra("announcement");
        // Without an announcement there is nothing to show, so the screen closes before any view
        // is filled.
        if (this.announcement == null) {
            finish();
            return;
        }


        mTextTitle.setText(announcement.getTitle());
        mTextContent.setText(announcement.getContent());
        mTextLeft.setText(announcement.getLeftButtonText());
        mTextRight.setText(announcement.getRightButtonText());

        // The content column's margins depend on the image: 52 dp on each side when an image URL
        // is present, otherwise 32 dp, converted to pixels for the device density.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mLinearContent.getLayoutParams();
        if (!TextUtils.isEmpty(announcement.getImgUrl())) {
            params.setMargins(DeviceUtils.dp2px(this, 52), 0, DeviceUtils.dp2px(this, 52), 0);

            mImageAnnouncement.setVisibility(View.VISIBLE);

            mImageAnnouncement.setVisibility(View.VISIBLE);

            // The image is loaded asynchronously through the app-wide helper and scaled to fit
            // entirely inside the ImageView.
            MoJiApplication.appHelper.load(announcement.getImgUrl()).apply(new RequestOptions().fitCenter()).into(mImageAnnouncement);
        } else {
            params.setMargins(DeviceUtils.dp2px(this, 32), 0, DeviceUtils.dp2px(this, 32), 0);
        }

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void applyTheme() {
        // Called while the activity is starting, so the opening animation is suppressed here too,
        // then the dark or light style is chosen from darkMode.
        overridePendingTransition(0, 0);
        if (darkMode) {
            setTheme(R.style.ProgressBarDark);
        } else {
            setTheme(R.style.ProgressBarLight);
        }
    }

    @Override
    @OnClick({R.id.tv_left, R.id.tv_right})
    public void onClick(View view) {
        // For type 2 both buttons only dismiss: the read report is sent and the screen closes
        // without navigating anywhere.
        if (announcement.getType() == 2) {
            reportReadStatus();
            finish();
            return;
        }
        switch (view.getId()) {
            case R.id.tv_left:
                reportReadStatus();
                finish();
                break;
            // The right button reports first, then routes by type. Type 4 opens the URL outside
            // the app, types 3 and 7 open the VIP screen with arguments 11 and 10, and any other
            // type opens the URL in WebActivity with the title. The screen then closes.
            case R.id.tv_right:

                reportReadStatus();
                if (announcement.getType() == 4) {
                    openUrl2(announcement.getUrl());
                } else if (announcement.getType() == 3) {
                    VIPActivity.launch(this, true, 11);
                } else if (announcement.getType() == 7) {
                    VIPActivity.launch(this, true, 10);
                } else {
                    WebActivity.start(this, announcement.getUrl(), announcement.getTitle());
                }
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled; the announcement is closed through its buttons.
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared after super.onDestroy so the flag reads false once this instance is gone.
        isShowing = false;
    }
}
