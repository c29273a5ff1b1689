/*
 * Typed SoapAction with userid, order_status and page JSON parameters; parseJson fills a new
 * OrderListsResult through parseData.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.result.OrderListsResult;

//订单列表
public class OrderListsAction extends SoapAction<OrderListsResult>{

	public OrderListsAction(ACTION_TYPE actionType, String url) {
		super(actionType, url);
		
	}

	@Override
	protected OrderListsResult parseJson(String json) throws Exception {
		OrderListsResult result=new OrderListsResult();
		result.parseData(json);
		return result;
	}
	
	public void setUserId(String userId){
		addJsonParam("userid", userId);
	}
	/**
	 * order_status and page are added as ints, while userid is a string.
	 */
	public void setOrderStatus(int status){
		addJsonParam("order_status", status);
	}
	/**
	 * The page number is passed through unchanged; no bounds are checked here.
	 */
	public void setPage(int page){
		addJsonParam("page", page);
	}

}
