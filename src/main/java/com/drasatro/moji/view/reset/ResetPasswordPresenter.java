/*
 * Checks that the new password pair matches and posts an encrypted reset request for the account
 * and type the presenter was created with. The body holds version fields, the type and a
 * separately encrypted password, and the whole JSON is encrypted again; the account travels only
 * in the signature. On success it writes the result into the cached user's last login date, saves
 * the user and tells the view.
 */
package com.drasatro.moji.view.reset;

import com.drasatro.moji.R;
import com.drasatro.moji.model.ResultBean;
import com.drasatro.moji.model.User;
import com.google.gson.JsonObject;

import app.support.ApiClient;
import app.support.RequestSigner;
import app.support.UserCache;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.util.AppPrefs;
import app.util.CryptoUtils;

import app.reset.ResetPasswordPresenterContract;
import app.reset.ResetPasswordView;

class ResetPasswordPresenter implements ResetPasswordPresenterContract {

	private final ResetPasswordView view;
	/**
	 * The type given to launch; it is sent both in the body and in the signature.
	 */
	private final int type;
	private final String account;

	ResetPasswordPresenter(ResetPasswordView view, String account, int type) {
		this.view = view;
		this.type = type;
		this.account = account;
		view.setPresenter(this);
		start();
	}

	@Override
	public void resetPassword(String password, String rePassword) {
		// Exact, case-sensitive comparison; the activity has already rejected empty values.
		if (!password.equals(rePassword)) {
			view.showErrorToast(R.string.hint_password_not_same);
			return;
		}
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("versionNum", ApiClient.version);
		jsonObject.addProperty("versionGuid", "35B5012B7D5C910CD840A518CC4DA4CC");
		jsonObject.addProperty("type", type);
		jsonObject.addProperty("ip", "1.1.1.1");
		// Encrypted here and again as part of the whole body in the next step.
		jsonObject.addProperty("password", CryptoUtils.encrypt(password));

		String content = CryptoUtils.encrypt(jsonObject.toString());

		ApiClient.postResetPassword(content,
				RequestSigner.signWithInt(account, type), new Callback<ResultBean<String>>() {
					@Override
					public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
						ResultBean<String> result = response.body();
						try {
							if (result != null) {
								if (result.isSuccess()) {
									// When no user is cached, the reset still reports success;
									// only the saved copy is skipped.
									User user = UserCache.getUser();
									if (user != null) {
										user.setLastLoginDate(result.getResult());
										AppPrefs.getInstance().saveUser(user);
									}
									view.onResetSuccess(R.string.hint_reset_password_success);
								} else {
									view.showErrorMessage(result.getMessage());
								}
							} else {
								view.showToast(R.string.hint_reset_password_failure);
							}
						} catch (Exception e) {
							e.printStackTrace();
							view.showToast(R.string.hint_reset_password_failure);
						}
					}

					@Override
					public void onFailure(Call<ResultBean<String>> call, Throwable t) {
						view.showToast(R.string.hint_system_error);
					}
				});
	}

	/**
	 * Nothing to set up; the constructor calls it to satisfy the contract.
	 */
	@Override
	public void start() {

	}
}
