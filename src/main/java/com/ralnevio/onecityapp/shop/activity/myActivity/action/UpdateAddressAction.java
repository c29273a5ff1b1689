/*
 * Typed SoapAction that adds no request parameters itself; parseJson creates an
 * UpdateAddressResult, lets parseData read the reply string, and returns it.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.result.UpdateAddressResult;

//更改地址接口
public class UpdateAddressAction extends SoapAction<UpdateAddressResult>{

	public UpdateAddressAction(ACTION_TYPE actionType, String url) {
		super(actionType, url);
		
	}

	@Override
	protected UpdateAddressResult parseJson(String json) throws Exception {
		// Exceptions from parseData are not caught here.
		UpdateAddressResult result=new UpdateAddressResult();
		result.parseData(json);
		return result;
	}

}
