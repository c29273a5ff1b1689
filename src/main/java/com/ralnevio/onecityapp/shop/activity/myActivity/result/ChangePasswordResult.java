/*
 * Logs the raw reply, then copies its integer "info" and "flag" fields into public fields.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.result;

import android.util.Log;

import com.ralnevio.onecityapp.core.protocol.SoapResult;

import org.json.JSONObject;

public class ChangePasswordResult extends SoapResult {

    private static final long serialVersionUID = -1550343305694222711L;
    public int flag;
    public int info;

    @Override
    public void parseData(String response) throws Exception {
        // Logging comes before parsing, so a reply that fails to parse is still logged.
        Log.d("TAG", "respone: " + response);
        JSONObject json = new JSONObject(response);
        info = json.getInt("info");
        flag = json.getInt("flag");
    }
}
