/*
 * Reads an indexer-bar entry's id, title and type, all required, then overrides type from the
 * title: -2 when it contains headString_CN, -1 when it contains allString_CN.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapItem;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexerBarEntry extends SoapItem {
	public String text;
	public int id;
	public int type;
	//头条的关键字
	private final String headString_CN="头条";
	private final String allString_CN="全部";
	public IndexerBarEntry() {
	}

	public IndexerBarEntry(JSONObject json) {
		super(json);
	}

	@Override
	public void parse(JSONObject json) throws JSONException {
		id= json.getInt("id");
		text=json.getString("title");
		type=json.getInt("type");
		if(this.text.contains(headString_CN)){
			this.type=-2;
		}
		// Checked after the first test, so a title containing both keywords ends with type -1.
		if(this.text.contains(allString_CN)){
			this.type=-1;
		}
	}
}
