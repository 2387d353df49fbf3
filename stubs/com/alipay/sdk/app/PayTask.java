/* Stand-in for the Alipay payment SDK (com.alipay.sdk.app.PayTask): a billing stand-in that
   never takes money and answers every order UNPAID (resultStatus "6001", with a memo). */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Blocks like the SDK does (call it off the main thread) and answers unpaid. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "支付未完成：这是支付的替身，不收款");
        result.put("result", "");
        return result;
    }
}
