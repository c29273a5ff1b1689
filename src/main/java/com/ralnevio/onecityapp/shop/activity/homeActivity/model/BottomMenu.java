package com.ralnevio.onecityapp.shop.activity.homeActivity.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One bottom tab from getindex's "bottom" list. type picks the tab's screen: 1 home, 2 find,
 * 3 forum, 4 my.
 */
public class BottomMenu implements Serializable {
	private static final long serialVersionUID = 3920193284113565591L;

	private String title;
	private int type;

	public BottomMenu(JSONObject data) {
		title = data.optString("title");
		type = data.optInt("type");
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}
}
