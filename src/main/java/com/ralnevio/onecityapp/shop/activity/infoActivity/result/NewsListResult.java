/*
 * Parses a news list reply into NewListItem objects. The required "flag" and "info" integers
 * decide the outcome: 1 and 500 fill the list, and any other pair stores the text that getMsg
 * returns.
 */
package com.ralnevio.onecityapp.shop.activity.infoActivity.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsListResult extends SoapResult {

	private static final long serialVersionUID = -7536632240127842662L;

	public int flag;
	public int info;
	private String msg;
	/**
	 * Starts empty, so getNewsList never returns null. It stays empty on failure, and a second
	 * parseData on the same object appends to it.
	 */
	private List<NewListItem> newsList = new ArrayList<NewListItem>();

	@Override
	public void parseData(String content) throws Exception {
		JSONObject json = new JSONObject(content);
		flag = json.getInt("flag");
		info = json.getInt("info");
		// On success "msg" carries the news array, otherwise an error message
		if (flag == 1 && info == 500) {
			JSONArray jsonArray = new JSONArray(json.getString("msg"));
			for (int i = 0; i < jsonArray.length(); i++) {
				// getJSONObject throws if an element is not an object, which aborts the parse and
				// leaves the earlier items in the list.
				NewListItem newList = new NewListItem(jsonArray.getJSONObject(i));
				newsList.add(newList);
			}
		} else {
			msg = json.getString("msg");
		}
	}

	public String getMsg() {
		return this.msg;
	}

	public List<NewListItem> getNewsList() {
		return this.newsList;
	}

	/**
	 * Inner rather than static, so each item holds a reference to the result that created it.
	 * Missing keys read as empty strings, and the counts stay strings for direct display.
	 */
	public class NewListItem implements Serializable {
		public String id;
		public String title;
		public String content;
		public String source;
		public String date;
		public String image;
	
		public String commentCnt;
		public String collect_count;
		public String share_count;
		
		public NewListItem(JSONObject json) {
			this.id = json.optString("id");
			this.title = json.optString("title");
			this.content = json.optString("content");
			this.source = json.optString("source");
			this.date = json.optString("date");
			this.image = json.optString("image");
			this.commentCnt = json.optString("commentCnt");
			this.collect_count = json.optString("collect_count");
			this.share_count = json.optString("share_count");
		}

		@Override
		public String toString() {
			return "id=" + id + ", title=" + title + ", content=" + content
					+ ", source=" +  source + ", date=" + date + ", image=" + image + ", commentCnt=" + commentCnt + ", collect_count=" + collect_count+", share_count="+share_count;
		}

	}

}
