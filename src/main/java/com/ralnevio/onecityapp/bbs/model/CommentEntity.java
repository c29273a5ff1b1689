package com.ralnevio.onecityapp.bbs.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One comment: who wrote it (id, nickname, avatar), when, and what. The JSON keys are userid,
 * nickname, headimage, time and content, as the comment parsers read them.
 */
public class CommentEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int userid;
	private String nickname;
	private String headimage;
	private String content;
	private String time;

	public CommentEntity() {
		super();
	}

	public CommentEntity(int userid, String headimage, String nickname, String content,
			String time) {
		super();
		this.userid = userid;
		this.headimage = headimage;
		this.nickname = nickname;
		this.content = content;
		this.time = time;
	}

	/**
	 * RecommendProductEntity hands in optJSONObject's result, which is null for an element that
	 * is not an object; such a comment stays empty.
	 */
	public CommentEntity(JSONObject obj) {
		super();
		if (obj == null) {
			return;
		}
		userid = obj.optInt("userid");
		nickname = obj.optString("nickname");
		headimage = obj.optString("headimage");
		content = obj.optString("content");
		time = obj.optString("time");
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadimage() {
		return headimage;
	}

	public void setHeadimage(String headimage) {
		this.headimage = headimage;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
