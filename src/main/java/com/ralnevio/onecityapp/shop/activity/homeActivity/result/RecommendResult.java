/*
 * Parses a JSON response body into RecommendProductEntity objects and keeps the flag and info
 * codes as public fields for the caller to check before it reads recommendList.
 */
package com.ralnevio.onecityapp.shop.activity.homeActivity.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;
import com.ralnevio.onecityapp.shop.activity.homeActivity.model.RecommendProductEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendResult extends SoapResult
{
	/**
	 * Filled only by parseData, which never clears it, so parsing twice on the same instance
	 * appends to the earlier entries.
	 */
	public List<RecommendProductEntity> recommendList  = new ArrayList<RecommendProductEntity>();
	
	public int flag;
	public int info;

	@Override
	public void parseData(String jsonBuf) throws Exception 
	{
	    JSONObject msg = new JSONObject(jsonBuf);
	    flag = msg.getInt("flag");
	    if(flag == 1)
	    {
		    info = msg.getInt("info");
		    if(info == 500)
		    {
			    // The msg value is read as a string holding a JSON array, and only when flag is 1
			    // and info is 500; in any other case the list stays empty.
			    JSONArray recommendProdecutArray = new JSONArray(msg.getString("msg"));
			    int recommendProdecutLength = recommendProdecutArray.length();
			    for(int i=0 ;i<recommendProdecutLength;i++)
			    {
				    RecommendProductEntity recommendPro = new RecommendProductEntity(recommendProdecutArray.getJSONObject(i));
				    recommendList.add(recommendPro);
			    }
		    }
	    }
	}
}
