/*
 * Region request: the setters add accountID, userID and keyCode as JSON parameters, and parseJson
 * fills a RegionResult from the response through parseData.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.RegionResult;

public class RegionAction extends SoapAction<RegionResult> {

	public RegionAction(ACTION_TYPE aCTION_TYPE,String requestUrl) {
		super(aCTION_TYPE, requestUrl);
	}

	@Override
	protected RegionResult parseJson(String response) throws Exception {
		RegionResult lr = new RegionResult();
		lr.parseData(response);
		return lr;
	}
	
	/**
	 * Each setter only records a parameter, so call them before the request is sent.
	 */
	public void setAccountID(String accountID){
		addJsonParam("accountID", accountID);
	}
	
	public void setUserID(String userID){
		addJsonParam("userID", userID);
	}
	
	public void setKeyCode(String keyCode){
		addJsonParam("keyCode", keyCode);
	}
}
