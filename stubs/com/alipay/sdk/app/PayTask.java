/*
 * Stand-in for com.alipay.sdk.app.PayTask (Alipay SDK: billing, which can't pay here without the Alipay
 * app and server). payV2 always answers unpaid: resultStatus 4000 ("order payment failed") with a memo.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public static final String RESULT_FAILED = "4000";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", RESULT_FAILED);
        result.put("result", "");
        result.put("memo", "支付宝支付不可用");
        return result;
    }
}
