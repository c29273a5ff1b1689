/*
 * Parses the news detail reply. The integer keys "flag" and "info" are required and throw if
 * missing, and only flag 1 with info 500 counts as success.
 */
package com.ralnevio.onecityapp.shop.activity.infoActivity.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;
import com.ralnevio.onecityapp.shop.activity.infoActivity.model.NewsDetailEntity;

import org.json.JSONObject;

public class NewsDetailResult extends SoapResult {

	private static final long serialVersionUID = 2783138182439822652L;

	public int flag;
	public int info;
	private String msg;
	private NewsDetailEntity newsDetailEntity;

	@Override
	public void parseData(String content) throws Exception {
		JSONObject json = new JSONObject(content);
		flag = json.getInt("flag");
		info = json.getInt("info");
		// On success "msg" carries the news object, otherwise an error message
		if (flag == 1 && info == 500) {
			// The object is nested as text, so it is parsed a second time; getMsg stays null on
			// this path, and the entity stays null on the other.
			newsDetailEntity = new NewsDetailEntity(new JSONObject(json.getString("msg")));
		} else {
			msg = json.getString("msg");
		}
	}

	public String getMsg() {
		return this.msg;
	}

	public NewsDetailEntity getNewsDetailEntity() {
		return newsDetailEntity;
	}

}
