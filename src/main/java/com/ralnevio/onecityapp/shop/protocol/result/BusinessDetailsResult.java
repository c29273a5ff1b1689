package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;

import org.json.JSONObject;

/**
 * 商品详情（旧接口）。On flag 1, msg is text holding one goods object, read as a BussnissItem;
 * otherwise msg is kept as the message and item stays null.
 */
public class BusinessDetailsResult extends SoapResult {
	private static final long serialVersionUID = 2707254916364716311L;

	public int flag;
	public String msg;
	public BussnissItem item;

	@Override
	public void parseData(String json) throws Exception {
		JSONObject obj = new JSONObject(json);
		flag = obj.getInt("flag");
		if (flag == 1) {
			item = new BussnissItem(new JSONObject(obj.getString("msg")));
		} else {
			msg = obj.optString("msg");
		}
	}
}
