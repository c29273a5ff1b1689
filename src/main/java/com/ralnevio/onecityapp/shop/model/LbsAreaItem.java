/*
 * Holds one province or city as an id and a name, both kept as text. It can be built empty, from
 * two strings, or from a JSON object.
 */
package com.ralnevio.onecityapp.shop.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 省或市（LbsPcdInfo 的一项，或 res/xml/pod、provice_city 中的一项）。Keys: id, name; the id is kept as text.
 */
public class LbsAreaItem implements Serializable {
	private static final long serialVersionUID = 5532087305219961874L;

	private String id;
	private String name;

	public LbsAreaItem() {
	}

	public LbsAreaItem(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * optString turns a numeric id into its text and gives "" for a missing key, so neither field
	 * is null after this constructor.
	 */
	public LbsAreaItem(JSONObject o) {
		id = o.optString("id");
		name = o.optString("name");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
