/*
 * About screen. The base activity takes the layout id and calls the setup hooks; the version label
 * gets fixed text. One click handler, bound to five buttons through annotations, branches on the
 * view id: it opens a web page, opens an external link, calls openMarket, or closes the screen.
 */
package com.drasatro.moji.view.about;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.drasatro.moji.R;
import com.drasatro.moji.base.activity.BaseActivity;
import com.drasatro.moji.view.WebActivity;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.text_version_name)
    TextView mTextVersionName;

    // region :::: UI ::::
    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initViews() {
        // The label text is a literal, so it changes only when this line is edited.
        mTextVersionName.setText("3.0.3");
    }

    @Override
    protected void initData() { }

    // region :::: Handlers ::::

    @Override
    @OnClick({
            R.id.btn_back
            , R.id.btn_icp
            , R.id.btn_policy
            , R.id.btn_close
            , R.id.btn_terms
    })
    public void onClick(View view) {
        // An id with no branch in this chain is ignored, so any id added to the annotation also
        // needs a branch here.
        int id = view.getId();
        if (id == R.id.btn_back) {
            openMarket();
        }
        else if (id == R.id.btn_policy) {
            WebActivity.start(this, "http://www.diary-app.example/policy_moji.html", "隐私政策");
        }
        else if (id == R.id.btn_terms) {
            WebActivity.start(this, "http://www.diary-app.example/terms_moji.html", "用户条款");
        }
        else if (id == R.id.btn_icp) {
            openUrl("https://beian.miit.gov.cn");
        }
        else if (id == R.id.btn_close) {
            finish();
        }
    }
    // endregion
}
