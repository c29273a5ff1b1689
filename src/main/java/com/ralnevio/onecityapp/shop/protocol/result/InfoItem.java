/*
 * Holds one news article read from JSON; parse needs every key, since each getInt or getString
 * throws when its key is missing.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapItem;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoItem extends SoapItem {
	public int id;
	public String iconURL;
	public String tilte;
	public String snipe;
	public String date;
	public String content;//该新闻正文内容
	public String source;//文章的来源
	public boolean  headed ;//是否为头条新闻

	public InfoItem() {
	}

	public InfoItem(JSONObject json) {
		super(json);
	}

	@Override
	public void parse(JSONObject json) throws JSONException {
		id = json.getInt("id");
		date = json.getString("date");
		iconURL = "" + json.getString("imageUrl");
		tilte = json.getString("title");
		snipe = json.getString("subtitle");
		content=json.getString("content");
		source=json.getString("source");
		// Only a headed value of exactly 1 counts as true; 0, 2 or any other number gives false.
		headed=json.getInt("headed")==1;
	}
}
