/*
 * Describes one advertisement. parse fills id, title, image URL, link URL and type from JSON and
 * builds an optional AdMapping. The bitmap field is only set by callers, and advToSuper copies the
 * five scalar fields back from an AdvSuper.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import android.graphics.drawable.BitmapDrawable;

import com.ralnevio.onecityapp.core.protocol.SoapItem;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Adv extends SoapItem {
	// 广告Id号
	public int id;
	// 标题
	public String title;
	// 对应的广告图片
	public String imageUrl;
	public BitmapDrawable bitmap;
	// 对应的Url地址
	public String url;
	// 响应Url类型
	public int type;
	/**
	 * Stays null when the node has no "mapping" object.
	 */
	public AdMapping mapping;
	
	public class AdMapping implements Serializable{
		private static final long serialVersionUID = -173403905962992017L;
		private int ceng;
		private String title;
		private ArrayList<Integer> key = new ArrayList<Integer>();
		private String type;
		/**
		 * Missing keys fall back to the opt defaults: 0 for ceng, and an empty string for title
		 * and type. Non-numeric key entries become 0. A null argument leaves every field at its
		 * default with an empty key list.
		 */
		public AdMapping(JSONObject o) {
			if (o != null) {
				ceng = o.optInt("ceng");
				title = o.optString("title");
				 setType(o.optString("type"));
				JSONArray a = o.optJSONArray("key");
				if (a != null) {
					for (int i = 0; i < a.length(); i++) {
						key.add(a.optInt(i));
					}
				}
			}
		}
		public int getCeng() {
			return ceng;
		}
		public void setCeng(int ceng) {
			this.ceng = ceng;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public ArrayList<Integer> getKey() {
			return key;
		}
		public void setKey(ArrayList<Integer> key) {
			this.key = key;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
	}
	
	public Adv(JSONObject node) {
		super(node);
	}

	public Adv() {
		super();
	} 
	
	public void advToSuper(AdvSuper adv)
	{
		// bitmap and mapping are not copied, so an Adv rebuilt from an AdvSuper has both null.
		id = adv.id;
		title = adv.title;
		imageUrl = adv.imageUrl;
		type = adv.type;
		url = adv.url;
	}

	@Override
	public void parse(JSONObject node) throws JSONException {
		// id, title, imageUrl, url and type are required; any missing one throws JSONException.
		id = node.getInt("id");
		title = node.getString("title");
		imageUrl = node.getString("imageUrl");
		url = node.getString("url");
		type = node.getInt("type");
		JSONObject o = node.optJSONObject("mapping");
		if(o != null)
		{
			mapping = new AdMapping(o);
		}
	}
}
