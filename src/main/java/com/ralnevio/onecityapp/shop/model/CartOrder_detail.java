/*
 * Holds one line of a shopping cart: the goods, how many, their price and points as text, and the
 * chosen attributes as AttrNode objects. It is built from one cart JSON object or filled through
 * setters, and its check flag is only set by the screens.
 */
package com.ralnevio.onecityapp.shop.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车中的一件商品。
 * Keys: cartid, goods_id, goods_name, goods_number, goods_price, jfcount, picture, subtotal
 * (goods_price times goods_number), attrs (the chosen attributes, each group with its chosen option
 * under "sub"; an array or a string holding one).
 */
public class CartOrder_detail implements Serializable {
	private static final long serialVersionUID = -2310452815643018342L;

	private int cartid;
	private String goods_id;
	private String goods_name;
	private int goods_number;
	private String goods_price;
	private String jfcount;
	private String picture;
	private String subtotal;
	/**
	 * Starts as an empty list, so getAttrs never returns null unless setAttrs is given null.
	 */
	private List<AttrNode> attrs = new ArrayList<AttrNode>();
	/**
	 * 选中状态，只在界面上使用
	 */
	private boolean check;

	public CartOrder_detail() {
	}

	/**
	 * Missing keys fall back to optString's "" and optInt's 0, except goods_price and subtotal,
	 * which fall back to "0". A malformed attrs text, or an entry that is not an object, throws
	 * JSONException to the caller.
	 */
	public CartOrder_detail(JSONObject json) throws JSONException {
		cartid = json.optInt("cartid");
		goods_id = json.optString("goods_id");
		goods_name = json.optString("goods_name");
		goods_number = json.optInt("goods_number");
		goods_price = json.optString("goods_price", "0");
		jfcount = json.optString("jfcount");
		picture = json.optString("picture");
		subtotal = json.optString("subtotal", "0");
		// optString yields the JSON text whether attrs arrived as an array or as a string, so the
		// text is parsed again here and both forms give the same list.
		String strAttrs = json.optString("attrs");
		// An absent attrs key gives "", which leaves the list empty instead of failing in the
		// JSONArray parser.
		if (strAttrs.length() > 0) {
			JSONArray array = new JSONArray(strAttrs);
			for (int i = 0; i < array.length(); i++) {
				attrs.add(new AttrNode(array.getJSONObject(i)));
			}
		}
	}

	public int getCartid() {
		return cartid;
	}

	public void setCartid(int cartid) {
		this.cartid = cartid;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public int getGoods_number() {
		return goods_number;
	}

	public void setGoods_number(int goods_number) {
		this.goods_number = goods_number;
	}

	public String getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}

	public String getJfcount() {
		return jfcount;
	}

	public void setJfcount(String jfcount) {
		this.jfcount = jfcount;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getSubtotal() {
		return subtotal;
	}

	public void setSubtotal(String subtotal) {
		this.subtotal = subtotal;
	}

	public List<AttrNode> getAttrs() {
		return attrs;
	}

	public void setAttrs(List<AttrNode> attrs) {
		this.attrs = attrs;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
