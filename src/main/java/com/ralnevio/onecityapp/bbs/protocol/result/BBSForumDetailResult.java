/*
 * Parses the detail reply. With flag 1, the msg string is parsed as a JSON object and wrapped in a
 * ForumDetailEntity; otherwise msg is kept as text and parseData leaves forumDetail unset.
 */
package com.ralnevio.onecityapp.bbs.protocol.result;

import com.ralnevio.onecityapp.bbs.model.ForumDetailEntity;
import com.ralnevio.onecityapp.core.protocol.SoapResult;

import org.json.JSONObject;

public class BBSForumDetailResult extends SoapResult {

	public int flag;
	public String msg;
	public ForumDetailEntity forumDetail;

	@Override
	public void parseData(String jsonText) throws Exception {
		JSONObject jsonObject = new JSONObject(jsonText);
		// optInt gives 0 when flag is missing, so such a reply takes the else branch.
		flag = jsonObject.optInt("flag");
		if (flag == 1) {
			forumDetail = new ForumDetailEntity(new JSONObject(jsonObject.optString("msg")));
		} else {
			msg = jsonObject.optString("msg");
		}
	}
}
