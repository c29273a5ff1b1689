/*
 * Reads flag and msg from a reply. With flag 1, msg is required and getString throws if it is
 * absent; other flags fall back to optString, which gives an empty string.
 */
package com.ralnevio.onecityapp.bbs.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;

import org.json.JSONObject;

public class CommonResult extends SoapResult {

	public int flag;
	public String msg;

	@Override
	public void parseData(String jsonText) throws Exception {
		JSONObject json = new JSONObject(jsonText);
		flag = json.optInt("flag");
		if (flag == 1) {
			msg = json.getString("msg");
		} else {
			msg = json.optString("msg");
		}
	}
}
