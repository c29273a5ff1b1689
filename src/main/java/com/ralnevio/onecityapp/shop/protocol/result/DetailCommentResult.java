/*
 * Logs the raw reply, then reads "msg" and "flag". When flag is 1, the same "msg" text is parsed
 * again as a JSON array and each element becomes a CommentItem.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;
import com.ralnevio.onecityapp.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailCommentResult extends SoapResult {

	public List<CommentItem> list;
	public String msg;

	@Override
	public void parseData(String data) throws Exception {
		
		
		
		Log.i("info", data);
		// Creating the list up front means a flag other than 1 leaves it empty rather than null,
		// while msg still keeps the raw string.
		list = new ArrayList<CommentItem>();
		
		JSONObject jsonObject = new JSONObject(data);
		
		msg= jsonObject.getString("msg");

		int flag = jsonObject.getInt("flag");
		if (flag==1) {

			JSONArray jsonArray = new JSONArray(jsonObject.getString("msg"));

			list = new ArrayList<CommentItem>();
			for (int i = 0; i < jsonArray.length(); i++) {
				CommentItem item = new CommentItem(jsonArray.getJSONObject(i));
				list.add(item);
			}

		}

	}

}
