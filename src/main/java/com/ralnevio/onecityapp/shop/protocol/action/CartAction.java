/*
 * Sends a request of the caller-given type and method and parses the reply into a CartResult.
 * Three setters pass the account, user and key code to addJsonParam.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.CartResult;

public class CartAction extends SoapAction<CartResult> {

	public CartAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected CartResult parseJson(String response) throws Exception {
		CartResult lr = new CartResult();
		lr.parseData(response);

		return lr;
	}
	
	/**
	 * The keys "accountID", "userID" and "keyCode" are sent with exactly this casing.
	 */
	public void setAccountID(String accountID){
		addJsonParam("accountID",accountID);
	}
	
	public void setUserID(String userID){
		addJsonParam("userID", userID);
	}
	
	public void setKeyCode(String keyCode){
		addJsonParam("keyCode", keyCode);
	}

}
