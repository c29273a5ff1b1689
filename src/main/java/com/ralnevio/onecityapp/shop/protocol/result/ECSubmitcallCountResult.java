/*
 * Reads the integer "info" from a call-count submission reply and logs it at debug level; a
 * missing key throws.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import android.util.Log;

import com.ralnevio.onecityapp.core.protocol.SoapResult;

import org.json.JSONObject;

public class ECSubmitcallCountResult extends SoapResult{

	public int info;
	@Override
	public void parseData(String data) throws Exception {
		JSONObject jsonObject = new JSONObject(data);
		info = jsonObject.getInt("info");
		Log.d("TAG", "info: " +info);
		
	}

}
