/*
 * Parses the advertisement response into a large top list and a small bottom list, and loads
 * bitmaps for the small ads. advToSuper rebuilds both lists from a serializable AdvSuperResult.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.ralnevio.onecityapp.core.protocol.SoapResult;
import com.ralnevio.onecityapp.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvResult extends SoapResult {
	public List<Adv> list;
	public List<Adv> smallAd;

	@Override
	public void parseData(String msg) throws Exception {
		JSONObject json = new JSONObject(msg);
		if(json.getInt("flag") == 1)
		{
			json = new JSONObject(json.getString("msg"));
			//大广告
			if(!json.isNull("top"))
			{
				JSONArray a = json.getJSONArray("top");
				list = new ArrayList<Adv>();
				for (int i = 0; i < a.length(); i++) {
					JSONObject node = a.getJSONObject(i);
					Adv ad = new Adv(node);
					list.add(ad);
				}
			}
			//小广告
			if(!json.isNull("bottom"))
			{
				smallAd = new ArrayList<Adv>();
				JSONArray s = json.getJSONArray("bottom");
				for (int i = 0; i < s.length(); i++) {
					// optJSONObject yields null for a non-object entry, and that null is passed to
					// the Adv constructor.
					Adv adv = new Adv(s.optJSONObject(i));
					smallAd.add(adv);
					//加载图片
					if(adv.imageUrl != null && adv.imageUrl.length()>5)
					{
						Bitmap bmp = ImageLoader.getInstance().getBitmap(new ImageLoader.Imager(adv.imageUrl,null));
						if(bmp != null)
							adv.bitmap = new BitmapDrawable(bmp);
					}
				}
			}
		}
	}

	public void advToSuper(AdvSuperResult result ) {
		// Unlike parseData, this always leaves both lists non-null. It iterates result.list and
		// result.smallAd directly, and AdvSuperResult.advToSuper always sets both of them.
		list = new ArrayList<Adv>();
		smallAd = new ArrayList<Adv>();
		
		for (AdvSuper s : result.list) {
			Adv adv = new Adv();
			adv.advToSuper(s);
			list.add(adv);
		}
		
		for (AdvSuper s : result.smallAd) {
			Adv adv = new Adv();
			adv.advToSuper(s);
			//加载图片
			if(adv.imageUrl != null && adv.imageUrl.length()>5)
			{
				Bitmap bmp = ImageLoader.getInstance().getBitmap(new ImageLoader.Imager(adv.imageUrl,null));
				if(bmp != null)
					adv.bitmap = new BitmapDrawable(bmp);
			}
			smallAd.add(adv);
		}
	}
}
