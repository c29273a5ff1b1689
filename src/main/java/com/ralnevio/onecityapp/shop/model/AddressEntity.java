/*
 * Holds a delivery address with every field, ids included, as a string, plus a list of cities.
 * Every field is set one by one through the setters, and nothing here parses or checks the values.
 */
package com.ralnevio.onecityapp.shop.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址。PcdJson fills only the province and its cities (the address picker); the order screen
 * fills the rest from the chosen or default address. Every id is kept as text.
 */
public class AddressEntity implements Serializable {
	private static final long serialVersionUID = -5236325120396384571L;

	private String address_id;
	private String contact;
	private String mobile;
	/**
	 * Ids are text here, unlike the int ids of the myActivity Address model, so comparing one with
	 * an int needs parsing, e.g. "12" to 12.
	 */
	private String province_id;
	private String province;
	private String city_id;
	private String city;
	private String district_id;
	private String district;
	private String address;
	private String zipcode;
	/**
	 * Starts empty rather than null, so getCityList can be iterated before anything is set;
	 * setCityList replaces it with the given list itself, not a copy.
	 */
	private List<City> cityList = new ArrayList<City>();

	public String getAddress_id() {
		return address_id;
	}

	public void setAddress_id(String address_id) {
		this.address_id = address_id;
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

	public String getProvince_id() {
		return province_id;
	}

	public void setProvince_id(String province_id) {
		this.province_id = province_id;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity_id() {
		return city_id;
	}

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict_id() {
		return district_id;
	}

	public void setDistrict_id(String district_id) {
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

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	/**
	 * Returns the held list itself, so adding to it changes this entity.
	 */
	public List<City> getCityList() {
		return cityList;
	}

	public void setCityList(List<City> cityList) {
		this.cityList = cityList;
	}
}
