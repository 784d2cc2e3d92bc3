/*
 * Stand-in for UnionPay's UPPayAssistEx (a billing service that can't be had here: a real payment
 * needs UnionPay's payment plugin and a merchant). startPay starts the stand-in plugin
 * (com.unionpay.uppay.PayActivity) for a result, as the real one starts its own, and answers 0
 * (the plugin is there); the plugin never pays. installUPPayPlugin has no plugin to offer and only
 * logs.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {

    public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        Log.i("UnionPayStandIn", "startPay tn " + tn + " mode " + mode);
        activity.startActivityForResult(new Intent(activity, PayActivity.class).putExtra("tn", tn), 10);
        return 0;
    }

    public static void installUPPayPlugin(Context context) {
        Log.i("UnionPayStandIn", "installUPPayPlugin: no plugin to install");
    }
}
