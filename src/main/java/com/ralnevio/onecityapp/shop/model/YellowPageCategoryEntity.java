/*
 * Holds one category entry with id, title and picture, read from JSON or set directly through its
 * public fields.
 */
package com.ralnevio.onecityapp.shop.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 黄页分类实体类
 */
public class YellowPageCategoryEntity implements Serializable {

	private static final long serialVersionUID = 2027407674544053732L;

	public int id;
	public String title;
	public String picture;

	public YellowPageCategoryEntity() {
	}
	
	/**
	 * 将json类型的数据转换为实体类
	 * @param json json数据
	 */
	public YellowPageCategoryEntity(JSONObject json) {
		// A missing or non-numeric id becomes 0, and a missing title or picture becomes an empty
		// string.
		id = json.optInt("id");
		title = json.optString("title");
		picture = json.optString("picture");
	}

	@Override
	public String toString() {
		// Null fields print as "null", for example "id=0, title=null, picture=null" for the
		// no-argument constructor.
		return "id=" + id + ", title=" + title + ", picture=" + picture;
	}

}
