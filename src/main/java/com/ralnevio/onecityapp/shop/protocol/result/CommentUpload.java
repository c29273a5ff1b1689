/*
 * Reads the comment upload reply and copies its flag, msg and info values. All three keys must
 * exist, or getInt or getString throws. A flag sent as the string "1" is converted by getInt.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;

import org.json.JSONObject;

public class CommentUpload extends SoapResult {
	//{"flag":"1","msg":"","info":"5340cf75-660d-43ce-9d72-07680c62060c"}
	public String info;  
	public int flag;
	public String msg;

	@Override
	public void parseData(String msgs) throws Exception {
		JSONObject json = new JSONObject(msgs);
		flag = json.getInt("flag");
		msg = json.getString("msg");
		info = json.getString("info");
	}
	
	
}
