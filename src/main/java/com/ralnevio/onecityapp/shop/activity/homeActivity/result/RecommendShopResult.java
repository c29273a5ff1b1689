/*
 * Parses a JSON response body into BusinessShopEntity objects and stores the flag and info codes
 * alongside the list.
 */
package com.ralnevio.onecityapp.shop.activity.homeActivity.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;
import com.ralnevio.onecityapp.shop.activity.homeActivity.model.BusinessShopEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendShopResult extends SoapResult 
{
	public List<BusinessShopEntity> businessShopList = new ArrayList<BusinessShopEntity>();
	
	public int flag;
	public int info;

	@Override
	public void parseData(String jsonBuf) throws Exception 
	{
	    JSONObject msg = new JSONObject(jsonBuf);
	    // flag and info are read but not checked: the msg array is parsed whatever their values,
	    // so a response whose msg is not an array string makes parseData throw.
	    flag = msg.getInt("flag");
	    info = msg.getInt("info");
	    
	    JSONArray businessShopArray = new JSONArray(msg.getString("msg"));
	    int businessShopLength = businessShopArray.length();
	    for(int i=0 ;i<businessShopLength;i++)
	    {
		    BusinessShopEntity businessShop = new BusinessShopEntity(businessShopArray.getJSONObject(i));
		    businessShopList.add(businessShop);
	    }
	}
}
