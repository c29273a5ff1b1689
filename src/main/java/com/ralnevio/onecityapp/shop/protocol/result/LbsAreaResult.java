/*
 * Parses a list of areas: flag 1 means msg is a JSON array in text form, and each element becomes
 * an LbsAreaItem; any other flag stores msg as the server's text.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;
import com.ralnevio.onecityapp.shop.model.LbsAreaItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LbsAreaResult extends SoapResult {

	private static final long serialVersionUID = 7093065104516832482L;
	private int flag;
	private String msg;
	/**
	 * Created empty with the object and only appended to, so a second parseData adds to the items
	 * of the first call.
	 */
	private ArrayList<LbsAreaItem> items = new ArrayList<LbsAreaItem>();

	@Override
	public void parseData(String json) throws Exception {
		JSONObject obj = new JSONObject(json);
		this.flag = obj.getInt("flag");
		if (flag == 1) {
			// This local msg hides the field, so on success the msg field is left unset.
			JSONArray msg = new JSONArray(obj.getString("msg"));
			for (int i = 0; i < msg.length(); i++) {
				JSONObject o = msg.getJSONObject(i);
				items.add(new LbsAreaItem(o));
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

	public ArrayList<LbsAreaItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<LbsAreaItem> items) {
		this.items = items;
	}

}
