/*
 * Serializable province record with its cities in a nested list, filled by direct assignment;
 * toString prints that list through City.toString.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.model;

import java.io.Serializable;
import java.util.List;

public class Provice implements Serializable{
	
	public String id;
	public String name;
	public String fullname;
	public String nid;
	
	public List<City>  city;

	@Override
	public String toString() {
		return "id=" + id + ", name=" + name + ", fullname=" + fullname
				+ ", nid=" + nid + ", city=" + city + "";
	}

	 
	
	

}
