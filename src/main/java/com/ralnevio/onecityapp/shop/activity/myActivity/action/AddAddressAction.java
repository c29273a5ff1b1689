/*
 * Typed SoapAction that adds no request parameters of its own; parseJson creates a fresh
 * AddAddressResult, lets its parseData read the reply string, and returns it.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.result.AddAddressResult;

//添加地址接口
public class AddAddressAction extends SoapAction<AddAddressResult> {

	public AddAddressAction(ACTION_TYPE actionType, String url) {
		super(actionType, url);
		
	}

	@Override
	protected AddAddressResult parseJson(String json) throws Exception {
		// Any exception thrown by parseData propagates, since parseJson declares throws Exception.
		AddAddressResult result=new AddAddressResult();
		result.parseData(json);
		return result;
	}

}
