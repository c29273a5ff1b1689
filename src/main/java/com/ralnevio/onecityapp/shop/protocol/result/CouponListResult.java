/*
 * Turns a JSON reply string into a coupon list or an error message. parseData reads the integer
 * "flag" first. On 1 it treats "msg" as a JSON array string and builds one CouponEntity per
 * element; otherwise it copies "msg" as plain text.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;
import com.ralnevio.onecityapp.shop.model.CouponEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponListResult extends SoapResult{

	/**
	 * Only ever appended to, never cleared, so parsing two replies into one object accumulates
	 * both sets of coupons.
	 */
	public ArrayList<CouponEntity> couponEntities=new ArrayList<CouponEntity>();
	public int flag;
	public String msg;

	@Override
	public void parseData(String data) throws Exception {
		
		JSONObject jsonObject=new JSONObject(data);
		flag=jsonObject.getInt("flag");
		// A malformed "msg" is printed and thrown again to the caller; coupons parsed before the
		// failure stay in couponEntities.
		try {
			if(flag==1){
				JSONArray jsonArray=new JSONArray(jsonObject.getString("msg"));
				
				for (int i = 0; i <jsonArray.length(); i++) {
					CouponEntity couponEntity=new CouponEntity(jsonArray.getJSONObject(i));
					couponEntities.add(couponEntity);
				}
			}else {
				msg=jsonObject.getString("msg");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

}
