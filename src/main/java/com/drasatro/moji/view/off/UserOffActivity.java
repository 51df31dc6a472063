/*
 * Runs the last step of account cancellation: the user must type an exact confirmation phrase
 * before an encrypted cancel request is sent with the reason handed over by the launcher. `launch`
 * puts the reason in the intent, `initViews` reads it back together with the cached user, and the
 * confirm click calls `cancelAccount`. On success it posts an `Event` of type 404, which
 * `UserOffFirstActivity` and `UserOffNextActivity` finish on, clears the stored user JSON and
 * closes itself.
 */
package com.drasatro.moji.view.off;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.drasatro.moji.R;
import com.drasatro.moji.base.activity.BaseActivity;
import com.drasatro.moji.model.Event;
import com.drasatro.moji.model.ResultBean;
import com.drasatro.moji.model.User;
import com.google.gson.JsonObject;

import app.support.ApiClient;
import app.support.RequestSigner;
import app.support.UserCache;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.util.AppPrefs;
import app.util.CryptoUtils;
import app.util.ToastUtils;

public class UserOffActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Filled in by `UserOffActivity_ViewBinding`; holds the phrase the user types to confirm.
     */
    @BindView(R.id.editCheck)
    AppCompatEditText mEditCheck;

    /**
     * Taken from `UserCache` in `initViews`; its guid signs the cancel request.
     */
    private User user;
    /**
     * Reason read from the "reason" extra; null if the launcher passed none.
     */
    private String reason;

    private void cancelAccount() {
        showLoadingWithMessage("正在注销账号...");

        // The whole JSON payload is serialized and encrypted as one string, while the signature is
        // built separately from the user's guid.
        JsonObject cancelJo = new JsonObject();
        cancelJo.addProperty("versionNum", ApiClient.version);
        cancelJo.addProperty("versionGuid", "35B5012B7D5C910CD840A518CC4DA4CC");
        cancelJo.addProperty("reason", reason);

        ApiClient.cancelAccountRequest(CryptoUtils.encrypt(cancelJo.toString()),
                RequestSigner.signWithString(user.getGuid(),user.getGuid()), new Callback<ResultBean<String>>() {
            @Override
            public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
                // The reply can arrive after the screen is gone, so the dialog and toast are
                // skipped on a destroyed activity.
                if (isDestroyed()) return;
                dismissLoading();
                // Retrofit leaves the body null for non-2xx replies, which ends in the generic
                // failure toast below.
                ResultBean<String> bean = response.body();
                if (bean != null) {
                    if (bean.isSuccess()) {
                        // Posted before `finish` so the earlier screens of this flow also close on
                        // the same success.
                        EventBus.getDefault().post(new Event(404));
                        ToastUtils.showToastTextFallback(UserOffActivity.this, "注销成功");

                        // Clearing the stored user JSON drops the local login.
                        AppPrefs.getInstance().setUserJson("");
                        finish();

                    } else {
                        // A reply that is not a success shows the server's own message.
                        ToastUtils.showToastTextFallback(UserOffActivity.this, bean.getMessage());
                    }
                } else {
                    ToastUtils.showToastTextFallback(UserOffActivity.this, "注销失败");
                }
            }

            @Override
            public void onFailure(Call<ResultBean<String>> call, Throwable t) {

                if (isDestroyed())
                    return;

                dismissLoading();
                ToastUtils.showToastTextFallback(UserOffActivity.this, "注销失败");
            }

        });
    }

    /**
     * The reason travels under the "reason" key that `initViews` reads.
     */
    public static void launch(Context context, String reason) {
        Intent intent = new Intent(context, UserOffActivity.class);
        intent.putExtra("reason", reason);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_off_final;
    }

    @Override
    protected void initViews() {
        reason = getIntent().getStringExtra("reason");
        user = UserCache.getUser();
    }

    @Override
    protected void initData() {

    }

    /**
     * Both bound views come through here; the generated binding forwards their clicks with
     * debouncing.
     */
    @OnClick({R.id.btnConfirm, R.id.iv_back})
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnConfirm) {
            // Trimming means spaces around the typed phrase still match.
            String check = mEditCheck.getText().toString().trim();

            // Only the exact phrase proceeds; any other input shows the hint and sends nothing.
            if ("确认注销".equalsIgnoreCase(check)) {
                cancelAccount();
            } else {
                ToastUtils.showToastTextFallback(this, "请输入“确认注销”以通过验证");
            }

        } else if (v.getId() == R.id.iv_back) {

            finish();
        }
    }

}
