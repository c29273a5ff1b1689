/*
 * Holds one nearby-service type: a numeric id, a name and a description. It can be built empty or
 * read from one JSON object of that list.
 */
package com.ralnevio.onecityapp.shop.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 周边服务类型（LbsType 的一项）。Keys: id (int), name, desc.
 */
public class LbsItem implements Serializable {
	private static final long serialVersionUID = -8180367360421396473L;

	private int id;
	private String name;
	private String desc;

	public LbsItem() {
	}

	/**
	 * optInt gives 0 when id is missing or not numeric, and the two texts become "" when absent.
	 */
	public LbsItem(JSONObject o) {
		id = o.optInt("id");
		name = o.optString("name");
		desc = o.optString("desc");
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
