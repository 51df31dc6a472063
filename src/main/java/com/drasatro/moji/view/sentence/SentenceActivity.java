/*
 * Screen for one sentence: a SentenceFragment shows the sentence and its comments, a right-side
 * drawer holds a SentenceListFragment of other sentences, and a CommentPresenter created in
 * initViews links the fragment to this activity. Picking a sentence in the drawer swaps the
 * presenter's sentence and reloads it. The comment and share buttons first check that the
 * presenter has fetched the sentence and trigger a load if it has not. Sharing goes through a
 * ShareDialog built once; below Android API 29 it first needs write-storage permission. A hidden
 * SentenceShareView, filled through bindShareView, is captured for the screenshot.
 */
package com.drasatro.moji.view.sentence;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.drasatro.moji.R;
import com.drasatro.moji.base.activity.BaseActivity;
import com.drasatro.moji.base.dialog.BaseDialog;
import com.drasatro.moji.model.Sentence;
import com.drasatro.moji.view.sentence.submission.SubmissionActivity;
import com.drasatro.moji.view.share.ShareBase;
import com.drasatro.moji.view.share.ShareDialog;

import contract.SentenceActivityView;

import app.sentence.SentenceListFragment;

import permission.PermissionCallback;
import permission.PermissionUtils;

import app.util.AppResources;
import app.util.DeviceUtils;
import app.util.EventLogger;
import app.util.ViewCaptureUtils;

import java.util.HashMap;

public class SentenceActivity extends BaseActivity implements SentenceActivityView, View.OnClickListener, PermissionCallback, SentenceListFragment.OnSentenceClickListener {

    @BindView(R.id.sentence_drawer_layout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.sentence_frame_content)
    FrameLayout mFrameContent;
    @BindView(R.id.sentence_share_view)
    SentenceShareView mShareView;
    /**
     * Created in initViews, then read by onClick, by onSentenceClick and for the login label in
     * event logs.
     */
    private CommentPresenter sentenceController;
    /**
     * Built on the first share tap after the sentence is fetched and null until then, which
     * onPermissionGranted checks.
     */
    private ShareDialog shareDialog;
    /**
     * Sentence currently shown: it comes first from the intent and is then replaced by drawer
     * picks and by bindShareView; its title, content and author fill the share dialog.
     */
    private Sentence sentence;

    /**
     * The share dialog is dismissed in every case, whether the share went ahead or a permission
     * dialog was shown instead; onPermissionGranted shows it again after a grant.
     */
    private void shareAndDismiss(ShareBase base, boolean share, HashMap<String, String> params, String title) {
        shareWithPermissionCheck(base, share, params, title);
        shareDialog.dismiss();
    }

    public static void startById(Context context, int id) {
        // An id of 0 opens nothing; otherwise the intent carries a new Sentence holding only that
        // id.
        if (id == 0) {
            return;
        }
        Sentence sentence = new Sentence();
        sentence.setId(id);
        Intent intent = new Intent(context, SentenceActivity.class);
        intent.putExtra("sentence", sentence);
        context.startActivity(intent);
    }

    public static void start(Context context, Sentence sentence) {
        if (sentence == null) {
            return;
        }
        Intent intent = new Intent(context, SentenceActivity.class);
        intent.putExtra("sentence", sentence);
        context.startActivity(intent);
    }

    /**
     * Differs from showPermissionDialog only in the text of its negative button.
     */
    private void showDialog(int i, int i2, View.OnClickListener onClickListener, View.OnClickListener onClickListener2) {
        new BaseDialog.Builder(this).setTitle(i).setMessageRes(i2).setNegativeText(R.string.cancel).setPositiveText(R.string.confirm).setNegativeListener(onClickListener).setPositiveListener(onClickListener2).setTextColor(AppResources.getColor2(R.color.color_main_text)).setCancelable2(false).create().show();
    }

    private void showPermissionDialog(int i, int i2, View.OnClickListener onClickListener, View.OnClickListener onClickListener2) {
        new BaseDialog.Builder(this).setTitle(i).setMessageRes(i2).setNegativeText(R.string.no_prompt).setPositiveText(R.string.confirm).setNegativeListener(onClickListener).setPositiveListener(onClickListener2).setTextColor(AppResources.getColor2(R.color.color_main_text)).setCancelable2(false).create().show();
    }

    @Override
    public void onPermissionGranted(int loaded) {
        // Nothing to reopen if the share dialog was never built.
        if (shareDialog == null) {
            return;
        }
        shareDialog.show();
    }

    @SuppressLint({"RtlHardcoded"})
    @Override
    public void onSentenceClick(Sentence sentence) {
        // Drawer callbacks can arrive after the activity is destroyed, and then no views are
        // touched.
        if (isDestroyed()) {
            return;
        }
        // The same side the history button opens.
        mDrawerLayout.closeDrawer(Gravity.RIGHT);
        this.sentence = sentence;
        // The presenter's sentence and ready flag are replaced directly, and loadSentence then
        // fetches the picked sentence.
        if (sentenceController != null) {
            sentenceController.sentence = sentence;
            sentenceController.sentenceReady = false;
            sentenceController.hideLoading();
            sentenceController.loadSentence();
        }
    }

