/*
 * Reads "flag" and "info" from a JSON reply and, only when flag is 1 and info is 500, parses "msg"
 * as a JSON array into OrderListsEntity objects.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.OrderListsEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderListsResult extends SoapResult {
    public int flag;
    public int info;
    public String msg;
    public List<OrderListsEntity> orderList = new ArrayList<OrderListsEntity>();

    @Override
    public void parseData(String response) throws Exception {
        JSONObject json = new JSONObject(response);
        flag = json.getInt("flag");
        info = json.getInt("info");

        if (flag == 1 && info == 500) {
            // On other replies msg stays null or keeps the value from an earlier parse.
            msg = json.getString("msg");
            JSONArray jsonArray = new JSONArray(msg);
            for (int i = 0; i < jsonArray.length(); i++) {
                OrderListsEntity entity = new OrderListsEntity(jsonArray.getJSONObject(i));
                // The list is not cleared, so entries from an earlier parse on the same instance
                // stay ahead of these.
                orderList.add(entity);
            }
        } else {
            return;
        }
    }
}
