/*
 * Reads "info" from a JSON reply; when it is 500, "msg" is parsed as a JSON object and its
 * "add_jifen" and "sign_count" values are copied out.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;

import org.json.JSONObject;

public class SignResult extends SoapResult {

    public int info;
    public String msg;
    public int add_jifen;
    public int sign_count;

    @Override
    public void parseData(String response) throws Exception {
        JSONObject jsonObject = new JSONObject(response);
        info = jsonObject.getInt("info");
        if (info == 500) {
            msg = jsonObject.getString("msg");
            JSONObject json = new JSONObject(msg);
            // optInt yields 0 for a missing key, so an absent count reads as 0 instead of
            // throwing.
            add_jifen = json.optInt("add_jifen");
            sign_count = json.optInt("sign_count");
        }
    }

}
