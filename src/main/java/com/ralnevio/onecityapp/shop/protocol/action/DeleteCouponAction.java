/*
 * Sends a user id ("userid") and a coupon id ("couponid") with the caller-given type and method,
 * and parses the reply into the bbs package's CommonResult.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.bbs.protocol.result.CommonResult;
import com.ralnevio.onecityapp.core.protocol.SoapAction;

public class DeleteCouponAction extends SoapAction<CommonResult> {

	public DeleteCouponAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected CommonResult parseJson(String response) throws Exception {
		CommonResult result = new CommonResult();
		result.parseData(response);
		return result;
	}

	public void setUserId(String userId) {
		addJsonParam("userid", userId);
	}

	public void setCouponId(int couponId) {
		addJsonParam("couponid", couponId);
	}

}
