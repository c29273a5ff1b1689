/*
 * Sends a user id ("userid") and a JSONArray of cart entry ids ("shopcarid") and parses the reply
 * into a DelCartResult.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.DelCartResult;

import org.json.JSONArray;

public class DelCartItemAction extends SoapAction<DelCartResult> {

	public DelCartItemAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected DelCartResult parseJson(String response) throws Exception {
		DelCartResult lr = new DelCartResult();
		lr.parseData(response);

		return lr;
	}
	
	public void setUserID(String userID){
		addJsonParam("userid", userID);
	}
	
	/**
	 * The whole array goes as one parameter value, so several cart ids travel in a single request.
	 */
	public void setshopcarid(JSONArray array){
		addJsonParam("shopcarid", array);
	}

}
