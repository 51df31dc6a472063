/*
 * Routes the cancellation flow to a verification screen based on which contact the cached user
 * has, carrying the reason onward. A phone number takes priority over an email; a user with
 * neither goes straight to `UserOffActivity`'s typed confirmation. Like the first screen, it
 * listens on EventBus and finishes on an `Event` of type 404, so the whole chain closes after a
 * successful cancel.
 */
package com.drasatro.moji.view.off;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import butterknife.OnClick;

import com.drasatro.moji.R;
import com.drasatro.moji.base.activity.BaseActivity;
import com.drasatro.moji.model.Event;
import com.drasatro.moji.model.User;
import com.drasatro.moji.view.off.email.UserOffEmailActivity;
import com.drasatro.moji.view.off.phone.UserOffPhoneActivity;

import app.support.UserCache;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UserOffNextActivity extends BaseActivity implements View.OnClickListener {

    private User user;
    private String reason;

    public static void launch(Context context, String reason) {
        Intent intent = new Intent(context, UserOffNextActivity.class);
        intent.putExtra("reason", reason);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_off_second;
    }

    @Override
    protected void initViews() {
        EventBus.getDefault().register(this);

        // The cached user is read once here and checked on each next click.
        user = UserCache.getUser();
        reason = getIntent().getStringExtra("reason");
    }

    @Override
    protected void initData() {

    }

    @OnClick({R.id.textNext, R.id.iv_back})
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.textNext) {
            // A user with both phone and email gets the phone screen; an empty string counts as
            // absent.
            if (!TextUtils.isEmpty(user.getPhone())) {
                UserOffPhoneActivity.launch(this, reason);
            } else if (!TextUtils.isEmpty(user.getEmail())) {
                UserOffEmailActivity.launch(this, reason);
            } else {
                UserOffActivity.launch(this, reason);
            }
        } else if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in `initViews`.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(Event event) {
        if (isDestroyed()) return;

        // Finishes once `UserOffActivity` reports a successful cancel.
        if (event.getType() == 404) {
            finish();
        }
    }

}
