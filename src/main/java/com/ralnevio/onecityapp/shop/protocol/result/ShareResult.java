/*
 * Parses a share reply. Only when "info" equals 500 does it read "msg" as nested JSON and take its
 * "add_jifen" string. Any other value leaves add_jifen null.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;

import org.json.JSONObject;

public class ShareResult extends SoapResult {
	public int info;
	private String msg;
	public String add_jifen;

	@Override
	public void parseData(String data) throws Exception {
		JSONObject jsonObject = new JSONObject(data);
		info = jsonObject.getInt("info");
		if (500 == info) {
			msg = jsonObject.getString("msg");
			JSONObject msgJsonObject = new JSONObject(msg);
			add_jifen = msgJsonObject.getString("add_jifen");
		}
	}
}
