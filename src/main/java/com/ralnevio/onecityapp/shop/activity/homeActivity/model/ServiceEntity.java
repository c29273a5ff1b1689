package com.ralnevio.onecityapp.shop.activity.homeActivity.model;

import com.ralnevio.onecityapp.shop.model.Advertisement;

import java.io.Serializable;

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

	/** Jump target, the same as a banner's (Advertisement.Mapping). */
	public static class Mapping extends Advertisement.Mapping {
		private static final long serialVersionUID = 6645236610937151220L;

		public Mapping(JSONObject o) {
			super(o);
		}
	}
}
