/*
 * Holds one province of the address picker: its id, short name and full name, all as text set
 * through setters.
 */
package com.ralnevio.onecityapp.shop.model;

import java.io.Serializable;

/**
 * 省份（地址选择）。The id is a number kept as text.
 */
public class Province implements Serializable {
	private static final long serialVersionUID = 2869306147612874473L;

	private String id;
	private String name;
	private String fullName;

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

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
}
