/*
 * Holds one district of the address picker: its id, name and the id of its city. It has no parsing
 * of its own and is filled through setters.
 */
package com.ralnevio.onecityapp.shop.model;

import java.io.Serializable;

/**
 * 区县（地址选择）。parentid is the city id.
 */
public class District implements Serializable {
	private static final long serialVersionUID = 7702125183376212936L;

	private String id;
	private String name;
	private String parentid;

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

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}
}
