/*
 * Sends a credits payment request carrying the user id under "userId" and parses the reply into a
 * CreditsPayResult.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.CreditsPayResult;

public class CreditsPayAction extends SoapAction<CreditsPayResult> {

	public CreditsPayAction(ACTION_TYPE type, String method) {
		super(type, method);
	}
	
	@Override
	protected CreditsPayResult parseJson(String response) throws Exception {
		CreditsPayResult cpr=new CreditsPayResult();
		cpr.parseData(response);
		return cpr;
	}
	
	public void setUserId(String userId){
		addJsonParam("userId", userId);
	}

}
