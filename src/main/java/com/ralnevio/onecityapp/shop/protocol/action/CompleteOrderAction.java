/*
 * Requests pages of completed orders and parses them into CompleteOrderResult. parseJson moves the
 * page counter, and moveToNextPage or moveToFristPage send it as "page".
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.CompleteOrderResult;

public class CompleteOrderAction extends SoapAction<CompleteOrderResult> {

	private int page =0;
	public CompleteOrderAction(ACTION_TYPE type, String method) {
		super(type, method);
	}
	
	@Override
	protected CompleteOrderResult parseJson(String response) throws Exception {
		CompleteOrderResult result=new CompleteOrderResult();
		result.parseData(response);
		// Only a non-empty orders list advances the counter, so an empty or missing list leaves
		// moveToNextPage asking for the same page again.
		if(result.orders!=null&&result.orders.size()>0){
			page++;
		}
		return result;
	}
	
	public void moveToNextPage() {

		addJsonParam("page",page);

	}

	public void moveToFristPage() {
		page = 0;
		addJsonParam("page",page);

	}

}
