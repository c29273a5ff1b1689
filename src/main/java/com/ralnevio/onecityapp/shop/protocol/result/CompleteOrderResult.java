package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.OrderListsEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已完成订单（分页）。On flag 1, msg is text holding an array of orders, read as OrderListsEntity;
 * otherwise msg is kept as the message and orders stays empty.
 */
public class CompleteOrderResult extends SoapResult {
	private static final long serialVersionUID = -1240896655407763310L;

	public int flag;
	public String msg;
	public List<OrderListsEntity> orders = new ArrayList<OrderListsEntity>();

	@Override
	public void parseData(String json) throws Exception {
		JSONObject obj = new JSONObject(json);
		flag = obj.getInt("flag");
		if (flag == 1) {
			JSONArray array = new JSONArray(obj.getString("msg"));
			for (int i = 0; i < array.length(); i++) {
				orders.add(new OrderListsEntity(array.getJSONObject(i)));
			}
		} else {
			msg = obj.optString("msg");
		}
	}
}
