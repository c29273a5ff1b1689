/*
 * Typed SoapAction with no request parameters of its own; parseJson builds a new
 * AddressListResult, has parseData read the JSON string, and returns that object.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.result.AddressListResult;

//获取地址列表
public class AddressListAction extends SoapAction<AddressListResult>{

	public AddressListAction(ACTION_TYPE actionType, String url) {
		super(actionType, url);
		
	}

	@Override
	protected AddressListResult parseJson(String json) throws Exception {
		// Each call creates its own result object, so an earlier parse is never handed back.
		AddressListResult result=new AddressListResult();
		result.parseData(json);
		return result;
	}

}
