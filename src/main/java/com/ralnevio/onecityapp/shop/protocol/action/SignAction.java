/*
 * Sign request: setUserId adds the userid JSON parameter, and parseJson fills a SignResult from
 * the reply through parseData.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.SignResult;

public class SignAction extends SoapAction<SignResult> {

	public SignAction(ACTION_TYPE aCTION_TYPE,String api) {
		super(aCTION_TYPE,api);
	}

	@Override
	protected SignResult parseJson(String response) throws Exception {
		SignResult sr = new SignResult();
		sr.parseData(response);
		return sr;
	}
	
	public void setUserId(String userId){
		addJsonParam("userid", userId);
	}

}
