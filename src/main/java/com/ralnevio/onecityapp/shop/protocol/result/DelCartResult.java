/*
 * Holds the reply to a cart deletion. parseData requires integer "flag" and "info" and a string
 * "msg", and throws JSONException if any is absent. totalPrice and orders are set only through
 * their setters, with orders starting as an empty list.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;
import com.ralnevio.onecityapp.shop.model.CartOrder;

import java.util.ArrayList;

import org.json.JSONObject;

public class DelCartResult extends SoapResult {

	private static final long serialVersionUID = 211243103245135167L;
	
	public int flag;
	public String msg;
	public int info;
	public String totalPrice;
	private ArrayList<CartOrder> orders = new ArrayList<CartOrder>();
	
	@Override
	public void parseData(String data) throws Exception 
	{
		// Fields are assigned in order, so a missing "info" leaves flag set but msg untouched.
		JSONObject jsonObject = new JSONObject(data);
		
		flag = jsonObject.getInt("flag");
		info = jsonObject.getInt("info");
		msg = jsonObject.getString("msg");
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public ArrayList<CartOrder> getOrders() {
		return orders;
	}

	public void setOrders(ArrayList<CartOrder> orders) {
		this.orders = orders;
	}

}
