/*
 * Shows one PersonalInfo record passed in through the launching Intent: name, scene, detail,
 * collection state, target, and an avatar image when one is given. start packs the record as a
 * Serializable extra under the key "info", and initViews reads it back under the same key, so the
 * two keys must stay in sync. Without a record the screen closes right away.
 */
package com.drasatro.moji.view.setting;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.drasatro.moji.R;

import com.drasatro.moji.app.MoJiApplication;
import com.drasatro.moji.base.activity.BaseActivity;

import de.hdodenhof.circleimageview.CircleImageView;

public class PersonalDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView, sceneView, detailView, collectView, targetView;
    private CircleImageView avatarView;
    private PersonalInfo info;

    public static void start(Context context, PersonalInfo info) {
        Intent intent = new Intent(context, PersonalDetailActivity.class);
        intent.putExtra("info", info);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_detail;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        info = (PersonalInfo) getIntent().getSerializableExtra("info");
        // Returning before the findViewById calls leaves every view field null in this case.
        if (info == null) {
            finish();
            return;
        }
        avatarView = findViewById(R.id.iv_avatar);
        titleView = findViewById(R.id.tv_title);
        sceneView = findViewById(R.id.tv_scene);
        detailView = findViewById(R.id.tv_detail);
        collectView = findViewById(R.id.tv_collect);
        targetView = findViewById(R.id.tv_target);
        titleView.setText(info.getName());
        collectView.setText(info.getCollect());
        detailView.setText(info.getDetail());
        sceneView.setText(info.getScene());
        targetView.setText(info.getTarget());

        // A null or empty avatar, as in every record built without one, hides the image entirely
        // instead of showing an empty circle.
        if (TextUtils.isEmpty(info.getAvatar())) {
            avatarView.setVisibility(View.GONE);
        } else {
            avatarView.setVisibility(View.VISIBLE);
            // Loaded by the application-wide helper directly from the stored URL into the circular
            // view.
            MoJiApplication.appHelper.load(info.getAvatar()).into(avatarView);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.text_back) {
            finish();
        }
    }
}
