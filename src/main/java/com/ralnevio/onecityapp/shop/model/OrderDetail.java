/*
 * Holds one goods line of an order for display: goods id, name, picture, chosen attributes, count
 * and unit price. It is a plain bean filled through setters.
 */
package com.ralnevio.onecityapp.shop.model;

import java.io.Serializable;

/**
 * 订单中的一件商品：名称、图片、所选属性（如 "颜色:红 尺码:L"）、数量和单价。
 */
public class OrderDetail implements Serializable {
	private static final long serialVersionUID = 3893760925173602208L;

	private int goodsid;
	private String goodsName;
	private String picture;
	/**
	 * Already a single display text, not a structure, so it is shown as it stands.
	 */
	private String attrs;
	private int count;
	/**
	 * The unit price is text; the line total is not stored, so callers multiply it by count.
	 */
	private String price;

	public int getGoodsid() {
		return goodsid;
	}

	public void setGoodsid(int goodsid) {
		this.goodsid = goodsid;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getAttrs() {
		return attrs;
	}

	public void setAttrs(String attrs) {
		this.attrs = attrs;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
