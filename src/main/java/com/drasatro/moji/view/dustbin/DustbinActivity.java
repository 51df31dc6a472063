/*
 * Shows the recycle bin of deleted diaries. When the views are set up, it swaps in a
 * DustbinFragment and builds a DustbinPresenterImpl around it, and the toolbar clicks then go to
 * that presenter. "Restore all" and "delete all" each open a BaseDialog: the listener set as
 * negative runs the bulk operation, and the positive one, labelled cancel, does nothing. On every
 * resume it asks the presenter whether the user's VIP status is active. If it is, the VIP banner
 * is hidden and the title centred.
 */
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

public class DustbinActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.tv_title)
    TextView mTextTitle;
    @BindView(R.id.frame_vip)
    FrameLayout mFrameVip;

    private DustbinPresenterImpl presenter;
    private DustbinFragment fragment;

    /**
     * Starts the screen from any context. No extras are put on the intent, so the screen always
     * opens the current user's whole bin.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, DustbinActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dustbin;
    }

    @Override
    protected void initViews() {
        // Any fragments already attached are removed first, so the frame holds exactly the
        // DustbinFragment that the presenter below is wired to.
        removeAllFragments();
        fragment = DustbinFragment.newInstance();
        switchFragment(R.id.frame_content, fragment);
        // The presenter's constructor calls attachPresenter on the fragment, so it must be built
        // after the fragment exists. Until this line runs the field stays null, which is why
        // onResume checks for null.
        presenter = new DustbinPresenterImpl(fragment);
    }

    @Override
    @OnClick({R.id.ll_back, R.id.tv_restore_all, R.id.tv_delete_all, R.id.ll_vip})
    public void onClick(View v) {
        // All four ids come through the @OnClick binding, and the generated binding wraps each one
        // in a debouncing listener.
        switch (v.getId()) {
            case R.id.ll_back:
                EventLogger.logEvent(this, "setting_bin_return");
                finish();
                break;
            case R.id.tv_restore_all:
                // The recover action sits on the negative listener, with recover text and the
                // accent colour. The positive button carries the cancel text and calls the empty
                // onRestoreCancel.
                new BaseDialog.Builder(this)
                        .setTitle(R.string.recover_all_title)
                        .setMessageRes(R.string.recover_all_tip)
                        .setNegativeListener((View view) -> {
                            EventLogger.logEvent(this, "setting_bin_resume");
                            presenter.restoreAll();
                        }).setPositiveListener((View view) -> onRestoreCancel(view))
                        .setNegativeText(R.string.recover)
                        .setPositiveText(R.string.cancel)
                        .setTextColor(AppResources.getColor2(R.color.accent_color))
                        .create().show();
                break;
            case R.id.tv_delete_all:
                // Same dialog shape for deletion, tinted badge red. deleteAll only schedules
                // background work, so the analytics event is logged before any row is deleted.
                new BaseDialog.Builder(this)
                        .setTitle(R.string.delete_all_title)
                        .setMessageRes(R.string.delete_all_tip)
                        .setNegativeListener((View view) -> {
                            presenter.deleteAll();
                            EventLogger.logEvent(this, "setting_bin_delete");
                        }).setPositiveListener((View view) -> onDeleteCancel(view))
                        .setNegativeText(R.string.delete)
                        .setTextColor(AppResources.getColor2(R.color.badge_red))
                        .setPositiveText(R.string.cancel)
                        .create().show();
                break;
            case R.id.ll_vip:
                VIPActivity.launch(this, false, 16);
                break;
        }
    }

    /**
     * Empty handler: pressing cancel starts no work of its own.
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
        // Only the VIP case changes the layout. When the check is false, the title and banner stay
        // as the layout defines them.
        if (presenter != null && presenter.isVip()) {
            mTextTitle.setGravity(Gravity.CENTER);
            mFrameVip.setVisibility(View.GONE);
        }
    }
}
