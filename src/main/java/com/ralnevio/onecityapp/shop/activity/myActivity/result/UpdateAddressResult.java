/*
 * Copies "flag", "info" and the "msg" text of a JSON reply into public fields without parsing msg
 * further.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;

import org.json.JSONObject;

/**
 * description: 更换送货地址
 */
public class UpdateAddressResult extends SoapResult {

    public int flag;
    public int info;
    public String msg;

    @Override
    public void parseData(String response) throws Exception {
        JSONObject json = new JSONObject(response);

        flag = json.getInt("flag");
        info = json.getInt("info");
        // getString throws if "msg" is absent, and by then flag and info are already set.
        msg = json.getString("msg");
    }


}
