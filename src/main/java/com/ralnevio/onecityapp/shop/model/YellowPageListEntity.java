/*
 * Holds one listing entry read from JSON. All nine fields are strings, including the counts that
 * the detail class keeps as ints.
 */
package com.ralnevio.onecityapp.shop.model;

import java.io.Serializable;

import org.json.JSONObject;

public class YellowPageListEntity implements Serializable {

	private static final long serialVersionUID = 235113032928140212L;
	public String shopid;
	public String shop_name;
	public String telephone;
	public String description;
	public String creation_time;
	/**
	 * Stored as text, so sorting or adding these counts needs parsing first.
	 */
	public String comment_count;
	public String logo_pic;
	public String share_count;
	public String collect_count;

	public YellowPageListEntity() {
	}
	
	/**
	 * Each missing key becomes an empty string, so no field is null after this constructor. With
	 * the no-argument constructor, every field stays null.
	 */
	public YellowPageListEntity(JSONObject json) {
		shopid = json.optString("shopid");
		shop_name = json.optString("shop_name");
		telephone = json.optString("telephone");
		description = json.optString("description");
		logo_pic = json.optString("logo_pic");
		creation_time = json.optString("creation_time");
		comment_count = json.optString("comment_count");
		collect_count = json.optString("collect_count");
		share_count = json.optString("share_count");
		
	}

	@Override
	public String toString() {
		// The output order differs from the field order: logo_pic comes before creation_time, and
		// collect_count before share_count.
		return "shopid=" + shopid + ", shop_name=" + shop_name + ", telephone="
				+ telephone + ", description=" + description + ", logo_pi="
				+ logo_pic + ", creation_time=" + creation_time
				+ ", comment_count=" + comment_count + ", collect_count="
				+ collect_count + ", share_count=" + share_count;
	}

}
