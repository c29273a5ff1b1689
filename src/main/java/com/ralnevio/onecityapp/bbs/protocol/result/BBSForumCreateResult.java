/*
 * Parses the create-post reply. With flag 1, msg holds a nested JSON object string whose id and
 * add_jifen fill id and addJifen; with any other flag, msg is kept as plain text.
 */
package com.ralnevio.onecityapp.bbs.protocol.result;

import com.ralnevio.onecityapp.bbs.model.ForumDetailEntity;
import com.ralnevio.onecityapp.core.protocol.SoapResult;

import org.json.JSONObject;

public class BBSForumCreateResult extends SoapResult {

	public int flag;
	public String msg;
	public int id;//帖子id
	public String addJifen;//增加积分
	/**
	 * parseData does not set forumDetail.
	 */
	public ForumDetailEntity forumDetail;

	@Override
	public void parseData(String jsonText) throws Exception {
		JSONObject jsonObject = new JSONObject(jsonText);
		flag = jsonObject.optInt("flag");
		//发布帖子
		if (flag == 1) {
			JSONObject obj = new JSONObject(jsonObject.optString("msg"));
			id = obj.optInt("id");
			addJifen = obj.optString("add_jifen");
		} else {
			msg = jsonObject.optString("msg");
		}
	}
}
