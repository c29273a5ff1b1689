/*
 * Parses a shop-detail reply. Only when "flag" is 1 is the nested "msg" JSON wrapped in a
 * BusinessShopEntity. Otherwise businessShop stays null while flag keeps the value received.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;
import com.ralnevio.onecityapp.shop.activity.homeActivity.model.BusinessShopEntity;

import org.json.JSONObject;

public class ShopDetailsNewResult extends SoapResult {


	public BusinessShopEntity businessShop;

	public int flag;

	@Override
	public void parseData(String data) throws Exception {
		JSONObject object = new JSONObject(data);
		flag = object.getInt("flag");
		// Reads "flag" a second time, giving the same value just stored in the field.
		if (object.getInt("flag") == 1) {
			JSONObject array = new JSONObject(object.getString("msg"));
			businessShop = new BusinessShopEntity(array);
		}
	}
}
