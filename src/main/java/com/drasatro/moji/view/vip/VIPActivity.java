/*
 * Screen for buying a VIP plan. It builds a VipPresenter from the launch extras and asks it to
 * load prices. The presenter then calls back into the IVipView methods here to show either plain
 * prices or limited prices with a live countdown. A plan tap becomes presenter.createOrder with an
 * order code, and a created order is handed to PayHelper. A completed payment arrives as an Order
 * event on EventBus, registered in initViews and unregistered in onDestroy; the handler grants VIP
 * to the presenter's user and shows a confirmation dialog.
 */
package com.drasatro.moji.view.vip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.drasatro.moji.R;
import com.drasatro.moji.base.activity.BaseActivity;
import com.drasatro.moji.base.dialog.BaseDialog;
import com.drasatro.moji.model.Amount;
import com.drasatro.moji.model.Order;
import com.drasatro.moji.model.PayInfo;
import com.drasatro.moji.model.User;
import com.drasatro.moji.view.WebActivity;
import com.drasatro.moji.widget.RichTextView;

import mvp.base.BasePresenter2;
import app.contract.IVipView;

import app.pay.PayHelper;

import app.support.VipUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.util.AppPrefs;
import app.util.AppResources;
import app.util.ToastUtils;

public class VIPActivity extends BaseActivity implements View.OnClickListener, IVipView {

    @BindView(R.id.text_new_user_tip)
    TextView mTextNewUserTip;
    @BindView(R.id.text_second)
    TextView mTextSecond;
    @BindView(R.id.linear_tip)
    LinearLayout mLinearTip;
    @BindView(R.id.text_tip)
    TextView mTextTip;
    @BindView(R.id.btn_first)
    TextView mBtnFirst;
    @BindView(R.id.btn_second)
    TextView mBtnSecond;
    @BindView(R.id.btn_thirdly)
    TextView mBtnThirdly;
    @BindView(R.id.linear_prise)
    LinearLayout mLinearPrise;
    @BindView(R.id.rich_text)
    RichTextView mRichText;


    /**
     * Created in initData, not through setPresenter. The view callbacks and onClick read it, so it
     * must exist before any of them run.
     */
    private VipPresenter presenter;

    /**
     * reduce asks for limited prices even without a running countdown; from is sent with every
     * order as payFrom.
     */
    public static void launch(Context context, boolean reduce, int from) {
        Intent intent = new Intent(context, VIPActivity.class);
        intent.putExtra("isReduce", reduce);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip;
    }

