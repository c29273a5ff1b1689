/*
 * Order status update: the setters add orderid, userid and orderstatus JSON parameters, and
 * parseJson fills an UpdateOrderStatusResult from the reply through parseData.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.UpdateOrderStatusResult;

public class UpdateOrderStatusAction extends SoapAction<UpdateOrderStatusResult> {

	public UpdateOrderStatusAction(ACTION_TYPE aCTION_TYPE,String api) {
		super(aCTION_TYPE,api);
	}

	@Override
	protected UpdateOrderStatusResult parseJson(String response) throws Exception {
		UpdateOrderStatusResult result = new UpdateOrderStatusResult();
		result.parseData(response);
		return result;
	}
	
	public void setOrderId(String orderId){
		addJsonParam("orderid", orderId);
	}
	public void setUserId(String userId){
		addJsonParam("userid", userId);
	}
	/**
	 * The status is sent as an int under "orderstatus".
	 */
	public void setOrderStatus(int orderStatus){
		addJsonParam("orderstatus", orderStatus);
	}
}
