/*
 * Builds a serializable shop record from a JSON object, copying plain fields through the setters
 * and turning the nested images and products arrays into a string array and a list of
 * RecommendProductEntity, each built by that class's own JSON constructor. Keys are read in a
 * fixed order inside one try block, so a missing or wrongly typed required key stops the parse
 * there and leaves every later field at its default. The no-argument constructor leaves all fields
 * unset for callers that fill them through setters, and toString dumps most fields as one line.
 */
package com.ralnevio.onecityapp.shop.activity.homeActivity.model;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessShopEntity implements java.io.Serializable {
	
	private String phone;
	private String form_time;
	private String to_time;
	private String logoImage;
	private String nickname;
	private String userid;
	private String shopcat_name;
	private int recommended;
	private String shopname;
	private int shopcat_id;
	private int levelid;
	private String username;
	private int shopid;
	private String officialWebsite;
	private String Email;
	private String address;
	private String longitude;
	private String latitude;
	private String levelname;
	private String site_url;
	/**
	 * Both counts are kept as the strings the JSON gives, unlike recommended and the ids, which
	 * are read with getInt.
	 */
	private String collect_count;
	private String product_count;
	
	

	private String description;
	
	
	/**
	 * Starts as an empty array, not null, so a shop without an images key still reports length 0.
	 */
	private String[] imageUrls = new String[]{};
	/**
	 * Stays null unless the JSON has a products key; an empty products array gives an empty list
	 * instead.
	 */
	public List<RecommendProductEntity> proDuctList;
	public BusinessShopEntity(){}
	
	@SuppressLint("NewApi")
	public BusinessShopEntity(JSONObject shopObject){
		try {
			setPhone(shopObject.getString("phone"));
			collect_count = shopObject.getString("collect_count");
			product_count = shopObject.getString("product_count");
			
			setLogoImage(shopObject.getString("logoImage"));
			setNickname(shopObject.getString("nickname"));
			
			// The JSON key is from_time, stored in the field named form_time.
			if(shopObject.has("from_time")){
				setForm_time(shopObject.getString("from_time"));
			}
			if(shopObject.has("to_time")){
				setTo_time(shopObject.getString("to_time"));
			}
			setUserid(shopObject.getString("userid"));
			setShopcat_name(shopObject.getString("shopcat_name"));
			setRecommended(shopObject.getInt("recommended"));
			setShopname(shopObject.getString("shopname"));
			setShopcat_id(shopObject.getInt("shopcat_id"));
			setLevelid(shopObject.getInt("levelid"));
			setUsername(shopObject.getString("username"));
			setShopid(shopObject.getInt("shopid"));
			setOfficialWebsite(shopObject.getString("officialWebsite"));
			setAddress(shopObject.getString("address"));
			setLongitude(shopObject.getString("longitude"));
			setLatitude(shopObject.getString("latitude"));
			setLevelname(shopObject.getString("levelname"));
			setSite_url(shopObject.getString("site_url"));
			
			if(shopObject.has("images")){
				// The value is read as text and reparsed as a JSON array before its elements are
				// copied out as strings.
				JSONArray imageArray = new JSONArray(shopObject.getString("images"));
				int imageLenght = imageArray.length();
				// Replaces the default empty array with one sized to the JSON array, so JSON index
				// i maps to imageUrls[i].
				imageUrls = new String[imageLenght];
				for (int i = 0; i < imageLenght; i++) {
					imageUrls[i] = imageArray.getString(i);
				}
			}
			
			if(shopObject.has("products")){
				// Each entry must be a JSON object or getJSONObject throws, which abandons the
				// remaining products and skips the Email and description reads below. A product
				// whose own constructor meets a bad key catches that itself, so it is still added,
				// only partly filled.
				JSONArray shopmainArray = new JSONArray(shopObject.getString("products"));
				proDuctList = new ArrayList<RecommendProductEntity>();
				int shopmainList = shopmainArray.length();
				for (int i = 0; i < shopmainList; i++) {
					RecommendProductEntity proDouct = new RecommendProductEntity(shopmainArray.getJSONObject(i));
					proDuctList.add(proDouct);
				}
			}
			
			// Email and description are optional; when absent they stay null.
			if(shopObject.has("Email")){
				setEmail(shopObject.getString("Email"));
			}
			
			if(shopObject.has("description")){
				setDescription(shopObject.getString("description"));
			}
		} catch (JSONException e) {
			// Parse errors are only printed; the caller still gets an object holding whatever
			// fields were reached, with no flag saying parsing stopped early.
			e.printStackTrace();
		}
	}

	public String[] getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(String[] imageUrls) {
		this.imageUrls = imageUrls;
	}
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}



	public String getCollect_count() {
		return collect_count;
	}

	public void setCollect_count(String collect_count) {
		this.collect_count = collect_count;
	}

	public String getProduct_count() {
		return product_count;
	}

	public void setProduct_count(String product_count) {
		this.product_count = product_count;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getForm_time() {
		return form_time;
	}

	public void setForm_time(String form_time) {
		this.form_time = form_time;
	}

	public String getTo_time() {
		return to_time;
	}

	public void setTo_time(String to_time) {
		this.to_time = to_time;
	}

	public String getLogoImage() {
		return logoImage;
	}

	public void setLogoImage(String logoImage) {
		this.logoImage = logoImage;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getShopcat_name() {
		return shopcat_name;
	}

	public void setShopcat_name(String shopcat_name) {
		this.shopcat_name = shopcat_name;
	}

	public int getRecommended() {
		return recommended;
	}

	public void setRecommended(int recommended) {
		this.recommended = recommended;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public int getShopcat_id() {
		return shopcat_id;
	}

	public void setShopcat_id(int shopcat_id) {
		this.shopcat_id = shopcat_id;
	}

	public int getLevelid() {
		return levelid;
	}

	public void setLevelid(int levelid) {
		this.levelid = levelid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getShopid() {
		return shopid;
	}

	public void setShopid(int shopid) {
		this.shopid = shopid;
	}

	public String getOfficialWebsite() {
		return officialWebsite;
	}

	public void setOfficialWebsite(String officialWebsite) {
		this.officialWebsite = officialWebsite;
	}

	public String getEmail() {
		return Email;
	}

	/**
	 * Stores into the field spelled Email; the parameter differs only in case, so no this
	 * qualifier is needed.
	 */
	public void setEmail(String email) {
		Email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLevelname() {
		return levelname;
	}

	public void setLevelname(String levelname) {
		this.levelname = levelname;
	}

	public String getSite_url() {
		return site_url;
	}

	public void setSite_url(String site_url) {
		this.site_url = site_url;
	}
	
	@Override
	public String toString() {
		// Images are expanded with Arrays.toString, while products print through the list's
		// toString, which uses each RecommendProductEntity's inherited Object toString.
		return "phone=" + phone + ", logoImage=" + logoImage
				+ ", nickname=" + nickname + ", userid=" + userid
				+ ", shopcat_name=" + shopcat_name + ", recommended="
				+ recommended + ", shopname=" + shopname + ", shopcat_id="
				+ shopcat_id + ", levelid=" + levelid + ", username="
				+ username + ", shopid=" + shopid + ", officialWebsite="
				+ officialWebsite + ", Email=" + Email
				+ ", address=" + address + ", longitude=" + longitude
				+ ", latitude=" + latitude + ", levelname=" + levelname
				+ ", site_url=" + site_url + ", collect_count="
				+ collect_count + ", product_count=" + product_count
				+ ", description=" + description + ", imageUrls="
				+ Arrays.toString(imageUrls) + ", proDuctList=" + proDuctList;
	}
	
	
	
}
