/*
 * Builds a login request: the setters store username, password, introducer and device UUID as JSON
 * parameters through the inherited addJsonParam, and parseJson hands the reply to
 * LoginResult.parseData.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.LoginResult;

public class LoginAction extends SoapAction<LoginResult> {

	public LoginAction(ACTION_TYPE aCTION_TYPE,String requestUrl) {
		super(aCTION_TYPE,requestUrl);
	}

	@Override
	protected LoginResult parseJson(String response) throws Exception {
		LoginResult lr = new LoginResult();
		lr.parseData(response);
		return lr;
	}
	
	public void setUserName(String userName){
		addJsonParam("username", userName);
	}
	public void setPassword(String password){
		addJsonParam("userpass", password);
	}
	public void setIntroducer(String introducer){
		addJsonParam("introducer", introducer);
	}
	/**
	 * The wire key is "UUID" even though the argument is named for the device id.
	 */
	public void setUUID(String android_id){
		addJsonParam("UUID", android_id);
	}
}
