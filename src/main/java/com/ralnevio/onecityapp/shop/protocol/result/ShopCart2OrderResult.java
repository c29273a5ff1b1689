/*
 * Parses the reply to submitting a cart as an order. It stores the raw "msg" text and, when "flag"
 * is 1, reads order_status from the first object of the JSON array encoded in that text.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 购物车提交订单返回结果
 */
public class ShopCart2OrderResult extends SoapResult {
	private static final long serialVersionUID = -3083782037744828012L;
	private int flag;
	private String msg;
	public int order_status;

	@Override
	public void parseData(String data) throws Exception {
		JSONObject jsonObject = new JSONObject(data);
		flag = jsonObject.getInt("flag");
		// optString yields an empty string when "msg" is absent, so getMsg does not return null
		// after a parse.
		setMsg(jsonObject.optString("msg"));
		if (isSuccess()) {
			// On success "msg" must be an array string such as "[{\"order_status\":2}]", giving
			// order_status 2. An empty array makes getJSONObject(0) throw.
			JSONArray array = new JSONArray(jsonObject.optString("msg"));
			order_status = array.getJSONObject(0).getInt("order_status");
		}
	}

	/**
	 * Reads the flag stored by parseData, so it returns false before any parse because the int
	 * starts at 0.
	 */
	public boolean isSuccess() {
		return 1 == flag;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
