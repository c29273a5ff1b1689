/*
 * Serializable holder for one city record whose public fields callers set directly; toString
 * prints every field as comma-separated name=value pairs.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.model;

import java.io.Serializable;

public class City implements Serializable{
	
	public String id;/*1*/  
	public String name;/*北京市*/  
	public String fullname;/*北京市*/  
	public String nid;
	public String nparentid;
	public String parentid;
	
 
	@Override
	public String toString() {
		return "id=" + id + ", name=" + name + ", fullname=" + fullname
				+ ", nid=" + nid + ", nparentid=" + nparentid + ", parentid="
				+ parentid ;
	}

	 

	
}
