package app.pay;

import android.app.Activity;

import com.drasatro.moji.model.PayInfo;

import app.util.ToastUtils;

/**
 * Billing stand-in: no payment service is available here, so every order stays unpaid and no
 * Order event is posted.
 */
public class PayHelper {
    private final Activity activity;

    public PayHelper(Activity activity, PayInfo payInfo) {
        this.activity = activity;
    }

    /**
     * @param order the order string from the server
     */
    public void pay(String order) {
        ToastUtils.showToastTextFallback(activity, "支付未完成");
    }
}
