/*
 * Parses a product-detail reply. Only when "flag" is 1 are "info" and the nested "msg" object
 * read, and "msg" becomes a RecommendProductEntity. Any other flag leaves recommendProduct null
 * and info at 0.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;
import com.ralnevio.onecityapp.shop.activity.homeActivity.model.RecommendProductEntity;

import org.json.JSONObject;

public class ProductNewDetailsResult extends SoapResult {


	public int flag;

	public int info;

	public RecommendProductEntity recommendProduct;

	@Override
	public void parseData(String data) throws Exception {
		JSONObject object = new JSONObject(data);
		flag = object.getInt("flag");
		if(flag==1){
			info = object.getInt("info");
			recommendProduct= new RecommendProductEntity(new JSONObject(object.getString("msg")));
		}

	}
}
