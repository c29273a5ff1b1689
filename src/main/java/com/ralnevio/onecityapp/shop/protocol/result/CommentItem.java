/*
 * Holds one comment row, with user name, date and content as text. It is read by parse from a JSON
 * node, passed in through the SoapItem constructor, or filled through setters.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条评论（getcomments）。Keys: username, date, content; missing keys give "".
 */
public class CommentItem extends SoapItem {
	private static final long serialVersionUID = 6210396547360215844L;

	private String userName;
	private String date;
	private String content;

	/**
	 * Fields stay null until parse or the setters fill them.
	 */
	public CommentItem() {
		super();
	}

	public CommentItem(JSONObject node) {
		super(node);
	}

	@Override
	public void parse(JSONObject node) throws JSONException {
		// optString gives "" for each missing key, so after parse none of the three fields is
		// null; the date is kept as the text sent, not parsed.
		userName = node.optString("username");
		date = node.optString("date");
		content = node.optString("content");
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