    @Override
    protected void initViews() {
        EventBus.getDefault().register(this);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void showCountdown(String msg) {
        // Presenter callbacks can arrive after the activity is gone, so each view callback here
        // returns early once it is destroyed.
        if (isDestroyed()) {
            return;
        }
        mTextSecond.setText("还剩 " + msg);
    }

    @Override
    public void setPresenter(BasePresenter2 presenter) {

    }

    @Override
    protected void onUserRefreshed(User user) {
        super.onUserRefreshed(user);

        if (isDestroyed()) {
            return;
        }
        // Keeps the presenter's user current: orders are signed with its guid, and the VIP-type
        // check in onClick reads it.
        presenter.user = user;
    }

    @Override
    public void onOrderCreated(String data,PayInfo payInfo) {
        if (isDestroyed()) {
            return;
        }

        // data is the raw result string returned by the order request; the loading indicator is
        // dismissed after pay has been started.
        PayHelper payHelper = new PayHelper(this,payInfo);
        payHelper.pay(data);
        dismissLoading();
    }

    @Override
    public void showReducedPrice(Amount amount) {
        if (isDestroyed()) {
            return;
        }

        // A positive seconds value means a countdown is running, so the countdown row stays
        // visible. Otherwise the seconds text is hidden and the one-time offer notice is shown
        // instead.
        if (amount.getSeconds() > 0) {
            mLinearTip.setVisibility(View.VISIBLE);
            mTextNewUserTip.setVisibility(View.VISIBLE);
            mTextNewUserTip.setText("新用户限时优惠");
        } else {
            mTextSecond.setVisibility(View.GONE);
            mLinearTip.setVisibility(View.VISIBLE);
            mTextNewUserTip.setVisibility(View.VISIBLE);
            mTextNewUserTip.setText("仅此一次，退出将恢复原价");
        }
        mTextTip.setText(amount.getTip());

        mLinearPrise.setVisibility(View.VISIBLE);

        // Types 1, 2 and 3 pick the half-year, one-year and permanent labels in the presenter.
        // Each button shows the struck original price beside the limited one.
        mBtnFirst.setText(presenter.buildStrikePriceText(amount.getHalfYearPrePrice(), 1));
        mBtnSecond.setText(presenter.buildStrikePriceText(amount.getYearPrePrice(), 2));
        mBtnThirdly.setText(presenter.buildStrikePriceText(amount.getForeverPrePrice(), 3));
    }

    @Override
    public void showPrice(Amount amount) {
        if (isDestroyed()) {
            return;
        }

        mLinearPrise.setVisibility(View.VISIBLE);
        mTextTip.setVisibility(View.VISIBLE);
        mTextTip.setText(amount.getTip());
        // Hides the limited-offer rows. This also runs when the countdown ends, switching the
        // screen from limited to plain prices.
        mTextNewUserTip.setVisibility(View.GONE);
        mLinearTip.setVisibility(View.GONE);

        mBtnFirst.setText(presenter.buildPriceText(amount.getHalfYearPrice(), 1));
        mBtnSecond.setText(presenter.buildPriceText(amount.getYearPrice(), 2));
        mBtnThirdly.setText(presenter.buildPriceText(amount.getForeverPrice(), 3));
    }

    @Override
    public void onOrderError(int id) {
        if (isDestroyed()) {
            return;
        }

        ToastUtils.showToastResFallback(this, id);
    }

    @Override
    public void onAmountError(int id) {

    }

    @Override
    protected void initData() {
        // Missing extras default to plain prices and a from value of 1.
        presenter = new VipPresenter(this, getIntent().getBooleanExtra("isReduce", false),getIntent().getIntExtra("from",1));
        presenter.start();
        presenter.loadAmount();
        // The span click arguments are ignored; any link tap opens the membership agreement in
        // WebActivity.
        mRichText.setClickSpanListener(this::openAgreement);
    }

    private void openAgreement(int i, String str) {
        WebActivity.start(this, "http://www.app-site.example/VipAgreement.html", "墨记会员服务协议");
    }

    @OnClick({R.id.btn_first, R.id.iv_Close, R.id.btn_second, R.id.btn_thirdly})
    public void onClick(View v) {
        View.OnClickListener listener = null;
        if (v.getId() == R.id.iv_Close) {
            finish();
            return;
        }
        // Until prices have loaded, a plan tap only retries the load and creates no order.
        if (!presenter.amountLoaded) {
            presenter.loadAmount();
            return;
        }

        // Users with a permanent VIP (type 3) must confirm before buying another plan
        boolean needConfirm = false;
        switch (v.getId()) {
            case R.id.btn_first:
                // Each plan's order code is the plain code times ten plus one when limited prices
                // apply: half-year 2 or 21, year 3 or 31, permanent 4 or 41. listener repeats the
                // same order for the confirm dialog.
                listener = this::onHalfYearClick;
                if (presenter.user.getVipType() == 3) {
                    needConfirm = true;
                } else {
                    presenter.createOrder(presenter.isReduce() ? 21 : 2);
                }
                break;
            case R.id.btn_second:
                listener = this::onYearClick;
                if (presenter.user.getVipType() == 3) {
                    needConfirm = true;
                } else {
                    presenter.createOrder(presenter.isReduce() ? 31 : 3);
                }
                break;
            case R.id.btn_thirdly:
                listener = this::onForeverClick;
                if (presenter.user.getVipType() == 3) {
                    needConfirm = true;
                } else {
                    presenter.createOrder(presenter.isReduce() ? 41 : 4);
                }
                break;
            default:
                break;
        }
        if (needConfirm) {
            BaseDialog dialog = new BaseDialog.Builder(this)
                    .setTitle(R.string.remind_tip)
                    .setMessageRes(R.string.forever_vip_tip)
                    .setPositiveText(R.string.sure)
                    .setPositiveListener(listener)
                    .setNegativeText(R.string.cancel)
                    .setTextColor(AppResources.getColor2(R.color.accent_color))
                    .create();
            // darkMode is inherited from the base activity, so the dialog matches the current
            // theme.
            dialog.setNightMode(darkMode);
            dialog.show();
        }
    }

    /**
     * These run from the confirm dialog's positive button and duplicate the codes chosen in
     * onClick, so both places must change together.
     */
    private void onHalfYearClick(View v) {
        presenter.createOrder(presenter.isReduce() ? 21 : 2);
    }

    private void onYearClick(View v) {
        presenter.createOrder(presenter.isReduce() ? 31 : 3);
    }

    private void onForeverClick(View v) {
        presenter.createOrder(presenter.isReduce() ? 41 : 4);
    }

    /**
     * A no-op positive action for the success dialog.
     */
    private static void ignoreClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(Order order) {
        if (isDestroyed()) {
            return;
        }

        // Asks the base activity to refresh the user, then clears the per-user AppPrefs flag and
        // applies the order's VIP type to the same user object through VipUtil.
        refreshUserInfo(presenter.user);
        AppPrefs.getInstance().clearFlag(presenter.user.getGuid());
        VipUtil.grantVip(presenter.user, order.getVipType());
        BaseDialog dialog = new BaseDialog.Builder(this)
                .setTitle(R.string.open_vip_tip)
                .setMessageRes(R.string.open_vip_message)
                .setPositiveListener(VIPActivity::ignoreClick)
                .setPositiveText(R.string.sure)
                .setTextColor(AppResources.getColor2(R.color.accent_color))
                .setNegativeText(R.string.cancel)
                .create();
        dialog.show();
    }
}
