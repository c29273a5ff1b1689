/*
 * Turns a reply with flag 1 into a list of BussnissItem, one for each element of the JSON array
 * encoded as the "msg" string.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ECShopsDetailResult extends SoapResult {

	/**
	 * Stays null unless flag is 1, so code reading it has to check for null before iterating.
	 */
	public List<BussnissItem> list;
	
	@Override
	public void parseData(String data) throws Exception {
		
		JSONObject jsonObject = new JSONObject(data);
		int flag = jsonObject.getInt("flag");
		if (flag==1) {
			JSONArray jsonArray = new JSONArray(jsonObject.getString("msg"));
			list = new ArrayList<BussnissItem>();
			for (int i = 0; i < jsonArray.length(); i++) {
				BussnissItem item = new BussnissItem(jsonArray.getJSONObject(i));
				list.add(item);
			}
		}


	}

}
