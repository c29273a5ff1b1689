package com.ralnevio.onecityapp.shop.activity.homeActivity.model;

import com.ralnevio.onecityapp.shop.model.Advertisement;

import java.io.Serializable;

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

	/** Jump target, the same as a banner's (Advertisement.Mapping). */
	public static class Mapping extends Advertisement.Mapping {
		private static final long serialVersionUID = -3126019846722914504L;

		public Mapping(JSONObject o) {
			super(o);
		}
	}
}
