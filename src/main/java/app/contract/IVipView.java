/*
 * Receives prices, the countdown text and order results for the VIP purchase screen.
 */
package app.contract;

import com.drasatro.moji.model.Amount;
import com.drasatro.moji.model.PayInfo;

import mvp.base.BasePresenter2;

/**
 * VIP purchase screen as VipPresenter sees it.
 */
public interface IVipView {

    void setPresenter(BasePresenter2 presenter);

    /**
     * Gets the time as ready text, not a number.
     */
    void showCountdown(String time);

    void showReducedPrice(Amount amount);

    void showPrice(Amount amount);

    void onOrderCreated(String order, PayInfo payInfo);

    void onOrderError(int resId);

    void onAmountError(int resId);
}
