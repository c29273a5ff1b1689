package com.ralnevio.onecityapp.bbs.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One post in full, from bbsforumdetail: the author (nickname, avatar, sex, city), the post
 * (title, content, section name, time, pictures), its view and comment counts, and the first
 * page of comments. The JSON keys are the field names.
 */
public class ForumDetailEntity {

	private int id;
	private String title;
	private String content;
	private String nickname;
	private String headimage;
	private int sex;
	private String city;
	private String creation_time;
	private String type_name;
	private String click_count;
	private String comment_count;
	private List<String> images;
	/** Never null: the detail screen adds these to its comment list. */
	private List<CommentEntity> comments = new ArrayList<CommentEntity>();

	public ForumDetailEntity(JSONObject obj) {
		super();
		id = obj.optInt("id");
		title = obj.optString("title");
		content = obj.optString("content");
		nickname = obj.optString("nickname");
		headimage = obj.optString("headimage");
		sex = obj.optInt("sex");
		city = obj.optString("city");
		creation_time = obj.optString("creation_time");
		type_name = obj.optString("type_name");
		click_count = obj.optString("click_count", "0");
		comment_count = obj.optString("comment_count", "0");
		images = ForumListItem.toStringList(obj.opt("images"));
		JSONArray array = obj.optJSONArray("comments");
		if (array == null && obj.optString("comments").trim().startsWith("[")) {
			try {
				array = new JSONArray(obj.optString("comments"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				comments.add(new CommentEntity(array.optJSONObject(i)));
			}
		}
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

	public int getSex() {
		return sex;
	}

	public String getCity() {
		return city;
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

	public String getComment_count() {
		return comment_count;
	}

	public List<String> getImages() {
		return images;
	}

	public List<CommentEntity> getComments() {
		return comments;
	}
}
