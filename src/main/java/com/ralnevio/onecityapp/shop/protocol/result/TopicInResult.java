package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 专题内容（GetSpecialTopic）。On flag 1, msg is text holding an array of topic items; otherwise
 * msg is kept as the message and the list stays empty.
 */
public class TopicInResult extends SoapResult {
	private static final long serialVersionUID = -3126735431620925571L;

	private int flag;
	private String msg;
	private ArrayList<TopicItem> topics = new ArrayList<TopicItem>();

	@Override
	public void parseData(String json) throws Exception {
		JSONObject obj = new JSONObject(json);
		flag = obj.getInt("flag");
		if (flag == 1) {
			JSONArray array = new JSONArray(obj.getString("msg"));
			for (int i = 0; i < array.length(); i++) {
				topics.add(new TopicItem(array.getJSONObject(i)));
			}
		} else {
			msg = obj.optString("msg");
		}
	}

	public int getFlag() {
		return flag;
	}

	public String getMsg() {
		return msg;
	}

	public ArrayList<TopicItem> getTopics() {
		return topics;
	}
}
