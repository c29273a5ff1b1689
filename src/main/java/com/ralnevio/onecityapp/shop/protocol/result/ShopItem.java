/*
 * Builds one shop record from a JSON object, either through the node constructor or by calling
 * parse on an instance. Optional keys are guarded with isNull. Five keys are required: "name",
 * "logoImageUrl", "description", "address" and "phone". A JSONException in the node constructor is
 * caught and printed, so the object keeps every field that parse set before the failing key.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapItem;
import com.ralnevio.onecityapp.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopItem extends SoapItem {

	/** 商户用户ID */
	public int userId;
	/** 商户ID */
	public int shopId;
	/** 会员昵称 */
	public String nickname;
	/** 会员头像 */
	public String portraitImageUrl;
	/** 商铺名称 */
	public String shopName;
	/** 商铺logo */
	public String logoImageUrl;
	/** 店铺等级Id */
	public int level = 1;
	/**
	 * Filled from the "levelname" key when present.
	 */
	public String levelNmae;
	/** 商铺描述 */
	public String description;
	/** 商铺地址 */
	public String address;
	/** 商铺电话 */
	public String phone;
	/** 商铺邮箱 */
	public String email;
	/** 商铺网址 */
	public String website;

	/** 官方网站 */
	public String officialWebsite;
	/** 是否推荐 */
	public boolean recommended;
	/** 商铺分类 */
	public String category;
	/** 商铺图片 */
	public String[] imageUrls;
	/** 坐标x */
	public double longitude;
	/** 坐标y */
	public double latitude;
	/** 距离 */
	public int distance;

	/**
	 * Swallows JSONException, so callers always get an object back. If "name" is missing, for
	 * example, every field after shopId, nickname and portraitImageUrl keeps its default.
	 */
	public ShopItem(JSONObject node) {
		try {
			parse(node);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public ShopItem() {
		super();
	}

	@Override
	public void parse(JSONObject node) throws JSONException {
		if (!node.isNull("userId"))
			userId = node.getInt("userId");
		// When both "shopId" and "id" are present, "id" wins because it is read second.
		if (!node.isNull("shopId"))
			shopId = node.getInt("shopId");
		if (!node.isNull("id"))
			shopId = node.getInt("id");
		if (!node.isNull("nickname"))
			nickname = node.getString("nickname");
		if (!node.isNull("portraitImageUrl"))
			portraitImageUrl = ""
					+ node.getString("portraitImageUrl");
		// Required key with no isNull guard. Here and below, a missing key throws and ends the
		// parse.
		shopName = node.getString("name");
		logoImageUrl = ""
				+ node.getString("logoImageUrl");
		if (!node.isNull("levelid"))
			level = node.getInt("levelid");
		if (!node.isNull("levelname"))
			levelNmae = node.getString("levelname");
		description = node.getString("description");
		address = node.getString("address");
		phone = node.getString("phone");
		if (!node.isNull("email"))
			email = node.getString("email");

		if (!node.isNull("site_url"))
			website = node.getString("site_url");

		if (!node.isNull("officialWebsite"))
			officialWebsite = node.getString("officialWebsite");
		// Only the integer 1 counts as recommended, and any other number gives false.
		if (!node.isNull("recommended"))
			recommended = (node.getInt("recommended") == 1 ? true : false);
		if (!node.isNull("category"))
			category = node.getString("category");
		// Splits on commas, so "a.jpg,b.jpg" gives two URLs. An empty string gives a one-element
		// array holding an empty string.
		if (!node.isNull("imageUrls"))
			imageUrls = node.getString("imageUrls").split(",");
		// Coordinates are read only when the text is non-empty by Util.isEmpty, because getDouble
		// throws on an empty string. Otherwise they stay 0.0.
		if (!node.isNull("longitude") && !Util.isEmpty(node.optString("longitude")))
			longitude = node.getDouble("longitude");
		if (!node.isNull("latitude") && !Util.isEmpty(node.optString("latitude")))
			latitude = node.getDouble("latitude");
	}
}
