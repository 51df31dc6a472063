/*
 * Password change screen. The user types the old and new passwords, and confirm hands them to
 * ModifyPresenter, which calls the server and reports back through the ModifyView methods below.
 * The presenter is created in initData and kept in a field. The keyboard opens on the old-password
 * field shortly after start. Back closes the screen, and the forgot-password link opens
 * ForgetActivity.
 */
package com.drasatro.moji.view.modify;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.drasatro.moji.R;
import com.drasatro.moji.base.activity.BaseActivity;
import com.drasatro.moji.view.forget.ForgetActivity;

import mvp.base.BasePresenter2;
import password.ModifyView;

import app.util.KeyboardUtil;
import app.util.ToastUtils;

public class ModifyActivity extends BaseActivity implements View.OnClickListener, ModifyView {

    @BindView(R.id.edit_old_password)
    AppCompatEditText mEditOldPassword;
    @BindView(R.id.edit_new_password)
    AppCompatEditText mEditNewPassword;

    private ModifyPresenter presenter;

    public static void start(Context context) {
        Intent starter = new Intent(context, ModifyActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
        presenter = new ModifyPresenter(this);
        // Posted on the view's queue with an 80ms delay instead of called directly, so focus and
        // the keyboard request run after the current setup finishes.
        mEditOldPassword.postDelayed(this::showKeyboard, 80L);
    }

    private void showKeyboard() {
        mEditOldPassword.requestFocus();
        mEditOldPassword.setFocusable(true);
        mEditOldPassword.setFocusableInTouchMode(true);
        KeyboardUtil.showKeyboard(mEditOldPassword, 0);
    }

    @OnClick({R.id.btn_back, R.id.btn_confirm, R.id.tv_forget_password})
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            String password = getTrimmedText(mEditNewPassword);
            String oldPassword = getTrimmedText(mEditOldPassword);
            // Both fields are trimmed first, so whitespace-only input counts as empty and shows a
            // toast instead of reaching the server.
            if (TextUtils.isEmpty(password) || TextUtils.isEmpty(oldPassword)) {
                ToastUtils.showToastTextFallback(this, "\u8bf7\u586b\u5199\u5b8c\u6574\u4fe1\u606f");
                return;
            }
            // The argument order is old password, then new password.
            presenter.changePassword(oldPassword, password);
        } else if (v.getId() == R.id.tv_forget_password) {
            ForgetActivity.launch(this);
        } else if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    /**
     * Left empty because the activity keeps the presenter it constructed, so the reference passed
     * back here is not needed.
     */
    @Override
    public void setPresenter(BasePresenter2 presenter) {
    }

    @Override
    public void showErrorMessage(String msg) {
        // Server replies may arrive after the activity is destroyed. Each callback then returns
        // early, so no toast or finish is attempted.
        if (isDestroyed()) {
            return;
        }
        ToastUtils.showToastTextFallback(this, msg);
    }

    @Override
    public void showErrorToast(int errorResId) {
        if (isDestroyed()) {
            return;
        }
        ToastUtils.showToastResFallback(this, errorResId);
    }

    @Override
    public void showSuccessAndFinish(int successResId) {
        if (isDestroyed()) {
            return;
        }
        ToastUtils.showToastResFallback(this, successResId);
        finish();
    }

    private String getTrimmedText(AppCompatEditText editText) {
        return editText.getText().toString().trim();
    }
}
