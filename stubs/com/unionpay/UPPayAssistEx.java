/*
 * Stand-in for UnionPay's UPPayAssistEx (a billing service that can't be had here: a real payment
 * needs UnionPay's payment plugin and a merchant). startPay answers -1, the code for "payment
 * plugin not installed", so nothing is ever paid; installUPPayPlugin has no plugin to offer and
 * only logs.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class UPPayAssistEx {

    public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        Log.i("UnionPayStandIn", "startPay tn " + tn + " mode " + mode + ": plugin not installed, not paid");
        return -1;
    }

    public static void installUPPayPlugin(Context context) {
        Log.i("UnionPayStandIn", "installUPPayPlugin: no plugin to install");
    }
}
