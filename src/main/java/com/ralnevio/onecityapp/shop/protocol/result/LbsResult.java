/*
 * Parses a list of location entries the same way: flag 1 means msg is a JSON array given as text,
 * each element becoming an LbsItem, while any other flag keeps msg as text.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;
import com.ralnevio.onecityapp.shop.model.LbsItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LbsResult extends SoapResult {

	private static final long serialVersionUID = 7093065104516832482L;
	private int flag;
	private String msg;
	/**
	 * Never cleared by parseData, so repeated calls on one instance add up their entries.
	 */
	private ArrayList<LbsItem> items = new ArrayList<LbsItem>();

	@Override
	public void parseData(String json) throws Exception {
		JSONObject obj = new JSONObject(json);
		this.flag = obj.getInt("flag");
		if (flag == 1) {
			// The local msg hides the field of the same name; only the failure branch assigns the
			// field.
			JSONArray msg = new JSONArray(obj.getString("msg"));
			for (int i = 0; i < msg.length(); i++) {
				JSONObject o = msg.getJSONObject(i);
				items.add(new LbsItem(o));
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

	public ArrayList<LbsItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<LbsItem> items) {
		this.items = items;
	}

}
