/*
 * Reads the integers interval and left from a JSON object into a serializable holder; reading
 * stops at the first missing or non-integer key, leaving that field and any after it at 0.
 */
package com.ralnevio.onecityapp.shop.activity.homeActivity.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品抢购倒计时实体类
 * 
 *
 */
public class Panicprodtime implements java.io.Serializable {
	

	private int interval;
	private int left;
	
	
	public Panicprodtime(JSONObject panic_timeObject){
		try {
			setInterval(panic_timeObject.getInt("interval"));
			setLeft(panic_timeObject.getInt("left"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}
	
	
	
	
}
