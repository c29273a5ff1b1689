package com.ralnevio.onecityapp.shop.activity.homeActivity.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One home service tile from getindex's "service" list. The mapping says where a tap leads and
 * is null when the item has none.
 */
public class ServiceEntity implements Serializable {
	private static final long serialVersionUID = -4200851932745283162L;

	private String title;
	private String description;
	private String imageUrl;
	private Mapping mapping;

	public ServiceEntity(JSONObject data) {
		title = data.optString("title");
		description = data.optString("description");
		imageUrl = data.optString("imageUrl");
		JSONObject o = data.optJSONObject("mapping");
		if (o != null) {
			mapping = new Mapping(o);
		}
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public Mapping getMapping() {
		return mapping;
	}

	/**
	 * Jump target: type "1" to "5" names the section, parent_id holds the category ids (main,
	 * then sub), id the detail item ("" or "0" for none).
	 */
	public static class Mapping implements Serializable {
		private static final long serialVersionUID = 6645236610937151220L;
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
