package com.ralnevio.onecityapp.shop.activity.homeActivity.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One home shortcut icon from getindex's "index_set" list (and a HomeItem's "shortcuts"). A
 * non-empty url opens a web page; otherwise the mapping, null when absent, says where a tap leads.
 */
public class ShortcutItem implements Serializable {
	private static final long serialVersionUID = 2231532380541180367L;

	private String title;
	private String imageUrl;
	private String url;
	private Mapping mapping;

	public ShortcutItem(JSONObject data) {
		title = data.optString("title");
		imageUrl = data.optString("imageUrl");
		url = data.optString("url");
		JSONObject o = data.optJSONObject("mapping");
		if (o != null) {
			mapping = new Mapping(o);
		}
	}

	public String getTitle() {
		return title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getUrl() {
		return url;
	}

	public Mapping getMapping() {
		return mapping;
	}

	/**
	 * Jump target: type "1" to "5" names the section, parent_id holds the category ids (main,
	 * then sub), id the detail item ("" or "0" for none).
	 */
	public static class Mapping implements Serializable {
		private static final long serialVersionUID = -3126019846722914504L;
		private String type;
		private ArrayList<Integer> parent_id = new ArrayList<Integer>();
		private String id;

		public Mapping(JSONObject o) {
			type = o.optString("type");
			id = o.optString("id");
			JSONArray a = o.optJSONArray("parent_id");
			if (a != null) {
				for (int i = 0; i < a.length(); i++) {
					parent_id.add(a.optInt(i));
				}
			}
		}

		public String getType() {
			return type;
		}

		public ArrayList<Integer> getParent_id() {
			return parent_id;
		}

		public String getId() {
			return id;
		}
	}
}
