/*
 * Plain serializable holder for a shop type's id, title and type, copied from a JSON object with
 * optString, so absent keys become empty strings.
 */
package com.ralnevio.onecityapp.shop.activity.findActivity.model;

import java.io.Serializable;

import org.json.JSONObject;

public class FindShopTypeEntity implements Serializable {

	public String id;
	public String title;
	public String type;

	public FindShopTypeEntity() {
		super();
	}

	public FindShopTypeEntity(JSONObject obj) {
		id = obj.optString("id");
		title = obj.optString("title");
		type = obj.optString("type");
	}

	@Override
	public String toString() {
		return "id=" + id + ", title=" + title + ", type=" + type;
	}

}
