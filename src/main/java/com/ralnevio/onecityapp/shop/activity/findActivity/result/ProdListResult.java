/*
 * Parses a product-list response. Products are built only when the reply's status pair is flag 1
 * and info 500; in that case msg holds a JSON array text, and each element becomes a
 * FindProdListEntity that callers read through getFindProdList.
 */
package com.ralnevio.onecityapp.shop.activity.findActivity.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProdListResult extends SoapResult {

    public int flag;
    public int info;

    private String msg;

    private List<FindProdListEntity> findProdList = new ArrayList<FindProdListEntity>();

    @Override
    public void parseData(String data) throws Exception {
        JSONObject json = new JSONObject(data); 
        // getInt throws if flag or info is missing, and the exception leaves parseData uncaught.
        flag = json.getInt("flag");
        info = json.getInt("info");
        if (flag == 1 && info == 500) {
			msg = json.getString("msg");
			JSONArray array = new JSONArray(msg);
			// The list is never cleared, so a second parseData call on the same instance appends
			// to the earlier items.
			for (int i = 0; i < array.length(); i++) {
				FindProdListEntity poi = new FindProdListEntity(array.getJSONObject(i));
				findProdList.add(poi);
			}
        }
    }

    public List<FindProdListEntity> getFindProdList() {
        return findProdList;
    }

}
