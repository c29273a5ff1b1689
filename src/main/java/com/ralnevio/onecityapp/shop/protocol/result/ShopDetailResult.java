/*
 * Holds one shop's detail fields behind getters and setters. Its parse override ignores the JSON
 * node it is given. Instead, test() assigns one fixed set of literal values to every field, so
 * each parse gives the same result whatever the input. toString prints all nine fields for
 * logging.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapItem;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailResult extends SoapItem {
	/** 个体id */
	public int id;
	/** 图标 */
	public String iconURL;
	/** 标题 */
	public String title;
	/** Vip等级 */
	public String vipText;
	/** Vip图标 */
	public String vipIconURL;
	/** 范围 */
	public String shopRange;
	/** 个体简介 */
	public String snipping;

	/** 电话 */
	private String phoneNumber;
	/** 联系人 */
	private String contact;

	/**
	 * The node argument is never read, so the content of the JSON has no effect on the fields.
	 */
	@Override
	public void parse(JSONObject node) throws JSONException {
		test();
	}

	/** 测试数据 */
	private void test() {
		id = 0;
		iconURL = "";
		title = "深圳某某某有限公司";
		vipText = "黄冠";
		vipIconURL = "";
		shopRange = "深圳市南山区";
		snipping = "深圳某某某有限公司位于深圳市南山区";
		phoneNumber = "0755-00000000";
		contact = "张三";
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVipText() {
		return vipText;
	}

	public void setVipText(String vipText) {
		this.vipText = vipText;
	}

	public String getVipIconURL() {
		return vipIconURL;
	}

	public void setVipIconURL(String vipIconURL) {
		this.vipIconURL = vipIconURL;
	}

	public String getShopRange() {
		return shopRange;
	}

	public void setShopRange(String shopRange) {
		this.shopRange = shopRange;
	}

	public String getSnipping() {
		return snipping;
	}

	public void setSnipping(String snipping) {
		this.snipping = snipping;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	/**
	 * Lists every field, the private phone and contact included, in declaration order.
	 */
	@Override
	public String toString() {
		return "ShopDetailResult [id=" + id + ", iconURL=" + iconURL
				+ ", title=" + title + ", vipText=" + vipText
				+ ", vipIconURL=" + vipIconURL + ", shopRange=" + shopRange
				+ ", snipping=" + snipping + ", phoneNumber=" + phoneNumber
				+ ", contact=" + contact + "]";
	}
}
