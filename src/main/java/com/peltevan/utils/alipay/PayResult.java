package com.peltevan.utils.alipay;

import java.util.Map;

/**
 * The result the Alipay SDK gives for a payment. resultStatus "9000" is paid, "8000" is being
 * confirmed, anything else (e.g. "6001" cancelled, "4000" failed) is not paid.
 */
public class PayResult {

	private String resultStatus;

	public PayResult(Map<String, String> rawResult) {
		resultStatus = rawResult == null ? null : rawResult.get("resultStatus");
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
