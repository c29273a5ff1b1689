/*
 * Builds the request for creating a forum post. Each setter adds one named JSON parameter through
 * addJsonParam, and parseJson turns the reply text into a BBSForumCreateResult. setImages turns a
 * list of PublishImgItem into a JSON array of objects with url and thumb_url entries, each value
 * prefixed with Constants.IMG_SERVER.
 */
package com.ralnevio.onecityapp.bbs.protocol.action;

import android.util.Log;

import com.ralnevio.onecityapp.bbs.model.PublishImgItem;
import com.ralnevio.onecityapp.bbs.protocol.result.BBSForumCreateResult;
import com.ralnevio.onecityapp.core.base.Constants;
import com.ralnevio.onecityapp.core.protocol.SoapAction;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBSForumCreateAction extends SoapAction<BBSForumCreateResult> {

	public BBSForumCreateAction(ACTION_TYPE actionType, String apiName) {
		super(actionType, apiName);
	}

	@Override
	protected BBSForumCreateResult parseJson(String jsonText) throws Exception {
		BBSForumCreateResult result = new BBSForumCreateResult();
		result.parseData(jsonText);
		return result;
	}
	
	public void setTitle(String title){
		addJsonParam("title", title);
	}
	
	public void setContent(String content){
		addJsonParam("content", content);
	}
	
	public void setTypeId(int id){
		addJsonParam("type_id", id);
	}
	
	public void setUserId(int userId){
		addJsonParam("userid", userId);
	}
	
	public void setAddress(String address){
		addJsonParam("address", address);
	}
	
	public void setLatitude(String lat){
		addJsonParam("latitude", lat);
	}
	
	public void setLongitude(String lng){
		addJsonParam("longitude", lng);
	}
	
	/**
	 * A null or empty list adds no images parameter at all. An item whose url or thumb_url put
	 * throws JSONException prints its stack trace and is not added to the array; the loop then
	 * goes on with the next item.
	 */
	public void setImages(List<PublishImgItem> items){
		if(items == null || items.isEmpty()){
			return ;
		}
		JSONArray arr = new JSONArray();
		int i = 0;
		for(PublishImgItem item : items){
			JSONObject obj = new JSONObject();
			try {
				// The prefix is joined directly, with no separator: a url of a/b.jpg is stored as
				// Constants.IMG_SERVER followed by a/b.jpg.
				obj.put("url", Constants.IMG_SERVER+item.getUrl());
				obj.put("thumb_url", Constants.IMG_SERVER+item.getThumb_url());
				arr.put(i++, obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
		Log.d("tt", arr.toString());
		addJsonParam("images", arr);
	}
}
