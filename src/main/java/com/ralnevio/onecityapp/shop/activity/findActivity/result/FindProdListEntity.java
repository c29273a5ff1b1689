/*
 * Serializable record for one product in a search or list result, filled field by field from a
 * JSON object. It carries the product's counts, stock, prices, shop reference, contact data,
 * coordinates and delivery and points-purchase settings.
 */
package com.ralnevio.onecityapp.shop.activity.findActivity.result;

import java.io.Serializable;

import org.json.JSONObject;

public class FindProdListEntity implements Serializable {

	public String id;
	public String name;
	/**
	 * The counts, flags and stock are ints, read with optInt. A numeric string such as "12" is
	 * coerced to 12, and a non-numeric value gives 0.
	 */
	public int collect_count;
	public int share_count;
	public int comment_count;
	public String phone;
	public String image;
	public int recommended;
	public int panic_buy;
	public String shopname;
	public String shopid;
	public String userId;
	/**
	 * The three prices stay as strings exactly as sent, so nothing is rounded and an absent price
	 * is an empty string rather than zero.
	 */
	public String price;
	public String discount_price;
	public String panic_buy_price;
	public int sale_count;
	public int onhand;
	public String send_type;
	/**
	 * The coordinates are kept as strings. Callers must parse them before using them as numbers.
	 */
	public String latitude;
	public String longitude;
	public int jfbuy_type;
	public int jfcount;

	public FindProdListEntity() {
		super();
	}

	/**
	 * optInt yields 0 and optString yields "" for absent keys. comment_count is read here
	 * like the other counts.
	 */
	public FindProdListEntity(JSONObject obj) {
		id = obj.optString("id");
		name = obj.optString("name");
		collect_count = obj.optInt("collect_count");
		share_count = obj.optInt("share_count");
		comment_count = obj.optInt("comment_count");
		phone = obj.optString("phone");
		image = obj.optString("image");
		recommended = obj.optInt("recommended");
		panic_buy = obj.optInt("panic_buy");
		shopname = obj.optString("shopname");
		shopid = obj.optString("shopid");
		userId = obj.optString("userId");
		price = obj.optString("price");
		discount_price = obj.optString("discount_price");
		panic_buy_price = obj.optString("panic_buy_price");
		sale_count = obj.optInt("sale_count");
		onhand = obj.optInt("onhand");
		send_type = obj.optString("send_type");
		latitude = obj.optString("latitude");
		longitude = obj.optString("longitude");
		jfbuy_type = obj.optInt("jfbuy_type");
		jfcount = obj.optInt("jfcount");

	}

	@Override
	public String toString() {
		return "id=" + id + ", name=" + name + ", collect_count=" + collect_count
				+ ", share_count=" + share_count + "" + ", comment_count="
				+ comment_count + ", phone=" + phone + ", image=" + image
				+ ", recommended=" + recommended + ", panic_buy=" + panic_buy
				+ ", shopname=" + shopname + ", shopid=" + shopid + ", userId="
				+ userId + ", price=" + price + ", discount_price="
				+ discount_price + ", panic_buy_price=" + panic_buy_price
				+ ", sale_count=" + sale_count + ", onhand=" + onhand
				+ ", send_type=" + send_type + ", latitude=" + latitude
				+ ", longitude=" + longitude + ", jfbuy_type=" + jfbuy_type
				+ ", jfcount=" + jfcount;
	}

}
