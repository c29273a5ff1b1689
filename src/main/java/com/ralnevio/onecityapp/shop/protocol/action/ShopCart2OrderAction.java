/*
 * Request action that turns the raw response text into a ShopCart2OrderResult by handing it to
 * parseData and returning that object.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.ShopCart2OrderResult;

public class ShopCart2OrderAction extends SoapAction<ShopCart2OrderResult> {
 public ShopCart2OrderAction(ACTION_TYPE aCTION_TYPE,String requestUrl) {
		super(aCTION_TYPE,requestUrl);
	}


	@Override
	protected ShopCart2OrderResult parseJson(String response) throws Exception {
		ShopCart2OrderResult result = new ShopCart2OrderResult();
		result.parseData(response);
		return result;
	}


	
}
