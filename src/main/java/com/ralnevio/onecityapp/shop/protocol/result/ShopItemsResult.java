/*
 * Parses a shop-list reply. When "flag" is 1, the "msg" string is decoded as a JSON array and each
 * element becomes a ShopItem added in array order. Otherwise list stays null.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopItemsResult extends SoapResult {

	public int flag;

	public List<ShopItem> list;

	@Override
	public void parseData(String data) throws Exception {
		JSONObject jsonObject = new JSONObject(data);
		flag = jsonObject.getInt("flag");
		if (jsonObject.getInt("flag") == 1) {
			JSONArray array = new JSONArray(jsonObject.getString("msg"));
			list = new ArrayList<ShopItem>();
			for (int i = 0; i < array.length(); i++) {
				// ShopItem catches its own JSONException, so an element missing a required key is
				// still added, only partly filled, and the loop goes on.
				ShopItem shotcutListEntity = new ShopItem(array.getJSONObject(i));
				list.add(shotcutListEntity);
			}
		}
	}
}
