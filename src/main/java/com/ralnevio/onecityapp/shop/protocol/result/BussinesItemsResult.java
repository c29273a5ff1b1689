/*
 * Parses a list response whose msg value is a JSON array of item objects, and wraps each element
 * in a BussnissItem.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import android.util.Log;

import com.ralnevio.onecityapp.core.protocol.SoapItem;
import com.ralnevio.onecityapp.core.protocol.SoapResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BussinesItemsResult extends SoapResult {
	public List<SoapItem> list;
	
	@Override
	public void parseData(String msg) throws Exception {
		JSONObject json = new JSONObject(msg);
		
		Log.d("TAG", "获得的数据: "+json.toString());
		
		// list stays null unless flag is 1. An empty array gives an empty list, and any malformed
		// element throws and stops the loop.
		if( json.getInt("flag") == 1)
		{
			//解析
			JSONArray a = new JSONArray(json.getString("msg"));
			list = new ArrayList<SoapItem>();
			
			for (int i = 0; i < a.length(); i++) {
				BussnissItem item = new BussnissItem(a.getJSONObject(i));
				list.add(item);
			}
		}
	} 
}
