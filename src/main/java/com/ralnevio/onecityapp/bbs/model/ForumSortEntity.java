package com.ralnevio.onecityapp.bbs.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A forum section (板块) from getindex's forum.menus: id, title and icon picture. Serializable,
 * because screens hand it (and lists of it) to each other in intents.
 */
public class ForumSortEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private String picture;

	public ForumSortEntity(JSONObject obj) {
		super();
		id = obj.optInt("id");
		title = obj.optString("title");
		picture = obj.optString("picture");
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPicture() {
		return picture;
	}
}
