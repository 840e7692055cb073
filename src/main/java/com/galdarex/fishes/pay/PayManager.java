/*
 * Reports app milestones and payments to GravityTracker, using the instance from getInstance(true)
 * and, for the retain event, its GravityEngineSDK. recordOrder stores an order's fee, number and
 * product in CacheStore when the order is made. onPaySuccess later reads the number and product
 * back, so it must follow the recordOrder of the same order. Otherwise it reports the previous
 * order, or empty strings when none was stored. syncDate reads and replaces the last-retained day
 * in UserSettings before it sends its event.
 */
package com.galdarex.fishes.pay;

import app.prefs.CacheStore;

import android.content.Context;

import com.galdarex.fishes.LiliIlll.GravityTracker;
import com.galdarex.fishes.util.UserSettings;

import cn.gravity.android.GravityEngineSDK;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Reports the app's conversions to the install-attribution service (Gravity Engine, through
 * GravityTracker): the first activation, the first login of a new account, the return on a later
 * day, and each paid order. An order is remembered when the server makes it, so the payment
 * reported later carries its order number and product.
 */
public class PayManager {

    /**
     * volatile makes the instance written inside the synchronized block visible to threads that
     * read it in the unlocked first check.
     */
    private static volatile PayManager instance;

    private PayManager() {
    }

    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the order the server has just made: its fee, its number and what is bought.
     */
    public void recordOrder(Context context, String fee, String outTradeNo, String productName) {
        CacheStore.put(context, "pay_order_fee", fee);
        CacheStore.put(context, "pay_order_no", outTradeNo);
        CacheStore.put(context, "pay_order_product", productName);
    }

    /**
     * Reports a paid order. The price is in yuan and is sent in fen, with the number and product
     * of the order recorded last.
     */
    public void onPaySuccess(Context context, String price) {
        // Converts yuan to fen: "19.9" parses to about 19.9f, times 100 is about 1990.0, and
        // rounding gives 1990 despite the float error. A price that is not a number throws
        // NumberFormatException.
        int amount = Math.round(Float.parseFloat(price) * 100);
        String orderNo = CacheStore.get(context, "pay_order_no", "");
        String product = CacheStore.get(context, "pay_order_product", "");
        GravityTracker.getInstance(true).trackPay(amount, orderNo, "CNY", product, context.getPackageName());
    }

    /**
     * Called after the first login of a new account: reports the registration.
     */
    public void checkUpgrade(Context context) {
        GravityTracker.getInstance(true).trackRegister();
    }

    /**
     * Called once, on the first start with storage: reports the activation of this install.
     */
    public void notifyActive(Context context) {
        GravityTracker.getInstance(true).initialize(Locale.getDefault().getCountry());
    }

    /**
     * Called on the first start of a later day: reports that the user came back since the day
     * kept in isRetainToday, and keeps the new day.
     */
    public void syncDate(Context context, String date) {
        String lastDate = UserSettings.getInstance().getIsRetainToday();
        // The new day is stored before the SDK check, so it is kept even when no event is sent.
        UserSettings.getInstance().setIsRetainToday(date);
        GravityEngineSDK sdk = GravityTracker.getInstance(true).getSdk();
        if (sdk == null) {
            return;
        }
        try {
            JSONObject properties = new JSONObject();
            properties.put("last_date", lastDate);
            properties.put("date", date);
            sdk.track("retain", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
