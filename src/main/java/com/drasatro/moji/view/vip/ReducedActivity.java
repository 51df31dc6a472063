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

    @BindView(2131297083)
    TextView tv_half;
    @BindView(2131297104)
    TextView tv_one;
    @BindView(2131297079)
    TextView tv_forever;

    @Override
    protected int getLayoutId() {
        return 2131492926;
    }

    @Override
    protected void initViews() {
        setSwipeBackEnabled(false);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setTitle("");
    }

    @Override
    protected void initData() {
        Amount amount = (Amount) getIntent().getSerializableExtra("amount");
        tv_half.setText(String.format("原价：%s/半年 限价：%s/半年", amount.getHalfYearPrice(), amount.getHalfYearPrePrice()));
        tv_one.setText(String.format("原价：%s/一年 限价：%s/一年", amount.getYearPrice(), amount.getYearPrePrice()));
        tv_forever.setText(String.format("原价：%s/永久 限价：%s/永久", amount.getForeverPrice(), amount.getForeverPrePrice()));
        AppPrefs.getInstance().clearFlag(UserCache.getUser().getGuid());
    }

    @Override
    protected void applySystemBarColors() {
        super.applySystemBarColors();

        contentView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void applyTheme() {
        overridePendingTransition(0, 0);

        if (AppPrefs.getInstance().shouldUseDarkTheme()) {
            setTheme(2131886371);
        } else {
            setTheme(2131886370);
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
                setResult(RESULT_FIRST_USER);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
    }

}
