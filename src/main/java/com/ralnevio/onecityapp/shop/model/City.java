/*
 * Holds one city of the address picker, with its id, names, province id and a list of its
 * districts. It is filled only through setters; the districts live in a list owned by the city.
 */
package com.ralnevio.onecityapp.shop.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 城市（地址选择），with the districts under it. parentid is the province id.
 */
public class City implements Serializable {
	private static final long serialVersionUID = -6470911541233826190L;

	private String id;
	private String name;
	private String fullName;
	private String parentid;
	/**
	 * Starts empty, not null, so callers can add districts straight away; setDistrictList replaces
	 * the list itself rather than copying it.
	 */
	private List<District> districtList = new ArrayList<District>();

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

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public List<District> getDistrictList() {
		return districtList;
	}

	public void setDistrictList(List<District> districtList) {
		this.districtList = districtList;
	}
}
