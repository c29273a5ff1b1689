/*
 * Copies the integer "flag" and "info" fields of a JSON reply into public fields and ignores any
 * other fields.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;

import org.json.JSONObject;

public class ResetPasswordResult extends SoapResult {

    private static final long serialVersionUID = 555533354026746917L;
    public int flag;
    public int info;

    @Override
    public void parseData(String response) throws Exception {
        // The response must be JSON object text, or this constructor throws.
        JSONObject jsonObject = new JSONObject(response);
        flag = jsonObject.getInt("flag");
        info = jsonObject.getInt("info");

    }
}
