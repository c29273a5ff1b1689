/*
 * Reads the add-to-cart response, a JSON object with a numeric flag and an optional message, and
 * reports success when flag equals 1.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;

import org.json.JSONObject;

public class AddCartResult extends SoapResult {
	private static final long serialVersionUID = -3083782037744828012L;
	//[{
//		flag:1,
//		msg:'成功'}]
	 private	int flag;
	 private String msg;
	 
	 @Override
	public void parseData(String msg) throws Exception {
		JSONObject json= new JSONObject(msg);
		// getInt throws if flag is missing, while optString leaves msg as an empty string when its
		// key is absent.
		flag=json.getInt("flag");
		setMsg(json.optString("msg"));
	}
	 
	 public boolean isSuccess(){
		 return 1==flag;
	 }

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
	 

}
