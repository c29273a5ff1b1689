/*
 * Parses a sign reply. When "flag" is 1 it reads the optional "add" string from the nested "msg"
 * JSON. Otherwise it keeps "msg" as text. Only reading "flag" can throw, because later failures
 * are swallowed.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;

import org.json.JSONObject;

public class SignResult extends SoapResult {

	public int flag;

	public String addCredicts;

	public String msg;

	@Override
	public void parseData(String data) throws Exception {
		JSONObject jsonObject = new JSONObject(data);
		flag = jsonObject.getInt("flag");
		// Any exception from here on is discarded, so a malformed "msg" simply leaves addCredicts
		// and msg null.
		try{
			if(flag == 1){
				JSONObject object = new JSONObject(jsonObject.getString("msg"));
				if(!object.isNull("add")){
					addCredicts = object.getString("add");
				}
			}else{
				if(!jsonObject.isNull("msg")){
					msg = jsonObject.getString("msg");
				}
			}
		}catch (Exception e){

		}

	}
}
