/*
 * Copies the integer "flag" and "info" fields of a JSON reply into public fields.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;

import org.json.JSONObject;

public class ValidateMsgCodeResult extends SoapResult {

	private static final long serialVersionUID = -2316653741631337462L;
	public int flag;
    public int info;

    @Override
    public void parseData(String response) throws Exception {
    	JSONObject json = new JSONObject(response);
        flag = json.getInt("flag");
        // If "info" is missing, flag is already set when the exception is thrown.
        info = json.getInt("info");
    }
}
