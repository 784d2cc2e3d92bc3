package com.peltevan.utils.alipay;

/**
 * Called on the UI thread when an Alipay payment has ended, with the result and its status code
 * as a number (-1 when the status is not a number).
 */
public interface PayResultCallBack {
	void onPayResult(PayResult payResult, int resultStatus);
}
