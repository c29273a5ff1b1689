/*
 * Parses the reply to an order-status update. "info" and "flag" are both required, and "msg" is
 * kept as text. Success is judged only from flag.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;

import org.json.JSONObject;

/**
 * 更新订单状态返回结果
 */
public class UpdateOrderStatusResult extends SoapResult {
	private static final long serialVersionUID = -3083782037744828012L;
	private int flag;
	public int info;
	private String msg;

	@Override
	public void parseData(String data) throws Exception {
		JSONObject jsonObject = new JSONObject(data);
		// "info" is read before "flag", so a reply lacking info throws with flag still unset.
		info = jsonObject.getInt("info");
		flag = jsonObject.getInt("flag");
		// optString stores an empty string rather than null when "msg" is missing.
		setMsg(jsonObject.optString("msg"));
	}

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
