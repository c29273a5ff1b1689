package com.ralnevio.onecityapp.shop.activity;

import com.alipay.sdk.app.PayTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** For tests only: the Alipay SDK as it answers a payment that went through. */
@Implements(PayTask.class)
public class ShadowPaidPayTask {

	@Implementation
	protected String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
	}
}
