/*
 * Reads only the integer "info" field of a JSON reply into a public field.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;

import org.json.JSONObject;

public class RequestMsgCodeResult extends SoapResult {

    public int info;

    @Override
    public void parseData(String response) throws Exception {
        JSONObject json = new JSONObject(response);
        info = json.getInt("info");
    }

}
