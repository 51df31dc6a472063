/*
 * Shows the reset-password screen. It reads the account and type passed to launch, builds a
 * ResetPasswordPresenter with them and forwards the two trimmed password entries on submit. The
 * presenter reports back through the view methods here, and each of them does nothing once the
 * activity is destroyed, because a network callback can arrive after the screen has closed.
 */
package com.drasatro.moji.view.reset;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.drasatro.moji.R;
import com.drasatro.moji.base.activity.BaseActivity;

import app.reset.ResetPasswordPresenterContract;
import app.reset.ResetPasswordView;

import app.util.ToastUtils;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener,
        ResetPasswordView {

	/**
	 * The "type" and "account" extra keys must match the ones read in initData.
	 */
	public static void launch(final Context context, final String account, int type) {
		final Intent intent = new Intent(context, ResetPasswordActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("account", account);
		context.startActivity(intent);
	}

	@BindView(R.id.edit_new_password)
	AppCompatEditText mEditNewPassword;
	@BindView(R.id.edit_new_password_again)
	AppCompatEditText mEditNewPasswordAgain;

	private ResetPasswordPresenterContract presenter;

	@Override
	public void showToast(int resId) {
		if (isDestroyed()) {
			return;
		}
		ToastUtils.showToastResFallback(this, resId);
	}

	@Override
	public void showErrorMessage(String message) {
		if (isDestroyed()) {
			return;
		}
		ToastUtils.showToastTextFallback(this, message);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_reset_password;
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		// A missing type extra defaults to 0 and a missing account to null. setPresenter is empty
		// here, so this assignment is the only one.
		presenter = new ResetPasswordPresenter(this,
				intent.getStringExtra("account"),
				intent.getIntExtra("type", 0));
	}

	@OnClick({R.id.iv_back, R.id.btn_submit})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_submit:
				String password = mEditNewPassword.getText().toString().trim();
				String rePassword = mEditNewPasswordAgain.getText().toString().trim();
				// Empty input after trimming is ignored without feedback; the presenter checks
				// whether the two values match.
				if (TextUtils.isEmpty(password) || TextUtils.isEmpty(rePassword)) {
					return;
				}
				presenter.resetPassword(password, rePassword);
				break;
			case R.id.iv_back:
				finish();
				break;
		}
	}

	/**
	 * Left empty; the presenter reference comes from the constructor call in initData.
	 */
	@Override
	public void setPresenter(ResetPasswordPresenterContract presenter) {

	}

	@Override
	public void onResetSuccess(int resId) {
		if (isDestroyed()) {
			return;
		}
		ToastUtils.showToastResFallback(this, resId);
		// Closes the screen after the success toast.
		finish();
	}

	@Override
	public void showErrorToast(int resId) {
		if (isDestroyed()) {
			return;
		}
		ToastUtils.showToastResFallback(this, resId);
	}
}
