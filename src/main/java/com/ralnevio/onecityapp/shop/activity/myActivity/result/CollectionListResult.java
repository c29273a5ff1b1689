/*
 * Copies "flag", "info" and the raw "msg" string of a JSON reply into public fields, keeping msg
 * as text without parsing it further.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;

import org.json.JSONObject;

public class CollectionListResult extends SoapResult {

    public int flag;
    public int info;
    public String msg;



    @Override
    public void parseData(String response) throws Exception {
    	JSONObject json = new JSONObject(response);
    	
    	flag=json.getInt("flag");
    	info=json.getInt("info");
    	msg=json.getString("msg");
    	
    }
}
