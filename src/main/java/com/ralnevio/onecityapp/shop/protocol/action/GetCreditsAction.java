/*
 * Asks for a user's credits by sending the user id under the lower-case key "userid", and parses
 * the reply into a CreditsResult.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.CreditsResult;

public class GetCreditsAction extends SoapAction<CreditsResult>{

	public GetCreditsAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected CreditsResult parseJson(String response) throws Exception {
		CreditsResult cr=new CreditsResult();
		cr.parseData(response);
		return cr;
	}
	
	public void setUserId(String userId){
		addJsonParam("userid", userId);
	}

}
