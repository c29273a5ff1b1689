/*
 * Reads flag and info from a JSON response and keeps the msg text, exposed through getMsg, only
 * when flag is 1 and info is 500.
 */
package com.ralnevio.onecityapp.shop.activity.homeActivity.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;

import org.json.JSONObject;

public class SearchResult extends SoapResult {
    public int flag;
    public int info;

    private String msg;

    @Override
    public void parseData(String buffer) throws Exception {
        JSONObject jsonObject = new JSONObject(buffer);

        flag = jsonObject.getInt("flag");
        info = jsonObject.getInt("info");

        if (flag == 1) {
            if (info == 500) {
                msg = jsonObject.getString("msg");
            }
        }

    }

    /**
     * Returns null unless the last parse met both of those conditions.
     */
    public String getMsg() {
        return msg;
    }
}
