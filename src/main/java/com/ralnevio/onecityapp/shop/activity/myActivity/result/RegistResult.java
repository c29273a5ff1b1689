/*
 * Reads "flag" and "info" from a JSON reply; with flag 1 and info 500 it builds a LoginEntity from
 * the JSON object text in "msg", and otherwise an empty one.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;

import org.json.JSONObject;

public class RegistResult extends SoapResult {
    public int flag;
    public int info;
    public LoginEntity loginEntity;

    @Override
    public void parseData(String response) throws Exception {
        JSONObject json = new JSONObject(response);
        flag = json.getInt("flag");
        info = json.getInt("info");
        if (flag == 1 && info == 500) {
            loginEntity = new LoginEntity(new JSONObject(json.getString("msg")));
        } else {
            // As a result, loginEntity is never null once parseData returns without throwing.
            loginEntity = new LoginEntity();
        }
    }
}
