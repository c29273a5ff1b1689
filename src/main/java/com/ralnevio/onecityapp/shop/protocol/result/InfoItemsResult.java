/*
 * Parses a list of articles: when flag is 1, msg holds a JSON array as text, and each element
 * becomes an InfoItem in a new list.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapItem;
import com.ralnevio.onecityapp.core.protocol.SoapResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoItemsResult extends SoapResult {

	/**
	 * Stays null until a reply with flag 1 is parsed; any other flag leaves it unassigned, so
	 * readers must allow for null.
	 */
	public List<SoapItem> list;

	@Override
	public void parseData(String json) throws Exception {
		JSONObject jo = new JSONObject(json);
		int flag = jo.getInt("flag");
		if (flag == 1) {
			JSONArray arry = new JSONArray(jo.getString("msg"));
			// A new list is made on each successful call, so a second parse replaces rather than
			// extends the entries.
			list = new ArrayList<SoapItem>();
			for (int i = 0; i < arry.length(); i++) {
				InfoItem item = new InfoItem(arry.getJSONObject(i));
				list.add(item);
			}
		}
	}

	private void test() {
		list = new ArrayList<SoapItem>();
		InfoItem item = new InfoItem();
		item.iconURL = "test/test_list.jpg";
		item.tilte = "sdasfgawr";
		item.snipe = "test/fda.jpg";
		item.date = "23214335412";
		list.add(item);
		InfoItem item2 = new InfoItem();
		item2.iconURL = "test/test_list.jpg";
		item2.tilte = "erq";
		item2.snipe = "test/fa.jpg";
		item2.date = "23214335412";
		list.add(item2);
		InfoItem item3 = new InfoItem();
		item3.iconURL = "test/test_list.jpg";
		item3.tilte = "hrty";
		item3.snipe = "test/sggsrgq.jpg";
		item3.date = "fad13343";
		list.add(item3);
	}

}
