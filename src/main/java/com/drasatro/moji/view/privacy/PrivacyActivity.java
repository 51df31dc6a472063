/*
 * Shows a password screen in one of two modes chosen by intent extras: confirm mode checks the
 * stored privacy password before letting the user through, and setup mode takes a new password
 * twice and saves it. Input from the edit text and buttons goes to PrivacyPresenter, which answers
 * through the PrivacyView callbacks here that show toasts, reset the button text or finish the
 * screen. In confirm mode a fingerprint scan may run beside the text check, and its success exits
 * the screen the same way a verified password does. The static isShowing flag is set on launch and
 * in initViews and cleared on verified exits and in onDestroy, so launch refuses to open a second
 * screen while one is flagged.
 */
package com.drasatro.moji.view.privacy;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.drasatro.moji.R;

import com.drasatro.moji.app.MoJiApplication;
import com.drasatro.moji.base.activity.BaseActivity;
import com.drasatro.moji.base.dialog.BaseDialog;
import com.drasatro.moji.view.main.HomeActivity;
import com.drasatro.moji.view.privacy.confirm.ConfirmDialog;

import permission.PermissionCallback;
import permission.PermissionUtils;

import contract.DefaultConfirmListener;
import mvp.settings.Presenter;
import contract.PrivacyView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import androidx.core.os.CancellationSignal;

import app.util.AppPrefs;
import app.util.AppResources;
import app.util.KeyboardUtil;
import app.util.ToastUtils;

