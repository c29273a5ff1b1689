/*
 * Reads which app modules the server enables. With flag 1, each present section of msg becomes a
 * TabItem under a fixed key: news 1, supply_demand 2, shop 3, user 4, more 5. aboutus, when
 * present, fills aboutUS.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;

import java.util.HashMap;

import org.json.JSONObject;

public class ModelResult extends SoapResult {

	public AboutUSResult aboutUS; 
	
	private String logoURI;
	
	private HashMap<Integer, TabItem> tabs;
	
	@Override
	public void parseData(String json) throws Exception {
		JSONObject jo = new JSONObject(json);
		int flag = jo.getInt("flag");
		if (flag == 1) {
			JSONObject msgJson = new JSONObject(jo.getString("msg"));
			//加入包含的模块
			tabs = new HashMap<Integer, TabItem>();
			// isNull is true for an absent key as well as for a JSON null, so either case leaves
			// that tab out.
			if(!msgJson.isNull("news")){
				tabs.put(1, new TabItem(msgJson.getJSONObject("news")));
			}
			if(!msgJson.isNull("supply_demand")){
				tabs.put(2, new TabItem(msgJson.getJSONObject("supply_demand")));
			}
			if(!msgJson.isNull("shop")){
				tabs.put(3, new TabItem(msgJson.getJSONObject("shop")));
			}
			if(!msgJson.isNull("user")){
				tabs.put(4, new TabItem(msgJson.getJSONObject("user")));
			}
			if(!msgJson.isNull("more")){
				tabs.put(5, new TabItem(msgJson.getJSONObject("more")));
			}
			
			if(!msgJson.isNull("aboutus")){
				aboutUS = new AboutUSResult(msgJson.getJSONObject("aboutus"));
			}
		}
	}
	
	/**
	 * Counts only the tabs that were present, and gives 0 before a flag-1 reply has been parsed.
	 */
	public int getTabCount(){
		return tabs == null ? 0 : tabs.size();
	}
	
	/**
	 * Returns null for a key whose section was absent from the reply.
	 */
	public TabItem getTabItem(int tabType) {
		return tabs.get(tabType);
	}
	
	public String getLogoURI() {
		return logoURI;
	}
	
}
