/*
 * Holds one image entry's id, icon URL, title, snippet and date. parse ignores the node it
 * receives and calls test, which assigns the same fixed values each time, so every parsed
 * ImageItem ends up identical.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapItem;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageItem extends SoapItem {
	private int id;
	public String iconURL;
	public String tilte;
	public String snipe;
	public String date;

	/**
	 * Never reads node, so passing null is allowed; ImageItemsResult relies on this when it calls
	 * parse(null).
	 */
	@Override
	public void parse(JSONObject node) throws JSONException {
		test();
	}

	private void test() {
		id = 0;
		iconURL = "";
		tilte = "图片介绍";
		snipe = "简介";
		date = "2012年9月12日";
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIconURL() {
		return iconURL;
	}

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}

	public String getTilte() {
		return tilte;
	}

	public void setTilte(String tilte) {
		this.tilte = tilte;
	}

	public String getSnipe() {
		return snipe;
	}

	public void setSnipe(String snipe) {
		this.snipe = snipe;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	@Override
	public String toString() {
		return "ImageItem [id=" + id + ", iconURL=" + iconURL + ", tilte=" + tilte + ", snipe=" + snipe + ", date=" + date + "]";
	}

}
