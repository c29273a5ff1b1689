/*
 * Copies eight string fields out of a JSON object. Missing keys become empty strings.
 */
package com.ralnevio.onecityapp.shop.model;

import org.json.JSONObject;

public class WeiXin {
	public String appid;
	public String partnerid;
	public String prepayid;
	public String Sign_package;
	public String noncestr;
	public String timestamp;
	public String sign;
	public String apikey;
	
	public WeiXin() {
	}
	public WeiXin(JSONObject obj){
		appid = obj.optString("appid");
		partnerid = obj.optString("partnerid");
		prepayid = obj.optString("prepayid");
		// The "package" key is stored in Sign_package, because package is a reserved word in Java.
		Sign_package = obj.optString("package");
		noncestr = obj.optString("noncestr");
		timestamp = obj.optString("timestamp");
		sign = obj.optString("sign");
		apikey = obj.optString("apikey");
	}
}
