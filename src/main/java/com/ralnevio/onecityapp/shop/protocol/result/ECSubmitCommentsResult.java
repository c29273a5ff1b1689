/*
 * Logs the reply to a comment submission and keeps only its integer "info" code, throwing if that
 * key is missing.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import android.util.Log;

import com.ralnevio.onecityapp.core.protocol.SoapResult;

import org.json.JSONObject;

public class ECSubmitCommentsResult extends SoapResult{
    public int info;
	@Override
	public void parseData(String data) throws Exception {
		JSONObject jsonObject = new JSONObject(data);
		
		Log.i("TAG", jsonObject.toString());
		
		info = jsonObject.getInt("info");
	
	}

}
