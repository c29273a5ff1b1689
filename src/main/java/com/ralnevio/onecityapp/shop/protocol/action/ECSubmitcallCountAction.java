/*
 * Sends a shop id as a string under "shopid" and a user id as an int under "userid". The reply is
 * parsed into an ECSubmitcallCountResult.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.ECSubmitcallCountResult;

public class ECSubmitcallCountAction extends SoapAction<ECSubmitcallCountResult> {

	public ECSubmitcallCountAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected ECSubmitcallCountResult parseJson(String response) throws Exception {
		ECSubmitcallCountResult result=new ECSubmitcallCountResult();
		result.parseData(response);
		return result;
	}
	
	public void setShopId(String id){
		addJsonParam("shopid", id);
	}
	
	public void setUserId(int id){
		addJsonParam("userid", id);
	}

}
