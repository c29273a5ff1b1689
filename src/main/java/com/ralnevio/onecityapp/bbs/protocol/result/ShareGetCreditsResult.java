/*
 * Parses a share-credit reply. Only when flag is 1 and info is 500 is msg parsed as a nested
 * object to read add_jifen; in every other case msg is stored as text and add_jifen is left unset.
 */
package com.ralnevio.onecityapp.bbs.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;

import org.json.JSONObject;

public class ShareGetCreditsResult extends SoapResult {

	public int flag;
	public String msg;
	public int info;
	public String add_jifen;

	@Override
	public void parseData(String jsonText) throws Exception {
		JSONObject json = new JSONObject(jsonText);
		flag = json.optInt("flag");
		info = json.optInt("info");
		if (flag == 1 && info == 500) {
			JSONObject obj = new JSONObject(json.optString("msg"));
			add_jifen = obj.optString("add_jifen");
		} else {
			msg = json.optString("msg");
		}
	}
}
