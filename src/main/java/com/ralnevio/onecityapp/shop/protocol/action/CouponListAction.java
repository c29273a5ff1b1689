/*
 * Requests a page of coupons for a user and parses the reply into a CouponListResult. The user id,
 * coupon type and page number go to addJsonParam as "userid", "ctype" and "page".
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.CouponListResult;

public class CouponListAction extends SoapAction<CouponListResult> {

	public CouponListAction(ACTION_TYPE type, String method) {
		super(type, method);
	}
	
	@Override
	protected CouponListResult parseJson(String response) throws Exception {
		
		CouponListResult result = new CouponListResult();
		result.parseData(response);
		return result;
	}
	
	public void setUserId(String userId){
		addJsonParam("userid", userId);
	}
	
	/**
	 * The value is sent under "ctype", not "type".
	 */
	public void setType(int ctype){
		addJsonParam("ctype", ctype);
	}
	
	public void setPage(int page){
		addJsonParam("page", page);
	}

}
