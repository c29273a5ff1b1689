/*
 * Parses the list reply. With flag 1, msg is a JSON array string, and each element becomes a
 * ForumListItem in array order; other flags store msg as text and leave forumListItems unset.
 */
package com.ralnevio.onecityapp.bbs.protocol.result;

import com.ralnevio.onecityapp.bbs.model.ForumListItem;
import com.ralnevio.onecityapp.core.protocol.SoapResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BBSForumListResult extends SoapResult {

	public int flag;
	public String msg;
	public List<ForumListItem> forumListItems;

	@Override
	public void parseData(String jsonText) throws Exception {
		JSONObject jsonObject = new JSONObject(jsonText);
		flag = jsonObject.optInt("flag");
		if (flag == 1) {
			forumListItems = new ArrayList<ForumListItem>();
			// getString throws if msg is missing, unlike optString in the else branch; an empty
			// array gives an empty, non-null list.
			JSONArray array = new JSONArray(jsonObject.getString("msg"));

			for (int i = 0; i < array.length(); i++) {
				forumListItems.add(new ForumListItem(array.getJSONObject(i)));
			}
		} else {
			msg = jsonObject.optString("msg");
		}
	}
}
