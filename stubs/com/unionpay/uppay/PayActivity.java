/*
 * Stand-in for UnionPay's payment plugin screen (billing, can't be had here). It plays a plugin
 * whose payment the player never completes: it pays nothing and answers the app that started it
 * with the extra "pay_result" = "cancel", the way the plugin reports its result.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("UnionPayStandIn", "pay tn " + getIntent().getStringExtra("tn") + ": not paid");
        setResult(RESULT_OK, new Intent().putExtra("pay_result", "cancel"));
        finish();
    }
}
