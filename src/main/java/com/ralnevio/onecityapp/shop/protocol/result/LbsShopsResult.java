/*
 * Parses nearby shops that arrive as an object keyed "0", "1", "2" and so on rather than as an
 * array. Keys are read in order until the first one that is missing or null, and each entry's
 * fields are copied into a new ShopItem appended to items. Any flag other than 1 stores msg as
 * text instead.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;

import java.util.ArrayList;

import org.json.JSONObject;

public class LbsShopsResult extends SoapResult {

	private static final long serialVersionUID = 7093065104516832482L;
	private int flag;
	private String msg;
	private ArrayList<ShopItem> items = new ArrayList<ShopItem>();

	@Override
	public void parseData(String json) throws Exception {
		JSONObject obj = new JSONObject(json);
		this.flag = obj.getInt("flag");
		if (flag == 1) {
			JSONObject msg = new JSONObject(obj.getString("msg"));
			// The loop ends at the first missing or null key, so an object with keys 0, 1 and 3
			// yields two items and key 3 is skipped.
			for (int i = 0; i < Integer.MAX_VALUE; i++) {
				if (msg.isNull(i + "")) {
					break;
				}
				System.out.println("========>" + msg.getJSONObject(i + ""));
				JSONObject o = msg.getJSONObject(i + "");
				ShopItem item = new ShopItem();
				item.shopId = o.optInt("shopid");
				item.shopName = o.optString("name");
				item.level = o.optInt("level");
				item.description = o.optString("description");
				item.address = o.optString("address");
				item.phone = o.optString("phone");
				item.logoImageUrl = o.optString("logoImageUrl");
				item.website = o.optString("site_url");
				item.latitude = o.optDouble("latitude");
				item.longitude = o.optDouble("longitude");
				// The shop's distance comes from the interval key, read as an int, with 0 when it
				// is absent.
				item.distance = o.optInt("interval");
				items.add(item);
			}
		} else {
			this.setMsg(obj.getString("msg"));
		}

	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public ArrayList<ShopItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<ShopItem> items) {
		this.items = items;
	}

}
