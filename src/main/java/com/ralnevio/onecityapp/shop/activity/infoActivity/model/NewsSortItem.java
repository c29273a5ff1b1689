package com.ralnevio.onecityapp.shop.activity.infoActivity.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A news column from getindex's "news.menus"; its id is the type sent with newslist.
 */
public class NewsSortItem implements Serializable {
	private static final long serialVersionUID = 1470950207934470316L;

	private int id;
	private String title;

	public NewsSortItem(JSONObject data) {
		id = data.optInt("id");
		title = data.optString("title");
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
