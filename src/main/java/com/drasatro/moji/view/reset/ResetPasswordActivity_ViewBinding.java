/*
 * Connects the reset screen's layout to ResetPasswordActivity. It finds the two password fields
 * and assigns them, and routes clicks on the back and submit views to onClick through debouncing
 * listeners. unbind reverses all of this and may run only once.
 */
package com.drasatro.moji.view.reset;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drasatro.moji.R;

public class ResetPasswordActivity_ViewBinding implements Unbinder {
	private ResetPasswordActivity target;

	/**
	 * Kept so unbind can detach the listeners later.
	 */
	private View backView;
	private View submitView;

	public ResetPasswordActivity_ViewBinding(final ResetPasswordActivity target, View source) {
		this.target = target;

		target.mEditNewPassword = Utils.findRequiredViewAsType(source, R.id.edit_new_password, "field 'mEditNewPassword'", AppCompatEditText.class);
		target.mEditNewPasswordAgain = Utils.findRequiredViewAsType(source, R.id.edit_new_password_again, "field 'mEditNewPasswordAgain'", AppCompatEditText.class);
		View view;
		view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
		backView = view;
		// DebouncingOnClickListener filters rapid repeated clicks before calling onClick.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_submit, "method 'onClick'");
		submitView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
	}

	@Override
	public void unbind() {
		ResetPasswordActivity target = this.target;
		// A second call throws because the first call set target to null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mEditNewPassword = null;
		target.mEditNewPasswordAgain = null;

		backView.setOnClickListener(null);
		backView = null;
		submitView.setOnClickListener(null);
		submitView = null;
	}
}
