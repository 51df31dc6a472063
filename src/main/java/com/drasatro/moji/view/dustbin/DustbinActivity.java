package com.drasatro.moji.view.dustbin;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.drasatro.moji.R;

import com.drasatro.moji.base.activity.BaseActivity;
import com.drasatro.moji.base.dialog.BaseDialog;
import com.drasatro.moji.view.vip.VIPActivity;

import app.util.AppResources;
import app.util.EventLogger;

/**
 * Trash screen: lists deleted diaries in a DustbinFragment and offers restore-all, delete-all and
 * a VIP entry.
 */
public class DustbinActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.tv_title)
    TextView mTextTitle;
    @BindView(2131296548)
    FrameLayout mFrameVip;

    private DustbinPresenterImpl presenter;
    private DustbinFragment fragment;

    public static void start(Context context) {
        Intent starter = new Intent(context, DustbinActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return 2131492903;
    }

    @Override
    protected void initViews() {
        // Clears fragments left from a previous instance so a recreated activity does not stack a
        // second list fragment.
        removeAllFragments();
        fragment = DustbinFragment.newInstance();
        switchFragment(2131296538, fragment);
        // The presenter is built after the fragment because its constructor calls setPresenter on
        // that view.
        presenter = new DustbinPresenterImpl(fragment);
    }

    @Override
    @OnClick({R.id.ll_back, 2131297121, 2131297059, 2131296756})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                EventLogger.logEvent(this, "setting_bin_return");
                finish();
                break;
            // Restore-all: the confirming action is wired to the negative button; the positive
            // button only closes the dialog.
            case 2131297121:
                new BaseDialog.Builder(this)
                        .setTitle(2131820910)
                        .setMessageRes(2131820909)
                        .setNegativeListener((View view) -> {
                            EventLogger.logEvent(this, "setting_bin_resume");
                            presenter.restoreAll();
                        }).setPositiveListener((View view) -> onRestoreCancel(view))
                        .setNegativeText(2131820907)
                        .setPositiveText(2131820624)
                        .setTextColor(AppResources.getColor2(2131099678))
                        .create().show();
                break;
            // Delete-all follows the same layout: the negative button runs the deletion and the
            // positive button is a no-op cancel.
            case 2131297059:
                new BaseDialog.Builder(this)
                        .setTitle(2131820662)
                        .setMessageRes(2131820661)
                        .setNegativeListener((View view) -> {
                            presenter.deleteAll();
                            EventLogger.logEvent(this, "setting_bin_delete");
                        }).setPositiveListener((View view) -> onDeleteCancel(view))
                        .setNegativeText(2131820659)
                        .setTextColor(AppResources.getColor2(2131099709))
                        .setPositiveText(2131820624)
                        .create().show();
                break;
            case 2131296756:
                VIPActivity.launch(this, false, 16);
                break;
        }
    }

    /**
     * Empty handlers; these only let the positive button dismiss the dialog.
     */
    private static void onRestoreCancel(View view) {
    }

    private static void onDeleteCancel(View view) {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume so the VIP banner hides after a purchase made on another screen.
        // If there is no presenter the banner stays visible.
        if (presenter != null && presenter.isVip()) {
            mTextTitle.setGravity(Gravity.CENTER);
            mFrameVip.setVisibility(View.GONE);
        }
    }
}
