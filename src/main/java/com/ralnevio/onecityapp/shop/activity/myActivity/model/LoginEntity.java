/*
 * Holds a logged-in user's profile. It can be filled field by field after the empty constructor,
 * or in one step from a JSON object. The JSON constructor copies each of the twenty fields from
 * the key of the same name, and toString prints them all as name=value pairs.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.model;

import java.io.Serializable;

import org.json.JSONObject;

public class LoginEntity implements Serializable {

	public String id;
	public String username;
	public String nickname;
	public String headimage;
	public String birthday;
	public int sex;
	public String mobile;
	public String email;
	public String weixin;
	public String qq;
	public String score;
	public String province_id;
	public String city_id;
	public String district_id;
	public String province;
	public String city;
	public String district;
	public String isgin;
	public int sign_count;
	public int signed;
	
	
	/**
	 * Leaves every String field null and every int field 0 until the caller assigns them.
	 */
	public LoginEntity() {
		super();
	}


	/**
	 * Uses only opt accessors, so a missing key never throws: String fields become an empty string
	 * and int fields become 0. For example, a response without "sex" gives sex == 0, the same as
	 * an explicit 0.
	 */
	public LoginEntity(JSONObject object) {
		super();
		this.id = object.optString("id");
		this.username = object.optString("username");
		this.nickname = object.optString("nickname");
		this.headimage = object.optString("headimage");
		this.birthday =  object.optString("birthday");
		this.sex = object.optInt("sex");
		this.mobile = object.optString("mobile");
		this.email =  object.optString("email");
		this.weixin = object.optString("weixin");
		this.qq = object.optString("qq");
		this.score = object.optString("score");
		this.province_id = object.optString("province_id");
		this.city_id = object.optString("city_id");
		this.district_id =  object.optString("district_id");
		this.province =  object.optString("province");
		this.city =  object.optString("city");
		this.district =  object.optString("district");
		this.isgin =  object.optString("isgin");
		this.sign_count =  object.optInt("sign_count");
		this.signed =  object.optInt("signed");
	}

	@Override
	public String toString() {
		return "id=" + id + ", username=" + username + ", nickname="
				+ nickname + ", headimage=" + headimage + ", birthday="
				+ birthday + ", sex=" + sex + ", mobile=" + mobile + ", email="
				+ email + ", weixin=" + weixin + ", qq=" + qq + ", score="
				+ score + ", province_id=" + province_id + ", city_id="
				+ city_id + ", district_id=" + district_id + ", province="
				+ province + ", city=" + city + ", district=" + district
				+ ", isgin=" + isgin + ", sign_count=" + sign_count
				+ ", signed=" + signed;
	}

}
