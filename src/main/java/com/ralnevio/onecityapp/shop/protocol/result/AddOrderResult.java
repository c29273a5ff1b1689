/*
 * Parses the place-order response. On flag 1 the msg value is itself JSON carrying the order
 * number, id, status, amount and optional payment data. On any other flag msg is kept as plain
 * text.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;
import com.ralnevio.onecityapp.shop.model.WeiXin;
import com.ralnevio.onecityapp.utils.Log;

import org.json.JSONObject;

public class AddOrderResult extends SoapResult {
	public	String order_money;
	public	int flag;
	public String msg;
		private String orderNo;
		private int orderId;
	
	//订单的结果
	public	int order_status;
	public	WeiXin wexin;		
	@Override
	public void parseData(String msg) throws Exception {
		Log.i("info", "response"+msg.toString());
		JSONObject json= new JSONObject(msg);
		flag=json.getInt("flag");
		// On success this.msg stays unset and the order fields are filled. On failure the order
		// fields keep their defaults, null or 0.
		if(1==flag){
			JSONObject msgJson= new JSONObject(json.getString("msg"));
			orderNo=msgJson.optString("orderno");
			orderId=msgJson.optInt("orderid");
			order_status=msgJson.optInt("order_status");
			order_money=msgJson.optString("order_money");
			// The weixin entry is read as a string and parsed again, and only when the key exists;
			// otherwise wexin stays null.
			if(msgJson.has("weixin")) {
				wexin =new WeiXin(new JSONObject(msgJson.getString("weixin")));
			}
		}else{
			this.msg=json.getString("msg");
		}
		
	}
	
	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	public int getOrderId() {
		return orderId;
	}
	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

}
