/*
 * Typed SoapAction whose single parameter is userid; parseJson fills a new SignResult through
 * parseData and returns it.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.result.SignResult;

//签到接口
public class SignAction extends SoapAction<SignResult> {

	public SignAction(ACTION_TYPE actionType, String url) {
		super(actionType, url);

	}

	@Override
	protected SignResult parseJson(String json) throws Exception {
		SignResult result=new SignResult();
		result.parseData(json);
		return result;
	}

	/**
	 * The user id is a string, sent under the lowercase key userid.
	 */
	public void setUserId(String userId) {
		addJsonParam("userid", userId);
	}

}
