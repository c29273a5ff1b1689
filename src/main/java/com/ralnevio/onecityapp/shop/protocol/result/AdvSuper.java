/*
 * Holds the five scalar fields of an advertisement. advToSuper copies them from an Adv and leaves
 * the bitmap and mapping behind.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 由于Bitmap无法序列化, 新增该结果集以便序列化
 */
public class AdvSuper extends SoapItem{
	// 广告Id号
	public int id;
	// 标题
	public String title;
	// 对应的广告图片
	public String imageUrl;
	// 对应的Url地址
	public String url;
	// 响应Url类型
	public int type;
	
	public AdvSuper(JSONObject node) {
		super(node);
	}

	public AdvSuper() {
		super();
	} 
	
	public void advToSuper(Adv adv)
	{
		id = adv.id;
		title = adv.title;
		imageUrl = adv.imageUrl;
		type = adv.type;
		url = adv.url;
	}

	@Override
	public void parse(JSONObject node) throws JSONException {
	}
}
