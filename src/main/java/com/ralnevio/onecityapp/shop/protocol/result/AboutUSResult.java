/*
 * Holds the company profile returned by the server: parse copies eight JSON keys into public
 * fields, then hands the logo URL to ImageLoader.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapItem;
import com.ralnevio.onecityapp.utils.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUSResult extends SoapItem {
	// 编号
	public int id;
	// 公司名称
	public String companyName;
	// 电话
	public String phoneNumber;
	// 官方网站
	public String website;
	// 公司简介
	public String introduction;
	// email
	public String email;
	// 地址
	public String address;
	// logo图片
	public String logoUrl;
	
	public AboutUSResult(JSONObject node) {
		super(node);
	}
	
	@Override
	public void parse(JSONObject node) throws JSONException {
		// Every key is read with getInt or getString, so a missing key throws JSONException and
		// parsing stops. The keys differ from the field names: "description" fills introduction
		// and "name" fills companyName.
		id = node.getInt("id");
		phoneNumber = node.getString("phone");
		website = node.getString("officialWebsite");
		introduction = node.getString("description");
		email = node.getString("email");
		address = node.getString("address");
		companyName = node.getString("name");
		logoUrl =node.getString("logoImageUrl");
		// The bitmap returned by ImageLoader is not stored on this object.
		ImageLoader.getInstance().getBitmap(new ImageLoader.Imager(logoUrl, null));
	} 
}
