/*
 * Request action whose parseJson reads the "info" string from the JSON reply and returns it;
 * getString throws if the key is missing.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;

import org.json.JSONObject;

public class ShoppingGunitAction extends SoapAction<String>  {
	public ShoppingGunitAction(ACTION_TYPE aCTION_TYPE,String requestUrl) {
		super(aCTION_TYPE,requestUrl);
	}
	
	@Override
	protected String parseJson(String response) throws Exception {
		JSONObject json = new JSONObject(response);
		String result = json.getString("info");
		return result;
	}
}
