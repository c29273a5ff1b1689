/*
 * Password update request whose parseJson returns the reply's "info" string and logs its "msg"
 * string under the tag "info".
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import android.util.Log;

import com.ralnevio.onecityapp.core.protocol.SoapAction;

import org.json.JSONObject;

public class UpdatePwdAction extends SoapAction<String>  {
	public UpdatePwdAction(ACTION_TYPE aCTION_TYPE,String requestUrl) {
		super(aCTION_TYPE,requestUrl);
	}
	
	@Override
	protected String parseJson(String response) throws Exception {
		JSONObject json = new JSONObject(response);
		String result = json.getString("info");
		// Both keys must be present; getString throws on either missing one, so nothing is
		// returned.
		String msg = json.getString("msg");
		Log.i("info", msg);
		return result;
	}
}
