/*
 * Hosts a sentence screen: a SentenceFragment in one frame, a CommentListFragment in a right-hand
 * drawer, and a share view that is captured into an image. initViews reads the sentence from the
 * intent, adds the fragment and creates the SentencePresenter that links the fragment to this
 * activity. Share and comment taps first need a loaded sentence; share then needs a storage or
 * media-images permission before the share dialog appears, with dialogs to request it or open
 * settings. Picking a sentence in the drawer resets the presenter so it fetches the new one.
 */
package com.drasatro.moji.view.sentencexf;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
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
import com.drasatro.moji.view.sentence.SentenceShareView;
import com.drasatro.moji.view.sentencexf.submission.SubmissionActivity;
import com.drasatro.moji.view.share.ShareDialog;

import contract.SentenceActivityView;
import app.passage.CommentListFragment;
import permission.PermissionCallback;
import permission.PermissionUtils;

import app.util.AppResources;
import app.util.DeviceUtils;
import app.util.EventLogger;
import app.util.ViewCaptureUtils;

public class SentenceXFActivity extends BaseActivity
        implements SentenceActivityView, View.OnClickListener, PermissionCallback,
        CommentListFragment.OnSentenceClickListener {

    /**
     * Bound to the drawer's frame_history container; initViews sets its width.
     */
    @BindView(R.id.frame_history) FrameLayout mFrameContent;
    @BindView(R.id.drawer_layout) DrawerLayout mDrawerLayout;
    /**
     * Bound by the presenter after each successful fetch; its first child is what gets captured
     * for sharing.
     */
    @BindView(R.id.sentence_share_view) SentenceShareView mShareView;

    private SentencePresenter mPresenter;
    private ShareDialog mShareDialog;
    /**
     * The sentence from the intent or from the last drawer pick; the share text is read from here,
     * not from the server copy the presenter fetches.
     */
    private Sentence mSentence;

    /**
     * Not cancelable, so the user must pick a button; the positive button leads to settings.
     */
    private void showConfirmDialog(int titleId, int promptId,
            View.OnClickListener listenerOne, View.OnClickListener listenerTwo) {

        new BaseDialog.Builder(this)
                .setTitle(titleId)
                .setMessage(promptId)
                .setPositiveText(R.string.go_to_setting)
                .setNegativeText(R.string.cancel)
                .setPositiveListener(listenerOne)
                .setNegativeListener(listenerTwo)
                .setPositiveTextColor(AppResources.getColor2(R.color.accent_color))
                .setCancelable(false)
                .build()
                .show();
    }

    /**
     * Same shape as showConfirmDialog, but the positive button requests the permission.
     */
    private void showPermissionDialog(int titleId, int promptId,
            View.OnClickListener listenerOne, View.OnClickListener listenerTwo) {

        new BaseDialog.Builder(this)
                .setTitle(titleId)
                .setMessage(promptId)
                .setPositiveText(R.string.to_request_permission)
                .setNegativeText(R.string.cancel)
                .setPositiveListener(listenerOne)
                .setNegativeListener(listenerTwo)
                .setPositiveTextColor(AppResources.getColor2(R.color.accent_color))
                .setCancelable(false)
                .build()
                .show();
    }

    @Override protected int getLayoutId() {
        return R.layout.activity_sentence_xf;
    }

    /**
     * Left empty; the presenter is built in initViews because it needs the fragment.
     */
    @Override protected void initData() {
    }

    @SuppressLint("InflateParams") @Override protected void initViews() {
        // The presenter fetches by this sentence's id, so callers must put a Sentence under the
        // "sentence" extra.
        mSentence = (Sentence) getIntent().getSerializableExtra("sentence");

        SentenceFragment fragment = SentenceFragment.newInstance();
        // The commit runs later on the main thread, so the presenter created next has already
        // registered with the fragment before the fragment's first refresh can run.
        getSupportFragmentManager().beginTransaction().add(R.id.frame_content, fragment).commitAllowingStateLoss();
        mPresenter = new SentencePresenter(fragment, this, mSentence);

        CommentListFragment commentFragment = CommentListFragment.newInstance();
        switchFragment(R.id.frame_history, commentFragment);

        // The drawer frame gets three fifths of the screen width, divided first: a 1080px screen
        // gives 1080 / 5 * 3 = 648px.
        int width = DeviceUtils.getScreenWidth(this) / 5 * 3;
        mFrameContent.getLayoutParams().width = width;
    }

    @OnClick({ R.id.button_back, R.id.button_share, R.id.button_comment, R.id.button_history,
            R.id.button_contribute }) @SuppressLint("RtlHardcoded") @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                EventLogger.logEvent(this, "passage_return");
                finish();
                break;
            case R.id.button_share:
                // Until a fetch succeeds, a share tap only starts a load; the user must tap again
                // once content has arrived.
                if (!mPresenter.hasContent) {
                    mPresenter.loadIfNeeded();
                    return;
                }
                // The share dialog is built once, and each tap refreshes its content from the
                // current sentence.
                if (mShareDialog == null) {
                    mShareDialog = new ShareDialog(this);
                    mShareDialog.setPassage(true);
                    mShareDialog.hideBottomRow();
                    // A click inside the dialog captures the share view into a bitmap for it.
                    mShareDialog.setClickListener(this::shareCurrentView);
                }
                // The text comes from mSentence, while the captured image shows whatever
                // bindShareView last received.
                mShareDialog.setShareContent(
                        this,
                        mSentence.getTitle(),
                        mSentence.getContent(),
                        mSentence.getAuthor()
                );
                // The dialog is shown here only if the permission is already held; otherwise it
                // appears from onPermissionGranted after a grant.
                checkStoragePermissionAndShare();
                break;
            case R.id.button_comment:
                EventLogger.logEvent(this, "passage_comment");
                // Gated like share; once content exists the tap only logs the event.
                if (!mPresenter.hasContent) {
                    mPresenter.loadIfNeeded();
                    return;
                }
                break;
            case R.id.button_history:
                // The event label is one of two fixed strings chosen by membership.
                EventLogger.logEvent(this, "passage_history",
                        mPresenter.isMember() ? "\u4f1a\u5458" : "\u975e\u4f1a\u5458");
                // The drawer opens from the right edge.
                mDrawerLayout.openDrawer(Gravity.RIGHT);
                break;
            case R.id.button_contribute:
                EventLogger.logEvent(this, "passage_contribute",
                        mPresenter.isMember() ? "\u4f1a\u5458" : "\u975e\u4f1a\u5458");
                SubmissionActivity.start(this);
                break;
        }
    }

    /**
     * Only the first child of the share view is captured, so its content must sit inside that one
     * child.
     */
    private void shareCurrentView() {
        mShareDialog.setBitmap(ViewCaptureUtils.captureView(mShareView.getChildAt(0)));
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] perms,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, perms, grantResults);
        // Results are passed to PermissionUtils with this activity as the callback.
        PermissionUtils.onRequestPermissionsResult(requestCode, perms, grantResults, this);
    }

    private void onRationaleConfirm(View view) {
        openAppSettings();
    }

    private void requestReadImagePermission(View view) {
        // Request code 4 is used for both the media-images and the write-storage request.
        PermissionUtils.requestPermission(this, 4, android.Manifest.permission.READ_MEDIA_IMAGES);
    }

    private void openAppSettingsRead(View view) {
        // ACTION_APPLICATION_SETTINGS opens the general application settings list, not this app's
        // detail page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
        startActivity(intent);
    }

    /**
     * Reached from the negative button of the permission dialog; its own negative button has no
     * listener.
     */
    private void showReadSettingsPrompt(View view) {
        showConfirmDialog(R.string.permission_tip,
                R.string.storage_permission,
                this::openAppSettingsRead,
                null);
    }

    private void requestWriteStoragePermission(View view) {
        PermissionUtils.requestPermission(this, 4, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void openAppSettingsWrite(View view) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
        startActivity(intent);
    }

    private void showWriteSettingsPrompt(View view) {
        showConfirmDialog(R.string.permission_tip,
                R.string.storage_permission,
                this::openAppSettingsWrite,
                null);
    }

    /**
     * The presenter calls this after a successful fetch, which may come after the screen is gone.
     */
    @Override public void bindShareView(Sentence sentence) {
        if (isDestroyed()) return;
        mShareView.bindSentence(sentence);
    }

    /**
     * The message text differs from API 33 onward.
     */
    @Override public void showPermissionDenied(int requestCode) {
        new BaseDialog.Builder(this)
                .setTitle(R.string.permission_denied)
                .setMessage(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? R.string.permission_denied_tip_33
                        : R.string.permission_denied_tip)
                .setPositiveText(R.string.sure)
                .setNegativeText(R.string.cancel)
                .setPositiveListener(this::onRationaleConfirm)
                .setCancelable(false)
                .build()
                .show();
    }

    /**
     * resId is ignored; the dialog exists only if a share tap built it first.
     */
    @Override public void onPermissionGranted(int resId) {
        if (mShareDialog == null) return;
        mShareDialog.show();
    }

    public void checkStoragePermissionAndShare() {
        // From API 33 the media-images permission is checked, before that write-storage; both
        // branches otherwise behave the same.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!PermissionUtils.hasPermission(this, android.Manifest.permission.READ_MEDIA_IMAGES)) {
                showPermissionDialog(R.string.request_storage_permission_title_tip,
                        R.string.request_storage_permission_msg_tip,
                        this::requestReadImagePermission,
                        this::showReadSettingsPrompt);
            } else {
                // Relies on mShareDialog having been built by the share tap that calls this.
                mShareDialog.show();
            }
        } else {
            if (!PermissionUtils.hasPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(R.string.request_storage_permission_title_tip,
                        R.string.request_storage_permission_msg_tip,
                        this::requestWriteStoragePermission,
                        this::showWriteSettingsPrompt);
            } else {
                mShareDialog.show();
            }
        }
    }

    @SuppressLint("RtlHardcoded") @Override public void onSentenceClick(Sentence sentence) {
        if (isDestroyed()) {
            return;
        }
        // Both sentence references are updated and isLoaded is cleared before loading, because
        // loadIfNeeded would otherwise skip the fetch.
        mDrawerLayout.closeDrawer(Gravity.RIGHT);
        mSentence = sentence;
        if (mPresenter != null) {
            mPresenter.mSentence = sentence;
            mPresenter.isLoaded = false;
            // hasContent stays true from the previous sentence, so a share tap during this reload
            // uses the newly picked mSentence.
            mPresenter.showLoadingState();
            mPresenter.loadIfNeeded();
        }
    }
}
