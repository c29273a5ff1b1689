/*
 * Converts a comment-list reply into CommentEntity objects. Only when info is 500 and flag is 1 is
 * the "msg" string parsed as a JSON array. Each element must carry an int userid plus nickname,
 * headimage, time and content, and a missing key throws out of parseData.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.bbs.model.CommentEntity;
import com.ralnevio.onecityapp.core.protocol.SoapResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ECCommentListResult extends SoapResult{
	private String msg;
	/**
	 * Appended to and never cleared, so each parseData call adds to earlier results;
	 * getCommentList returns this same list object.
	 */
	private List<CommentEntity> commentList = new ArrayList<CommentEntity>();
	public int flag;
	public int info;
	@Override
	public void parseData(String data) throws Exception {
		JSONObject jsonObject = new JSONObject(data);
		
		info = jsonObject.getInt("info");
		flag = jsonObject.getInt("flag");
		if (info == 500 && flag == 1) {
			JSONArray jsonArray = new JSONArray(jsonObject.getString("msg"));
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject commJson = jsonArray.getJSONObject(i);
				
				CommentEntity commentEntity = new CommentEntity();
				//用户ID
				commentEntity.setUserid(commJson.getInt("userid"));
				//昵称
				commentEntity.setNickname(commJson.getString("nickname"));
				//头像接口
				commentEntity.setHeadimage(commJson.getString("headimage"));
				//评论时间
				commentEntity.setTime(commJson.getString("time"));
				//评论内容
				commentEntity.setContent(commJson.getString("content"));
				
				commentList.add(commentEntity);
			}
		}
	}
	
	public List<CommentEntity> getCommentList() {
		return commentList;
	}
	

}
