/*
 * Logs a JSON reply at info level, then copies its integer "flag" and "info" fields into public
 * fields.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;
import com.ralnevio.onecityapp.utils.Log;

import org.json.JSONObject;

/**
 * 删除送货地址
 */
public class DeleteAddressResult extends SoapResult {

    public int flag;
    public int info;

    @Override
    public void parseData(String response) throws Exception {
        JSONObject obj = new JSONObject(response);

        // The log runs after the JSON is parsed, so a malformed reply throws before it is logged.
        Log.i("info", "response" + response);
        flag = obj.getInt("flag");
        info = obj.getInt("info");
    }
}
