/*
 * Holds one coupon record copied field by field from a JSON object. Money amounts and times stay
 * as the strings the server sent, so any arithmetic or date comparison is left to the caller.
 */
package com.ralnevio.onecityapp.shop.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Without a declared serialVersionUID, the runtime computes one from the class shape, so adding or
 * renaming fields changes it.
 */
public class CouponEntity implements Serializable{
	private int id;						//优惠券编号
	private String coupon_name;		    //优惠券信息
	private String description;		    //说明
	private String adwords;				//广告语
	private String from_time;			//有效期开始时间
	private String to_time;				//有效期结束时间
	/**
	 * The amount is kept as text, exactly as received.
	 */
	private String money;
	private String creation_time;		//创建时间
	private String get_time;			//获取时间
	private String coupon_no;			//优惠券序列号
	/**
	 * Kept as received, like the other time fields, and never parsed here.
	 */
	private String used_time;
	private String required_money;      //使用优惠券的最小金额
	
	public CouponEntity(){
		
	}
	
	/**
	 * optInt yields 0 when "id" is missing or not numeric, and optString yields an empty string
	 * for any missing key. A partial JSON object therefore still builds a coupon, but with blank
	 * fields.
	 */
	public CouponEntity(JSONObject json){
		id = json.optInt("id");
		coupon_name = json.optString("coupon_name");
		description = json.optString("description");
		adwords = json.optString("adwords");
		from_time = json.optString("from_time");
		to_time	= json.optString("to_time");
		money = json.optString("money");
		creation_time = json.optString("creation_time");
		get_time = json.optString("get_time");
		coupon_no = json.optString("coupon_no");
		used_time = json.optString("used_time");	
		required_money = json.optString("required_money");
		
		
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getCoupon_name() {
		return coupon_name;
	}
	public void setCoupon_name(String coupon_name) {
		this.coupon_name = coupon_name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getAdwords() {
		return adwords;
	}
	public void setAdwords(String adwords) {
		this.adwords = adwords;
	}
	public String getFrom_time() {
		return from_time;
	}
	public void setFrom_time(String from_time) {
		this.from_time = from_time;
	}
	public String getTo_time() {
		return to_time;
	}
	public void setTo_time(String to_time) {
		this.to_time = to_time;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getCreation_time() {
		return creation_time;
	}
	public void setCreation_time(String creation_time) {
		this.creation_time = creation_time;
	}
	public String getGet_time() {
		return get_time;
	}
	public void setGet_time(String get_time) {
		this.get_time = get_time;
	}
	public String getCoupon_no() {
		return coupon_no;
	}
	public void setCoupon_no(String coupon_no) {
		this.coupon_no = coupon_no;
	}
	public String getUsed_time() {
		return used_time;
	}
	public void setUsed_time(String used_time) {
		this.used_time = used_time;
	}
	public String getRequired_money() {
		return required_money;
	}
	public void setRequired_money(String required_money) {
		this.required_money = required_money;
	}
	
	

}
