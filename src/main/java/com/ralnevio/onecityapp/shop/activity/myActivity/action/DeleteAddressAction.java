/*
 * Typed SoapAction that adds no request parameters itself; parseJson creates a
 * DeleteAddressResult, lets its parseData read the reply string, and returns it.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.result.DeleteAddressResult;

//删除地址接口
public class DeleteAddressAction extends SoapAction<DeleteAddressResult>{

	public DeleteAddressAction(ACTION_TYPE actionType, String url) {
		super(actionType, url);
		
	}

	@Override
	protected DeleteAddressResult parseJson(String json) throws Exception {
		// Exceptions from parseData propagate unchanged.
		DeleteAddressResult result=new DeleteAddressResult();
		result.parseData(json);
		return result;
	}

}
