// Stand-in for the Alipay SDK's PayTask: takes the order string the caller built and answers the way
// AliPayPlatform and AliPayNewPlatform read it (status 9000 paid, 6001 cancelled). Paid only when a test
// sets stubs.StandIn.paid; the answer then carries the order passed in.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import stubs.StandIn;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Legacy form: resultStatus={..};memo={..};result={..}. */
    public String pay(String orderInfo, boolean showLoading) {
        Map<String, String> r = payV2(orderInfo, showLoading);
        return "resultStatus={" + r.get("resultStatus") + "};memo={" + r.get("memo") + "};result={"
                + r.get("result") + "}";
    }

    /**
     * Answers at once with no pay screen. The Alipay SDK blocks here until its screen closes, so
     * callers must keep it off the main thread.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> r = new HashMap<String, String>();
        if (activity == null || orderInfo == null || orderInfo.length() == 0) {
            r.put("resultStatus", "4000");
            r.put("memo", "order or activity missing");
            r.put("result", "");
        } else if (StandIn.paid) {
            r.put("resultStatus", "9000");
            r.put("memo", "");
            r.put("result", orderInfo);
        } else {
            r.put("resultStatus", "6001");
            r.put("memo", "user cancelled");
            r.put("result", "");
        }
        return r;
    }
}
