package com.peltevan.utils.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

/**
 * Pays an order through the Alipay SDK. Making the object starts the payment: the SDK runs on
 * a thread of its own (it blocks until the payment ends) and the result comes back to callBack
 * on the UI thread.
 */
public class AliPay {

	public AliPay(final Activity activity, final String orderInfo, final PayResultCallBack callBack) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				PayTask payTask = new PayTask(activity);
				final PayResult payResult = new PayResult(payTask.payV2(orderInfo, true));
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						callBack.onPayResult(payResult, toStatusCode(payResult.getResultStatus()));
					}
				});
			}
		}).start();
	}

	private static int toStatusCode(String resultStatus) {
		try {
			return Integer.parseInt(resultStatus);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
