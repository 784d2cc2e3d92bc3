/*
 * Stand-in for the Alipay SDK's PayTask (a billing service that can't be had here: a real
 * payment needs the Alipay app and a merchant). No payment is ever made: payV2 answers at once
 * with resultStatus "6001", the code for a payment the user did not complete, so the caller takes
 * its not-paid path. Like the SDK call, it is meant to be called off the UI thread.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Log.i("AlipayStandIn", "payV2 from " + activity.getClass().getName() + ", not paid: " + orderInfo);
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "not paid (Alipay stand-in)");
        return result;
    }
}
