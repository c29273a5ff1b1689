package com.ralnevio.onecityapp.bbs.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One post in a post list. The JSON keys are the field names. Counts are kept as text because
 * the lists show them with setText. total_count and total_reply_count are the section's post and
 * reply totals, sent with every item of a section list.
 */
public class ForumListItem {

	private int id;
	private String title;
	private String content;
	private String nickname;
	private String headimage;
	private String creation_time;
	private String type_name;
	private String click_count;
	private String comment_count;
	private String total_count;
	private String total_reply_count;
	/** 缩略图 */
	private List<String> images;
	/** 原图 */
	private List<String> true_images;

	public ForumListItem(JSONObject obj) {
		super();
		id = obj.optInt("id");
		title = obj.optString("title");
		content = obj.optString("content");
		nickname = obj.optString("nickname");
		headimage = obj.optString("headimage");
		creation_time = obj.optString("creation_time");
		type_name = obj.optString("type_name");
		click_count = obj.optString("click_count", "0");
		comment_count = obj.optString("comment_count", "0");
		total_count = obj.optString("total_count", "0");
		total_reply_count = obj.optString("total_reply_count", "0");
		images = toStringList(obj.opt("images"));
		true_images = toStringList(obj.opt("true_images"));
	}

	/**
	 * An image list comes as a JSON array or as the text of one; anything else gives an empty
	 * list.
	 */
	static List<String> toStringList(Object value) {
		List<String> list = new ArrayList<String>();
		JSONArray array = null;
		if (value instanceof JSONArray) {
			array = (JSONArray) value;
		} else if (value instanceof String && ((String) value).trim().startsWith("[")) {
			try {
				array = new JSONArray((String) value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(array.optString(i));
			}
		}
		return list;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getNickname() {
		return nickname;
	}

	public String getHeadimage() {
		return headimage;
	}

	public String getCreation_time() {
		return creation_time;
	}

	public String getType_name() {
		return type_name;
	}

	public String getClick_count() {
		return click_count;
	}

	public void setClick_count(String click_count) {
		this.click_count = click_count;
	}

	public String getComment_count() {
		return comment_count;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	public String getTotal_count() {
		return total_count;
	}

	public String getTotal_reply_count() {
		return total_reply_count;
	}

	public List<String> getImages() {
		return images;
	}

	public List<String> getTrue_images() {
		return true_images;
	}
}
