/*
 * Parses the reply for one yellow-page shop's detail. parseData checks that info is 500 and flag
 * is 1, then passes the "msg" string to parseJsonData. That method fills a fresh
 * YellowPageDetailEntity with the shop fields and with a comment list built from the nested
 * "comments" array string.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.bbs.model.CommentEntity;
import com.ralnevio.onecityapp.core.protocol.SoapResult;
import com.ralnevio.onecityapp.shop.model.YellowPageDetailEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ECYellowPageDetailResult extends SoapResult {
	
	private static final long serialVersionUID = 1245689899504246350L;
	public int info;
	public int flag;
	private String msg;
	/**
	 * Null until a reply passes the info and flag check; after that it is non-null even if parsing
	 * msg failed.
	 */
	private YellowPageDetailEntity yellowPageDetailEntity;

	@Override
	public void parseData(String data) throws Exception {
		JSONObject jsonObject = new JSONObject(data);
		info = jsonObject.getInt("info");
		flag = jsonObject.getInt("flag");
		if (info == 500 && flag == 1) {
			msg = jsonObject.getString("msg");
			parseJsonData(msg);
		}
	}
	
	public YellowPageDetailEntity getYellowPageDetailEntity() {
		return yellowPageDetailEntity;
	}

	private void parseJsonData(String msg) {
		// The entity is created before parsing begins. A JSONException partway through leaves it
		// holding only the fields set up to that point, with comments unset, and the error is
		// printed rather than rethrown.
		yellowPageDetailEntity = new YellowPageDetailEntity();
		try {
			JSONObject jsonObject = new JSONObject(msg);
			yellowPageDetailEntity.shopid = jsonObject.getString("shopid");
			yellowPageDetailEntity.shop_name = jsonObject.getString("shop_name");
			yellowPageDetailEntity.telephone = jsonObject.getString("telephone");
			yellowPageDetailEntity.description = jsonObject.getString("description");
			yellowPageDetailEntity.creation_time = jsonObject.getString("creation_time");
			// The three counts use getInt, so a value that cannot be read as a number aborts the
			// rest of the parse, including the comments.
			yellowPageDetailEntity.comment_count = jsonObject.getInt("comment_count");
			yellowPageDetailEntity.collect_count = jsonObject.getInt("collect_count");
			yellowPageDetailEntity.share_count = jsonObject.getInt("share_count");
			yellowPageDetailEntity.logo_pic = jsonObject.getString("logo_pic");
			
			List<CommentEntity> list = new ArrayList<CommentEntity>();
			
			JSONArray commArray = new JSONArray(jsonObject.getString("comments"));
			for (int i = 0; i < commArray.length(); i++) {
				JSONObject commJson = commArray.getJSONObject(i);
				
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
				
				list.add(commentEntity);
			}
			
			yellowPageDetailEntity.comments = list;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
}
