/*
 * Holds a user's profile data as a SoapItem subtype. The constructor sets no fields itself and
 * hands the JSON object to SoapItem. Field values come from parse, which copies fields from
 * same-named keys, and toString prints them as name=value pairs.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.model;

import com.ralnevio.onecityapp.core.protocol.SoapItem;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonSelfEntity extends SoapItem {

	public String headimage;/*头像地址*/
	public String nickname;
	public String username;
	public String mobile;
	public String weixin;
	public String qq;
	public String score;
	public String isign;
	public int sex;
	public String birthday;
	public String province_id;
	public String province;
	public String city_id;
	public String city;
	public String district_id;
	public String district;
	/**
	 * The h_ fields form a second province, city and district set. They are read from their own
	 * h_-prefixed keys, independent of the plain location fields above.
	 */
	public String h_province_id;
	public String h_province;
	public String h_city_id;
	public String h_city;
	public String h_district_id;
	public String h_district;
	public String description;
	/**
	 * type, type_id and designer_status are read with optInt, so a missing or non-numeric value
	 * becomes 0.
	 */
	public int type;
	public String realname;
	public int type_id;
	public String type_name;
	public int designer_status;
	public String remark;


	public PersonSelfEntity(JSONObject object) {
		super(object);
	}

	/**
	 * A null node leaves every field at its previous value instead of throwing. Only opt accessors
	 * are used, so a missing key gives an empty string or 0; for example, a node without
	 * "designer_status" yields designer_status == 0.
	 */
	@Override
	public void parse(JSONObject node) throws JSONException {
		if(node!=null){
			this.headimage = node.optString("headimage");
			this.nickname = node.optString("nickname");
			this.isign = node.optString("isign");
			this.sex = node.optInt("sex");
			this.birthday = node.optString("birthday");
			this.province_id =  node.optString("province_id");
			this.province =  node.optString("province");
			this.city_id =  node.optString("city_id");
			this.city =  node.optString("city");
			this.mobile =  node.optString("mobile");
			this.weixin =  node.optString("weixin");
			this.qq =  node.optString("qq");
			this.score =  node.optString("score");
			this.district_id =  node.optString("district_id");
			this.district =  node.optString("district");
			this.h_province_id =  node.optString("h_province_id");
			this.h_province =  node.optString("h_province");
			this.h_city_id =  node.optString("h_city_id");
			this.h_city =  node.optString("h_city");
			this.h_district_id =  node.optString("h_district_id");
			this.h_district =  node.optString("h_district");
			this.description =  node.optString("description");
			this.type =  node.optInt("type");
			this.realname =  node.optString("realname");
			this.type_id =  node.optInt("type_id");
			this.type_name =  node.optString("type_name");
			this.designer_status =  node.optInt("designer_status");
			this.remark =  node.optString("remark");
		}
	}

	 

	/**
	 * Prints the profile fields; sex, type and the other int fields appear as numbers, with 0 for
	 * values that were absent.
	 */
	@Override
	public String toString() {
		return "headimage=" + headimage + ", nickname="
				+ nickname + ", username=" + username + ", mobile=" + mobile
				+ ", weixin=" + weixin + ", qq=" + qq + ", score=" + score
				+", isign=" + isign + ", sex=" + sex + ", birthday=" + birthday
				+", province_id=" + province_id + ", province=" + province
				+", city_id=" + city_id + ", city=" + city
				+", district_id=" + district_id + ", district=" + district+
				", h_province_id=" + h_province_id + ", h_province=" + h_province+
				", h_city_id=" + h_city_id + ", h_city=" + h_city + 
				", h_district_id=" + h_district_id + ", h_district=" + h_district+
				", description=" + description+
				", realname=" + realname + ", type=" + type + 
				", type_id=" + type_id + ", type_name=" + type_name+
				", designer_status=" + designer_status +
				", remark=" + remark ;
	}

}
