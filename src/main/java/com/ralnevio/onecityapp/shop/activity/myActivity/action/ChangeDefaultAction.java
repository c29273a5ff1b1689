/*
 * Typed SoapAction that adds no request parameters itself; parseJson turns the reply string into a
 * fresh ChangeDefaultResult by calling its parseData and returning it.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.result.ChangeDefaultResult;

//修改默认地址接口
public class ChangeDefaultAction extends SoapAction<ChangeDefaultResult>{

	public ChangeDefaultAction(ACTION_TYPE actionType, String url) {
		super(actionType, url);
		
	}

	@Override
	protected ChangeDefaultResult parseJson(String json) throws Exception {
		// A parsing failure inside parseData is not caught here and propagates to the caller.
		ChangeDefaultResult result=new ChangeDefaultResult();
		result.parseData(json);
		return result;
	}

}