public class PrivacyActivity extends BaseActivity implements PrivacyView, View.OnClickListener, ConfirmDialog.ConfirmCallback, PermissionCallback {
    /**
     * True from launch or initViews until a verified exit or onDestroy; launch does nothing while
     * it is true, but launchForResult ignores it.
     */
    public static boolean isShowing;
    @BindView(R.id.edit_privacy)
    AppCompatEditText mEditPrivacy;
    @BindView(R.id.btn_commit)
    TextView mBtnCommit;
    @BindView(R.id.btn_tip)
    ImageView mBtnTip;
    @BindView(R.id.tv_title)
    TextView mTextTitle;
    @BindView(R.id.image_back)
    ImageView mImageBack;
    private ConfirmDialog confirmDialog;
    /**
     * Read from the is_confirm_pwd extra in initViews; it picks confirm or setup behaviour in the
     * watcher, buttons, back key and fingerprint check.
     */
    private boolean isConfirmMode;
    /**
     * From the is_from_welcome extra; when true, each successful exit starts HomeActivity even if
     * home is already visible.
     */
    private boolean fromWelcome;
    private  PrivacyPresenter presenter;
    /**
     * Held so onDestroy can cancel a running fingerprint scan; it stays null when no scan was
     * started.
     */
    private CancellationSignal cancellationSignal;
    /**
     * Starts a scan only when the permission is granted, the AppPrefs flags isFpdEnabled and
     * isFpbEnabled are both on, the screen is in confirm mode and hardware is present, and
     * otherwise returns quietly. Without the permission it requests it with code 3 and stops; the
     * answer reaches PermissionUtils through onRequestPermissionsResult.
     */
    @SuppressLint({"InlinedApi", "ObsoleteSdkInt"})
    private void startFingerprintAuth() {
        if (!PermissionUtils.checkPermission(this, Manifest.permission.USE_FINGERPRINT)) {
            PermissionUtils.requestPermission(this, 3, Manifest.permission.USE_FINGERPRINT);
            return;
        }
        if (!AppPrefs.getInstance().isFpdEnabled()) return;
        if (!isConfirmMode || !AppPrefs.getInstance().isFpbEnabled()) return;
        try {
            FingerprintManagerCompat fingerprintHelper = FingerprintManagerCompat.from(this);
            if (!fingerprintHelper.isHardwareDetected()) return;
            cancellationSignal = new CancellationSignal();
            // No crypto object and no handler are passed, so results arrive on
            // FingerprintCallback, which ignores errors and help messages.
            fingerprintHelper.authenticate(null, 0, cancellationSignal,
                    new FingerprintCallback(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Focuses the edit text and opens the soft keyboard on it; initData posts it to run 80 ms
     * later.
     */
    private void focusPrivacyInput() {
        mEditPrivacy.requestFocus();
        mEditPrivacy.setFocusable(true);
        mEditPrivacy.setFocusableInTouchMode(true);
        KeyboardUtil.showKeyboard(mEditPrivacy, 0);
    }

    private class FingerprintCallback extends FingerprintManagerCompat.AuthenticationCallback {
        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
        }
        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        }
        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            // Same exit as onPwdVerified: go home when launched from the welcome screen or when
            // home is not on screen, then clear isShowing and close.
            if (fromWelcome || !MoJiApplication.isHomeVisible()) {
                HomeActivity.start(PrivacyActivity.this);
            }
            isShowing = false;
            ToastUtils.showToastTextFallback(PrivacyActivity.this, "指纹验证成功");
            finish();
        }
        @Override
        public void onAuthenticationFailed() {
            // A rejected finger only shows a toast and leaves the screen open, so the user can
            // still type the password.
            ToastUtils.showToastTextFallback(PrivacyActivity.this, "指纹验证失败");
        }
    }
    @Override
    public void onPwdInputError(int resId) {

    }

    @Override
    public void onPwdVerified(int resId) {
        // Skips all screen updates once the activity has been destroyed.
        if (isDestroyed()) return;
        // The confirm dialog exists only if the user opened it from the tip dialog, so its handler
        // is released only then.
        if (confirmDialog != null) confirmDialog.releaseEventHandler();
        ToastUtils.showToastResFallback(this, resId);
        if (fromWelcome || !MoJiApplication.isHomeVisible()) {
            HomeActivity.start(this);
        }
        isShowing = false;
        finish();
    }

    @Override
    public void onPwdSaved(int resId) {
        if (isDestroyed()) return;
        ToastUtils.showToastResFallback(this, resId);
        // RESULT_OK tells a caller of launchForResult that a password was saved.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onPwdMismatch(int resId) {
        if (isDestroyed()) return;
        // Sets the button back to next and empties the field so the user can try again.
        mBtnCommit.setText(R.string.next);
        mEditPrivacy.setText("");
        ToastUtils.showToastResFallback(this, resId);
    }

    @Override
    public void onPwdSetupStarted(int resId) {

    }

    @Override
    public void onPwdSaveFailed(int resId) {
        if (isDestroyed()) return;
        // Resets the button text but keeps the typed text; the presenter decides whether
        // pendingPassword is emptied.
        mBtnCommit.setText(R.string.next);
        ToastUtils.showToastResFallback(this, resId);
    }

    @Override
    public void onErrorMessage(String message) {
        if (isDestroyed()) return;
        mBtnCommit.setText(R.string.next);
        ToastUtils.showToastTextFallback(this, message);
    }

    @Override
    public void attachPresenter(Presenter presenter) {

    }
    @Override
    protected void initData() {
        presenter = new PrivacyPresenter( this);
        // Fingerprint is tried only in confirm mode, and the focus request waits 80 ms on the edit
        // text's queue.
        if (isConfirmMode) startFingerprintAuth();
        mEditPrivacy.postDelayed(this::focusPrivacyInput, 80L);
    }

    @Override
    public void onConfirmed() {
        // The identity check resets the forgotten password, as the tip dialog says.
        confirmDialog.releaseEventHandler();
        presenter.clearPassword();
        // Only a welcome-screen launch goes home here, and isShowing is left for onDestroy to
        // clear.
        if (fromWelcome) HomeActivity.start(this);
        finish();
    }

    /**
     * Puts both mode flags in the intent; a call while isShowing is true does nothing, so repeated
     * triggers cannot stack confirm screens.
     */
    public static void launch(Context context, boolean isConfirmPwd, boolean isFromWelcome) {
        if (isShowing) return;
        isShowing = true;
        Intent intent = new Intent(context, PrivacyActivity.class);
        intent.putExtra("is_confirm_pwd", isConfirmPwd);
        intent.putExtra("is_from_welcome", isFromWelcome);
        context.startActivity(intent);
    }

    /**
     * Sends no extras, so the screen opens in setup mode; request code 3 lets the caller match the
     * result set in onPwdSaved.
     */
    public static void launchForResult(AppCompatActivity activity) {
        Intent intent = new Intent(activity, PrivacyActivity.class);
        activity.startActivityForResult(intent, 3);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    protected void initViews() {
        isShowing = true;
        setSwipeBackEnabled(false);
        sessionChecked = true;
        Intent intent = getIntent();
        isConfirmMode = intent.getBooleanExtra("is_confirm_pwd", false);
        fromWelcome = intent.getBooleanExtra("is_from_welcome", false);
        // Confirm mode hides the commit button, title and back arrow, so the check happens by
        // typing or by fingerprint.
        if (isConfirmMode) {
            mBtnCommit.setText(R.string.sure);
            mBtnCommit.setVisibility(View.GONE);
            mTextTitle.setVisibility(View.INVISIBLE);
            mImageBack.setVisibility(View.INVISIBLE);
        } else {
            mTextTitle.setVisibility(View.VISIBLE);
            mImageBack.setVisibility(View.VISIBLE);
        }

        mEditPrivacy.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 确认模式下输入时自动校验
                if (isConfirmMode) {
                    String enter = mEditPrivacy.getText().toString().trim();
                    // With modifyHintInfo true, wrong input stays silent and only a match reacts,
                    // so the screen unlocks as soon as the text equals the stored password: for a
                    // stored 1234, typing 1, 12 and 123 does nothing and 1234 verifies.
                    presenter.checkPassword(enter, true);
                }
            }
        });
        // The forgotten-password tip is offered only in confirm mode.
        mBtnTip.setVisibility(isConfirmMode ? View.VISIBLE : View.GONE);
        mEditPrivacy.setBackgroundResource(darkMode ? R.drawable.edit_bg_dark
                : R.drawable.edit_bg_light);
    }

    @Override
    public void onBackPressed() {
        // In confirm mode the back key is ignored, so the screen closes only through a successful
        // check.
        if (isConfirmMode) return;
        super.onBackPressed();
    }

    @Override
    @OnClick(value = {R.id.btn_commit, R.id.btn_tip, R.id.image_back})
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_commit) {
            String password = mEditPrivacy.getText().toString().trim();
            // Input that is empty after trimming is rejected before either mode does anything.
            if (TextUtils.isEmpty(password)) {
                ToastUtils.showToastResFallback(this, R.string.password_empty_error);
                return;
            }
            if (isConfirmMode) {
                presenter.checkPassword(password, false);
            } else {
                // Setup takes two passes: the first commit stores the entry in pendingPassword,
                // empties the field and shows sure; the second sends the new entry to setPassword
                // to be compared. For 1234 then 1243 the presenter empties pendingPassword, so the
                // next commit is a first pass again.
                if (TextUtils.isEmpty(presenter.pendingPassword)) {
                    presenter.pendingPassword = password;
                    ToastUtils.showToastResFallback(this, R.string.confirm_privacy_password);
                    mEditPrivacy.setText("");
                    mBtnCommit.setText(R.string.sure);
                    return;
                }
                presenter.setPassword(password);
            }
        } else if (id == R.id.btn_tip) {
            // The positive listener does nothing, and the negative one opens the identity confirm
            // dialog.
            BaseDialog dialog = new BaseDialog.Builder(this)
                    .setTitle(R.string.forget_privacy_password_tip)
                    .setMessageRes(R.string.forget_privacy_password_message_tip)
                    .setPositiveListener(PrivacyActivity::onDialogCancel)
                    .setNegativeListener(view1 -> showConfirmDialog(view1))
                    .setNegativeText(R.string.to_confirm_privacy_password)
                    .setTextColor(AppResources.getColor2(R.color.accent_color))
                    .setPositiveText(R.string.cancel)
                    .create();
            dialog.show();
        } else if (id == R.id.image_back) {
            // In confirm mode the back arrow is ignored, the same as the back key.
            if (isConfirmMode) return;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared here as well, so a screen closed any other way does not block the next launch.
        isShowing = false;
        try {
            // Stops a running fingerprint scan so it does not outlive the activity.
            if (cancellationSignal != null) cancellationSignal.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void onDialogCancel( View v) {
    }

    private void showConfirmDialog(View v) {
        // Built on first use and reused on later taps.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog.Builder(this)
                    .setTitleRes(com.drasatro.moji.R.string.app_name).setSubtitleRes(R.string.confirm)
                    .setHintRes(R.string.phone_or_email).setListener(new DefaultConfirmListener())
                    .build();
        }
        confirmDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes every result, including code 3 from startFingerprintAuth, to PermissionUtils with
        // this activity as the callback.
        PermissionUtils.handlePermissionResult(requestCode, permissions, grantResults, this);
    }
}
