/*
 * Loads VIP prices and creates orders for the VIP screen, talking to it only through IVipView.
 * loadAmount sends encrypted, signed common parameters, decrypts the reply into an Amount, and
 * tells the view to show plain or limited prices. When the Amount has seconds left, the presenter
 * posts itself as a Runnable every second to count down, and switches the view to plain prices
 * when the count reaches zero. createOrder sends the chosen order code and returns the server's
 * result together with a PayInfo. The reduce flag, set at launch and then by the countdown,
 * decides which order codes the view asks for.
 */
package com.drasatro.moji.view.vip;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;

import com.drasatro.moji.R;
import com.drasatro.moji.app.MoJiApplication;
import com.drasatro.moji.model.Amount;
import com.drasatro.moji.model.PayInfo;
import com.drasatro.moji.model.ResultBean;
import com.drasatro.moji.model.User;
import com.google.gson.JsonObject;

import mvp.base.BasePresenter2;
import app.contract.IVipView;

import app.support.ApiClient;
import app.support.JsonUtils;
import app.support.RequestSigner;
import app.support.UserCache;

import app.util.CryptoUtils;
import app.util.DeviceUtils;

import java.text.DecimalFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class VipPresenter implements BasePresenter2, Runnable {

    private final IVipView view;
    /**
     * Sent as payFrom with every order.
     */
    private int from;
    /**
     * Null until loadAmount succeeds; the countdown and the price builders read it, so they must
     * not run before that.
     */
    Amount amount;
    /**
     * Starts from the launch extra. The countdown then sets it true while seconds remain and false
     * once they run out.
     */
    private boolean reduce;
    /**
     * Taken from UserCache at construction and replaced by the activity when the user refreshes;
     * its guid signs both requests.
     */
    User user;
    /**
     * Only ever set to true, once an Amount has been parsed; the activity retries loadAmount while
     * it is false.
     */
    boolean amountLoaded;

    VipPresenter(IVipView view, boolean reduce, int from) {
        this.view = view;
        this.user = UserCache.getUser();
        this.reduce = reduce;
        this.from = from;
        view.setPresenter(this);
    }

    /**
     * Formats the remaining seconds as hh:mm:ss. For 3725 it computes 3725 / 3600 = 1 hour, 125 /
     * 60 = 2 minutes and 5 seconds, giving 01:02:05; 125 gives 00:02:05 and 9 gives 00:00:09. Zero
     * or below shows nothing.
     */
    private void updateCountdown() {
        int seconds = amount.getSeconds();
        if (seconds <= 0) {
            return;
        }
        if (seconds >= 60 * 60) {
            int hour = seconds / (60 * 60);
            int minutes = seconds % (60 * 60) / 60;
            int second = seconds % (60 * 60) % 60;
            view.showCountdown(String.format("%s:%s:%s", twoDigits(hour), twoDigits(minutes), twoDigits(second)));
        } else if (seconds >= 60) {
            int minutes = seconds / 60;
            int second = seconds % 60;
            view.showCountdown(String.format("00:%s:%s", twoDigits(minutes), twoDigits(second)));
        } else {
            view.showCountdown(String.format("00:00:%s", twoDigits(seconds)));
        }
    }

    /**
     * Decides whether the countdown continues. At zero or below it drops the limited prices, shows
     * the plain ones and cancels pending callbacks. Otherwise it updates the text and posts this
     * presenter to run again after 1000 ms.
     */
    private void tickCountdown() {
        if (amount.getSeconds() <= 0) {
            reduce = false;
            view.showPrice(amount);
            DeviceUtils.cancelPendingCallbacks();
        } else {
            reduce = true;
            updateCountdown();
            DeviceUtils.postDelayed(this, 1000);
        }
    }

    /**
     * Per-month hint from a price string: type 1 divides by 6, type 2 by 12, and type 3 returns a
     * fixed text. The pattern "##0.0" keeps one decimal, so 68 for a year gives 5.666..., shown as
     * 5.7. A string that does not parse gives an empty hint.
     */
    private String formatPerMonth(String priceStr, int type) {
        if (type == 3) {
            return "最实惠~";
        }
        try {
            float price = Float.parseFloat(priceStr);
            float m = 0;
            if (type == 1) {
                m = 6f;
            } else if (type == 2) {
                m = 12f;
            }
            float per = price / m;
            DecimalFormat format = new DecimalFormat("##0.0");
            return String.format("仅 ¥%s/月", format.format(per));
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * Builds the limited-price label: the original price for the same type struck through, then
     * the limited price and duration, then a 12dp per-month line worked out from the limited
     * price. For an original of 128 and a limited price of 68 with type 2, the strike covers the
     * four characters ¥128.
     */
    public SpannableStringBuilder buildStrikePriceText(String priceStr, int type) {
        String strikePrice;
        String duration;
        if (type == 1) {
            strikePrice = String.format("¥%s", amount.getHalfYearPrice());
        } else if (type == 2) {
            strikePrice = String.format("¥%s", amount.getYearPrice());
        } else {
            strikePrice = String.format("¥%s", amount.getForeverPrice());
        }
        if (type == 1) {
            duration = "半年";
        } else if (type == 2) {
            duration = "一年";
        } else {
            duration = "永久";
        }
        String text = String.format("%s %s/%s", strikePrice, priceStr, duration);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new StrikethroughSpan(), 0, strikePrice.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        int start = builder.length();
        text = String.format("\n%s", formatPerMonth(priceStr, type));
        builder.append(text);
        // AbsoluteSizeSpan takes pixels here, so the 12dp size is converted first. start marks the
        // line break, so only the second line is smaller.
        builder.setSpan(new AbsoluteSizeSpan(DeviceUtils.dp2px(MoJiApplication.getInstance(), 12)), start, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    public void loadAmount() {
        JsonObject params = ApiClient.buildCommonParams();
        String str = params.toString();
        String encrypted = CryptoUtils.encrypt(str);
        String sign = RequestSigner.signWithString(user.getGuid(), user.getGuid());
        // The result inside the response is itself encrypted and must be decrypted before it is
        // parsed as an Amount.
        ApiClient.requestAmount(encrypted, sign, new Callback<ResultBean<String>>() {
            @Override
            public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
                ResultBean<String> body = response.body();
                if (body != null && body.isSuccess()) {
                    String result = CryptoUtils.decrypt(body.getResult());
                    amount = JsonUtils.fromJsonClass(result, Amount.class);
                    if (amount != null) {
                        amountLoaded = true;
                        // A running countdown or a launch with reduce set shows limited prices.
                        // Only a positive countdown starts ticking, so with reduce alone the flag
                        // stays as launched.
                        if (amount.getSeconds() > 0 || reduce) {
                            view.showReducedPrice(amount);
                            if (amount.getSeconds() > 0) {
                                tickCountdown();
                            }
                        } else {
                            view.showPrice(amount);
                        }
                    } else {
                        view.onAmountError(R.string.get_amount_failure);
                    }
                } else {
                    view.onAmountError(R.string.get_amount_failure);
                }
            }

            @Override
            public void onFailure(Call<ResultBean<String>> call, Throwable throwable) {
                // A network failure reports R.string.vip rather than the message used for a bad
                // response.
                view.onAmountError(R.string.vip);
            }
        });
    }

    /**
     * Runs once a second through DeviceUtils.postDelayed: it takes one second off the Amount,
     * redraws, and lets tickCountdown decide whether to post again.
     */
    @Override
    public void run() {
        amount.setSeconds(amount.getSeconds() - 1);
        updateCountdown();
        tickCountdown();
    }

    /**
     * type is one of the order codes chosen by the activity. It goes into the request as
     * orderType, into the signature with the user's guid, and back to the view as the PayInfo pay
     * type.
     */
    public void createOrder(int type) {
        JsonObject jsonObject = ApiClient.buildCommonParams();
        jsonObject.addProperty("phoneModel",DeviceUtils.getManufacturerName());
        jsonObject.addProperty("orderType", type);
        jsonObject.addProperty("payFrom", from);
        String str = jsonObject.toString();
        String encrypted = CryptoUtils.encrypt(str);
        String sign = RequestSigner.signWithInt(user.getGuid(), type);
        ApiClient.requestPayOrder(encrypted, sign, new Callback<ResultBean<String>>() {
            @Override
            public void onResponse(Call<ResultBean<String>> call, Response<ResultBean<String>> response) {
                ResultBean<String> body = response.body();
                // A null body, an unsuccessful body and a network failure all report the same
                // get_order_failure message.
                if (body != null) {
                    if (body.isSuccess()) {
                        PayInfo payInfo = new PayInfo();
                        payInfo.setPayType(type);
                        view.onOrderCreated(body.getResult(),payInfo);
                    } else {
                        view.onOrderError(R.string.get_order_failure);
                    }
                } else {
                    view.onOrderError(R.string.get_order_failure);
                }
            }

            @Override
            public void onFailure(Call<ResultBean<String>> call, Throwable throwable) {
                view.onOrderError(R.string.get_order_failure);
            }
        });
    }

    /**
     * Plain-price label: the price and duration on one line, with the per-month hint at 12dp below
     * it. A price of 68 with type 2 gives a hint of 5.7 per month.
     */
    public SpannableStringBuilder buildPriceText(String priceStr, int type) {
        String duration;
        if (type == 1) {
            duration = "半年";
        } else if (type == 2) {
            duration = "一年";
        } else {
            duration = "永久";
        }
        String text = String.format("¥ %s/%s", priceStr, duration);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int start = builder.length();
        text = String.format("\n%s", formatPerMonth(priceStr, type));
        builder.append(text);
        builder.setSpan(new AbsoluteSizeSpan(DeviceUtils.dp2px(MoJiApplication.getInstance(), 12)), start, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    /**
     * Pads with one leading zero below 10: 7 becomes 07, while 12 stays 12.
     */
    private static String twoDigits(int number) {
        return number >= 10 ? String.valueOf(number) : String.format("0%s", number);
    }

    @Override
    public void start() {

    }

    /**
     * The activity reads this to choose between plain and limited order codes.
     */
    public boolean isReduce() {
        return reduce;
    }
}
