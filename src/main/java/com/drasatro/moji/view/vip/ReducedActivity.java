/*
 * Shows a full-screen offer screen listing the original and limited prices for the half-year,
 * one-year and permanent plans, read from a serialized Amount passed in the intent under "amount".
 * The caller learns the choice only through the activity result: the left text returns RESULT_OK
 * and the right one returns RESULT_FIRST_USER. Back presses are swallowed, so one of the two must
 * be tapped. Binding the data also clears the per-user flag in AppPrefs for the cached user's
 * guid.
 */
package com.drasatro.moji.view.vip;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.drasatro.moji.R;

import com.drasatro.moji.base.activity.BaseActivity;
import com.drasatro.moji.model.Amount;

import app.support.UserCache;

import app.util.AppPrefs;

public class ReducedActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.tv_left)
    TextView mTextLeft;
    @BindView(R.id.tv_right)
    TextView mTextRight;

    @BindView(R.id.tv_half)
    TextView tv_half;
    @BindView(R.id.tv_one)
    TextView tv_one;
    @BindView(R.id.tv_forever)
    TextView tv_forever;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reduced;
    }

    @Override
    protected void initViews() {
        // Swipe-back is off so the screen cannot be dismissed without one of the two results.
        setSwipeBackEnabled(false);

        // Forces the window to fill the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setTitle("");
    }

    @Override
    protected void initData() {
        Amount amount = (Amount) getIntent().getSerializableExtra("amount");
        tv_half.setText(String.format("原价：%s/半年 限价：%s/半年", amount.getHalfYearPrice(), amount.getHalfYearPrePrice()));
        tv_one.setText(String.format("原价：%s/一年 限价：%s/一年", amount.getYearPrice(), amount.getYearPrePrice()));
        tv_forever.setText(String.format("原价：%s/永久 限价：%s/永久", amount.getForeverPrice(), amount.getForeverPrePrice()));
        // UserCache must hold a user here, since its guid keys the flag being cleared.
        AppPrefs.getInstance().clearFlag(UserCache.getUser().getGuid());
    }

    @Override
    protected void applySystemBarColors() {
        super.applySystemBarColors();

        contentView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void applyTheme() {
        // Zero animation resources make the screen open without a transition.
        overridePendingTransition(0, 0);

        if (AppPrefs.getInstance().shouldUseDarkTheme()) {
            setTheme(R.style.Theme_Reduced_Dark);
        } else {
            setTheme(R.style.Theme_Reduced);
        }
    }

    @OnClick({R.id.tv_left,R.id.tv_right})
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_left:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.tv_right:
                // RESULT_FIRST_USER lets the caller tell this choice apart from RESULT_OK and from
                // RESULT_CANCELED.
                setResult(RESULT_FIRST_USER);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
    }

}
