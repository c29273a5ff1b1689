/*
 * Holds one delivery address as plain fields, filled either from a JSON object by the second
 * constructor or one by one through the setters after the empty constructor. The numeric ids are
 * ints, while userid and the text parts are strings.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 收货地址（addresslist 的一项）。
 * Keys: address_id, userid, contact, mobile, province_id, province, city_id, city, district_id,
 * district, address, zipcode, default_flag (1 = the default address). Missing keys give 0 or "".
 */
public class Address implements Serializable {
	private static final long serialVersionUID = -1832954521638420313L;

	private int address_id;
	/**
	 * userid is read with optString, so a numeric id in the JSON comes back as its text, e.g. 15
	 * as "15".
	 */
	private String userid;
	private String contact;
	private String mobile;
	private int province_id;
	private String province;
	private int city_id;
	private String city;
	private int district_id;
	private String district;
	private String address;
	private int zipcode;
	private int default_flag;

	/**
	 * Leaves every string null and every number 0; callers fill it through the setters.
	 */
	public Address() {
	}

	/**
	 * Each key is read with optInt or optString, so an absent or wrongly typed value never throws;
	 * optInt also converts a numeric string, e.g. "12" to 12.
	 */
	public Address(JSONObject json) {
		address_id = json.optInt("address_id");
		userid = json.optString("userid");
		contact = json.optString("contact");
		mobile = json.optString("mobile");
		province_id = json.optInt("province_id");
		province = json.optString("province");
		city_id = json.optInt("city_id");
		city = json.optString("city");
		district_id = json.optInt("district_id");
		district = json.optString("district");
		address = json.optString("address");
		// The zipcode is kept as an int, so text such as "010020" is stored as 10020, and a value
		// that is not a number is stored as 0.
		zipcode = json.optInt("zipcode");
		default_flag = json.optInt("default_flag");
	}

	public int getAddress_id() {
		return address_id;
	}

	public void setAddress_id(int address_id) {
		this.address_id = address_id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getProvince_id() {
		return province_id;
	}

	public void setProvince_id(int province_id) {
		this.province_id = province_id;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public int getCity_id() {
		return city_id;
	}

	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getDistrict_id() {
		return district_id;
	}

	public void setDistrict_id(int district_id) {
		this.district_id = district_id;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getZipcode() {
		return zipcode;
	}

	public void setZipcode(int zipcode) {
		this.zipcode = zipcode;
	}

	public int getDefault_flag() {
		return default_flag;
	}

	public void setDefault_flag(int default_flag) {
		this.default_flag = default_flag;
	}
}
