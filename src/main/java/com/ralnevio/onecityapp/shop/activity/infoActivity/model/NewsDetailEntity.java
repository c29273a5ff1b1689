/*
 * Holds one full news article with its image URLs and user comments, built from the JSON object
 * that the detail reply carries. The empty constructor allows the fields to be filled by hand.
 */
package com.ralnevio.onecityapp.shop.activity.infoActivity.model;

import com.ralnevio.onecityapp.bbs.model.CommentEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsDetailEntity implements Serializable{
    public String id;
    public String title;
    public String content;
    public String source;
    public String date;
    public List<String> images;//图片
    public String commentCnt;
    public String collect_count;
    public String share_count;
    public List<CommentEntity> comments;
    
    public NewsDetailEntity(){
    	
    }
    
    public NewsDetailEntity(JSONObject json){
    	// optString returns an empty string, not null, for a missing key, so these text fields are
    	// never null after this constructor.
    	this.id = json.optString("id");
    	this.title = json.optString("title");
    	this.content = json.optString("content");
    	this.source = json.optString("source");
    	this.date = json.optString("date");
    	JSONArray imgsarray = json.optJSONArray("images");
    	// images and comments stay null, not empty, when the key is missing or the array is empty,
    	// so readers must check for null.
    	if(imgsarray!=null && imgsarray.length()>0){
    		this.images = new ArrayList<String>();
    		for(int i=0;i<imgsarray.length();i++){
    			this.images.add(imgsarray.optString(i));
    		}
    	}
    	this.commentCnt = json.optString("commentCnt");
    	this.collect_count = json.optString("collect_count");
    	this.share_count = json.optString("share_count");
		JSONArray commentArray = json.optJSONArray("comments");
    	if(commentArray!=null && commentArray.length()>0){
    		this.comments = new ArrayList<CommentEntity>();
    		for(int i=0;i<commentArray.length();i++){
    			JSONObject obj = commentArray.optJSONObject(i);
    			// Each comment entry is read as an object with "userid" as an int and "headimage",
    			// "nickname", "content" and "time" as strings.
    			CommentEntity entiry = new CommentEntity(
    					obj.optInt("userid"),
    					obj.optString("headimage"),
    					obj.optString("nickname"),
    					obj.optString("content"),
    					obj.optString("time"));
    				this.comments.add(entiry);
    		}
    	}
    }

	@Override
	public String toString() {
		return "id=" + id + ", title=" + title + ", content="+ content
	              + ", source=" + source + ", date=" + date + ", images=" + images + ", commentCnt=" + commentCnt 
	              + ", collect_count=" + collect_count + ", share_count=" + share_count +", comments="+comments;
	}
}
