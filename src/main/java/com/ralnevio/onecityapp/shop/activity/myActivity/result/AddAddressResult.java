/*
 * Reads a JSON reply and copies its integer "flag" and "info" fields into public fields.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;

import org.json.JSONObject;

/**
 * Description:添加送货地址
 */
public class AddAddressResult extends SoapResult {

    public int flag;
    public int info;

    @Override
    public void parseData(String response) throws Exception {
        // Calling toString on a String returns the same text, and a null response throws here.
        JSONObject json = new JSONObject(response.toString());

        flag = json.getInt("flag");
        info = json.getInt("info");
    }
}
