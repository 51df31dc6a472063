package app.pay;

import android.app.Activity;
import android.net.Uri;

import com.drasatro.moji.model.Order;
import com.drasatro.moji.model.PayInfo;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.util.ToastUtils;

/**
 * Stand-in for the payment SDK (no payment service can be reached here). pay() hands the order to
 * the payment service, where nobody pays: the order stays unpaid and nothing is reported. Only a
 * test's own call to payLastOrder() pays it: the service's notice goes to the notify_url in the
 * order string, then success is reported as the SDK does, by posting the Order event.
 */
public class PayHelper {
    private static PayHelper last;
    private final Activity activity;
    private final PayInfo payInfo;
    private String order;

    public PayHelper(Activity activity, PayInfo payInfo) {
        this.activity = activity;
        this.payInfo = payInfo;
    }

    /**
     * @param order the order string from the server: out_trade_no, total_amount, notify_url
     */
    public void pay(String order) {
        this.order = order;
        last = this;
        ToastUtils.showToastTextFallback(activity, "支付未完成");
    }

    /** For tests: pays the order last handed to pay(). */
    public static void payLastOrder() throws IOException {
        Uri order = Uri.parse("?" + last.order);
        HttpURLConnection notice = (HttpURLConnection) new URL(order.getQueryParameter("notify_url")
                + "?out_trade_no=" + order.getQueryParameter("out_trade_no")).openConnection();
        notice.setRequestMethod("POST");
        String reply = new String(notice.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!reply.contains("\"Status\":1")) {
            throw new IOException(reply);
        }
        int type = last.payInfo.getPayType();
        EventBus.getDefault().post(new Order((type > 10 ? type / 10 : type) - 1));
    }
}
