/*
 * Reads one shortcut entry's id, title and icon location from a JSON object.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapItem;

import org.json.JSONException;
import org.json.JSONObject;

public class ShutcutEntry extends SoapItem {
	/** 快捷方式NID */
	public int id;
	/** 标题 */
	public String title;
	/** 快捷图标URI */
	public String iconURI;

	public ShutcutEntry(JSONObject node) {
		super(node);
	}

	@Override
	public void parse(JSONObject node) throws JSONException {
		id = node.getInt("id");
		title = node.getString("title");
		iconURI = node.getString("imageUrl");
	}
}
