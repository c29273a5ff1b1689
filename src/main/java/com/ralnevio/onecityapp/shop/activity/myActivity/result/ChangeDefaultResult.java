/*
 * Copies the integer "flag" and "info" fields of a JSON reply into public fields, and throws if
 * either key is missing.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;

import org.json.JSONObject;

/**
 * 更换默认送货地址
 */
public class ChangeDefaultResult extends SoapResult {

    public int flag;
    public int info;

    @Override
    public void parseData(String response) throws Exception {
        JSONObject json = new JSONObject(response);
        flag = json.getInt("flag");
        info = json.getInt("info");
    }
}
