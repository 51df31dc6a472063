/*
 * Shows a server announcement as a full-width, non-cancelable dialog and routes taps on its two
 * buttons. The constructor sizes the window and caches the views; bind then copies an
 * announcement's title, text, button labels and optional image into them and applies the day or
 * night theme from preferences. With an announcement bound, each tap first posts an encrypted read
 * report. It then dismisses, or for the right button opens a link, a web page or VIPActivity
 * depending on the announcement type. Dismissing clears the bound announcement, so later taps only
 * dismiss.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasatro.moji.R;

import app.support.ApiClient;
import app.support.RequestSigner;
import app.support.UserCache;
import app.util.AppPrefs;
import app.util.AppResources;
import app.util.CryptoUtils;
import app.util.ToastUtils;

import com.bumptech.glide.request.RequestOptions;
import com.drasatro.moji.app.MoJiApplication;
import com.drasatro.moji.model.Announcement;
import com.drasatro.moji.model.ResultBean;
import com.drasatro.moji.model.User;
import com.drasatro.moji.view.WebActivity;
import com.drasatro.moji.view.vip.VIPActivity;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AnnouncementDialog extends Dialog implements View.OnClickListener {
    private final Activity activity;

    private View root;

    /**
     * Set by bind and cleared by dismiss; while it is null, onClick only dismisses.
     */
    private Announcement announcement;

    @SuppressLint("InflateParams")
    public AnnouncementDialog(Activity activity) {
        super(activity, R.style.Dialog_Common);
        Window window = getWindow();
        if(window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            window.addFlags(Window.FEATURE_NO_TITLE);
            // 设置window位置, 居中
            window.setGravity(Gravity.CENTER);
            // 设置窗口宽度为充满全屏
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.getDecorView().setPadding(0, 0, 0, 0);//消除边距

            // Applied after the edits so the full-width size takes effect; the transparent decor
            // lets the inflated layout supply the visible background.
            window.setAttributes(layoutParams);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        }

        this.activity = activity;
        root = LayoutInflater.from(activity).inflate(R.layout.dialog_announcement, null);
        this.setContentView(root);
        // Back presses and outside touches do not close it; only the button handlers dismiss.
        this.setCancelable(false);

        // These fields are declared further down and must be set here before bind or setNightMode
        // touches them.
        header = findViewById(R.id.fl_header);
        btnLeft = findViewById(R.id.tv_left);
        btnRight = findViewById(R.id.tv_right);
        titleView = findViewById(R.id.tv_title);
        msgView = findViewById(R.id.tv_message);
        dialogImg = findViewById(R.id.dialogImg);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW; a parse or launch failure, such as no app
     * able to open the link, ends in an error toast instead of a crash.
     */
    private void openUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showToastText(activity,"发生错误");
        }
    }
    /**
     * Sends a fire-and-forget read receipt: the JSON body is encrypted into the data argument, and
     * the signature is built from the user's guid and the announcement id. Both callbacks are
     * empty, so failures go unnoticed. Needs a non-null announcement; with no cached user nothing
     * is sent.
     */
    private void reportRead() {
        User u = UserCache.getUser();
        if(u==null) return;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("versionGuid", "YOUR_VERSION_GUID");
        jsonObject.addProperty("versionNum","3.0.3".replace("v ",""));
        jsonObject.addProperty("type",2);
        jsonObject.addProperty("readedId",announcement.getId());
        String data = CryptoUtils.encrypt(jsonObject.toString());
        String sign = RequestSigner.signWithInt(u.getGuid(),announcement.getId());
        ApiClient.postReadReport(data, sign, new Callback<ResultBean<String>>() {
            @Override
            public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {}

            @Override
            public void onFailure(Call<ResultBean<String>> call, Throwable t) {}
        });
    }

    /**
     * The right button keeps its text colour in both themes; only its background changes.
     */
    private void applyDayTheme() {
        header.setBackgroundResource(R.drawable.dialog_bg_light);
        titleView.setTextColor(AppResources.getColor2(R.color.day_text));
        msgView.setTextColor(AppResources.getColor2(R.color.day_text));
        btnLeft.setTextColor(AppResources.getColor2(R.color.day_text));
        btnLeft.setBackgroundResource(R.drawable.dialog_btn_light);
        btnRight.setBackgroundResource(R.drawable.dialog_btn_light);
    }

    private void applyNightTheme() {
        header.setBackgroundResource(R.drawable.dialog_bg_dark);
        titleView.setTextColor(AppResources.getColor2(R.color.night_text));
        msgView.setTextColor(AppResources.getColor2(R.color.night_text));
        btnLeft.setTextColor(AppResources.getColor2(R.color.night_text));
        btnLeft.setBackgroundResource(R.drawable.dialog_btn_dark);
        btnRight.setBackgroundResource(R.drawable.dialog_btn_dark);
    }

    /**
     * Must run before show, otherwise the buttons act on nothing. An empty or missing image URL
     * hides the image view; otherwise the image loads asynchronously, fitted to the view. The
     * theme comes from preferences, so a later setNightMode call overrides it. Returns this, for
     * example new AnnouncementDialog(a).bind(x).show().
     */
    public AnnouncementDialog bind(Announcement announcement) {
        this.announcement = announcement;
        titleView.setText(announcement.getTitle());
        msgView.setText(this.announcement.getContent());
        btnLeft.setText(this.announcement.getLeftButtonText());
        btnRight.setText(this.announcement.getRightButtonText());
        if(!TextUtils.isEmpty(this.announcement.getImgUrl())) {
            dialogImg.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions().fitCenter();
            MoJiApplication.appHelper.load(this.announcement.getImgUrl()).apply(options).into(dialogImg);
        } else {
            dialogImg.setVisibility(View.GONE);
        }

        setNightMode(AppPrefs.getInstance().shouldUseDarkTheme());
        return this;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        announcement = null;
    }

    private View header;
    private TextView btnLeft, btnRight, titleView, msgView;
    private ImageView dialogImg;

    public AnnouncementDialog setNightMode(boolean shouldUseDark) {
        if (shouldUseDark) {
            applyNightTheme();
        } else {
            applyDayTheme();
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        // Checked before reportRead, which reads the announcement id.
        if(announcement == null) {
            dismiss();
            return;
        }

        // The receipt is built before dismiss clears the announcement, because reportRead reads
        // the id synchronously.
        reportRead();
        // Type 2 closes on either button with no further action.
        if(announcement.getType() == 2) {
            dismiss();
            return;
        }

        if(v.getId() == R.id.tv_left) {
            dismiss();
        } else if (v.getId() == R.id.tv_right) {
            // On the right button, type 4 opens the URL externally and types 3 and 7 open
            // VIPActivity with 11 and 10. Any other type, for example 1, opens the URL in
            // WebActivity, titled with the announcement title.
            if(announcement.getType() == 4) {
                openUrl(announcement.getUrl());
            } else if (announcement.getType() == 3) {
                VIPActivity.launch(activity, true, 11);
            } else if (announcement.getType() == 7) {
                VIPActivity.launch(activity, true, 10);
            }else {
                WebActivity.start(activity, announcement.getUrl(), announcement.getTitle());
            }
            dismiss();
        }
    }

}
