/*
 * Stand-in for the Alipay mobile payment SDK's PayTask (com.alipay.sdk.app.PayTask), which cannot be
 * had. No payment service is reached and nothing is paid: pay answers the way the SDK reports a
 * payment that did not go through (resultStatus 4000), so the order stays unpaid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Takes the signed order string and answers "resultStatus={..};memo={..};result={..}" as the SDK
	 * does (9000 paid, 8000 being processed, 4000 failed, 6001 cancelled, 6002 network error).
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (activity == null || orderInfo == null || !orderInfo.contains("&sign=")) {
			return "resultStatus={4001};memo={参数错误};result={}";
		}
		return "resultStatus={4000};memo={支付服务不可用，未付款};result={}";
	}
}