    public void shareWithPermissionCheck(ShareBase base, boolean share, HashMap<String, String> params, String title) {
        int sdkVersion = Build.VERSION.SDK_INT;
        // From API 29 onward the share goes ahead with no storage check; below that,
        // WRITE_EXTERNAL_STORAGE must already be granted.
        if (sdkVersion >= 29) {
            shareDialog.finishShare(base, share, params, title);
            return;
        }
        if (PermissionUtils.hasPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            shareDialog.finishShare(base, share, params, title);
        } else {
            // Confirming requests the permission, while the other button opens a second dialog
            // that offers the system settings.
            showPermissionDialog(R.string.storage_permission_required, R.string.storage_permission_rationale,
                    view -> showPermissionRationale(view),
                    view -> requestStoragePermission(view));
        }
    }

    @Override
    public void bindShareView(Sentence sentence) {
        if (isDestroyed()) {
            return;
        }
        // Keeps the share dialog's text, which reads this field, on the same sentence as the
        // captured share view.
        this.sentence = sentence;
        mShareView.bindSentence(sentence);
    }

    @Override
    public void showPermissionDenied(int loaded) {
        // API 33 and above get a different message text.
        int message = Build.VERSION.SDK_INT >= 33 ? R.string.storage_permission_denied_message_new : R.string.storage_permission_denied_message;
        new BaseDialog.Builder(this).setTitle(R.string.storage_permission_denied_title).setMessageRes(message).setNegativeListener(view -> onSettingsDenied(view)).setNegativeText(R.string.go_to_settings).setPositiveText(R.string.confirm).setCancelable2(false).create().show();
    }

    @SuppressLint("InflateParams")
    @Override
    protected void initViews() {
        // Sentence passed by start or startById, which may carry only an id.
        sentence = (Sentence) getIntent().getSerializableExtra("sentence");
        SentenceFragment sentenceFragment = SentenceFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.sentence_content_layout, sentenceFragment).commit();
        // The presenter is built after the fragment so that it can be given the fragment as its
        // view.
        sentenceController = new CommentPresenter(sentenceFragment, this, sentence);
        switchFragment(R.id.sentence_frame_content, SentenceListFragment.newInstance());
        // The drawer content is three fifths of the screen width, dividing first: a 1080 px screen
        // gives 1080 / 5 = 216, then 216 × 3 = 648 px.
        mFrameContent.getLayoutParams().width = (DeviceUtils.getScreenWidth(this) / 5) * 3;
    }

    @Override
    protected void initData() {
    }

    @Override
    @SuppressLint({"RtlHardcoded"})
    @OnClick({R.id.sentence_back_btn, R.id.sentence_share_btn, R.id.sentence_comment_btn, R.id.sentence_history_btn, R.id.sentence_contribute_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sentence_back_btn -> {
                EventLogger.logEvent(this, "passage_return");
                finish();
            }
            case R.id.sentence_comment_btn -> {
                EventLogger.logEvent(this, "passage_comment");
                CommentPresenter sentenceController = this.sentenceController;
                // Until the sentence is fetched, a tap retries loading instead of running the
                // comment action.
                if (!sentenceController.sentenceFetched) {
                    sentenceController.loadSentence();
                } else {
                    sentenceController.showLoading();
                }
            }
            case R.id.sentence_contribute_btn -> {
                // The event carries one of two labels, chosen by whether the presenter reports a
                // logged-in user.
                EventLogger.logEvent(this, "passage_contribute", !sentenceController.isLoggedIn() ? "非会员" : "会员");
                SubmissionActivity.start(this);
            }
            case R.id.sentence_history_btn -> {
                EventLogger.logEvent(this, "passage_history", !sentenceController.isLoggedIn() ? "非会员" : "会员");
                mDrawerLayout.openDrawer(Gravity.RIGHT);
            }
            case R.id.sentence_share_btn -> {
                CommentPresenter sentenceController2 = this.sentenceController;
                // As with comments, an unfetched sentence is loaded first, and the share dialog
                // waits for a later tap.
                if (!sentenceController2.sentenceFetched) {
                    sentenceController2.loadSentence();
                } else {
                    // The share dialog is built once, and each tap refreshes its content from the
                    // current sentence before showing it.
                    if (shareDialog == null) {
                        shareDialog = new ShareDialog(this);
                        shareDialog.setPassage(true);
                        shareDialog.hideBottomRow();
                        // The screenshot option captures the hidden share view into the dialog's
                        // bitmap.
                        shareDialog.setClickListener(() -> shareScreenshot());
                        shareDialog.setShareHandler((shareBase, b, params, title) -> shareAndDismiss(shareBase, b, params, title));
                    }
                    shareDialog.setShareContent(this, sentence.getTitle(), sentence.getContent(), sentence.getAuthor());
                    shareDialog.show();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes this activity as the PermissionCallback for the outcome.
        PermissionUtils.handleResult(requestCode, permissions, grantResults, this);
    }

    private void shareScreenshot() {
        // Captures whatever the share view's first child holds at that moment, so bindShareView
        // must have filled it beforehand.
        shareDialog.setBitmap(ViewCaptureUtils.capture(mShareView.getChildAt(0)));
    }

    private void onSettingsDenied(View view) {
        openAppSettings();
    }

    private void requestStoragePermission(View view) {
        // Request code 4 is the code that comes back through onRequestPermissionsResult.
        PermissionUtils.requestPermission(this, 4, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    private void openApplicationSettings(View view) {
        // Opens the system's general application settings screen rather than this app's own
        // details page.
        startActivity(new Intent("android.settings.APPLICATION_SETTINGS"));
    }

    private void showPermissionRationale(View view) {
        showDialog(R.string.storage_permission_settings_title, R.string.storage_permission_settings_message,
                null,
                view1 -> openApplicationSettings(view1));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sentence;
    }
}
