/*
 * Parses a points reply. With flag 1, "msg" holds a nested JSON object string whose "jifen" and
 * "usedjifen" go to credicts and usedPoints; otherwise "msg" is kept as text.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;

import org.json.JSONObject;

/**
 * “我积分”界面Result
 */
public class CreditsResult extends SoapResult {
	
	public String credicts;
	public String usedPoints;
	public String msg;
	public int flag;

	@Override
	public void parseData(String data) throws Exception {
		
		JSONObject jsonObject=new JSONObject(data);
		flag=jsonObject.getInt("flag");
		// Any parse error in here is swallowed, so a malformed nested object leaves the fields
		// null instead of failing the call.
		try {
			if (flag==1) {
				JSONObject jsonObject2=new JSONObject(jsonObject.getString("msg"));
				if (!jsonObject2.isNull("jifen")) {
					credicts=jsonObject2.getString("jifen");
				}
				if (!jsonObject2.isNull("usedjifen")) {
					usedPoints=jsonObject2.getString("usedjifen");
				}
			}else {
				if (!jsonObject.isNull("msg")) {
					msg=jsonObject.getString("msg");
				}
			}
		} catch (Exception e) {
		}
	}
}
