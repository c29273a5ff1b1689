/*
 * Parses a comment list response whose msg value is a JSON array, and turns each element into a
 * CommentItem held in list.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapItem;
import com.ralnevio.onecityapp.core.protocol.SoapResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentItemsResult extends SoapResult {
	public List<SoapItem> list;

	@Override
	public void parseData(String msg) throws Exception {
		JSONObject json = new JSONObject(msg);
		// list is only created on flag 1, so it stays null otherwise. The array text is parsed
		// again from the msg string, and an element that is not an object makes getJSONObject
		// throw. The list is typed as SoapItem, so reading CommentItem fields needs a cast.
		if( json.getInt("flag") == 1) {
			// 解析
			JSONArray a = new JSONArray(json.getString("msg"));
			list = new ArrayList<SoapItem>();
			for( int i = 0; i < a.length(); i++) {
				CommentItem item = new CommentItem(a.getJSONObject(i));
				list.add(item);
			}
		}
	}

	private void test() {
		list = new ArrayList<SoapItem>();
		CommentItem item = new CommentItem();
		item.setUserName("张三");
		item.setDate("2012-9-24");
		item.setContent("评论内容评论内容评论内容评论内容评论内容评论内容评论内容");
		list.add(item);
		
		CommentItem item1 = new CommentItem();
		item1.setUserName("李四");
		item1.setDate("2012-9-24");
		item1.setContent("评论内容评论内容评论内容评论内容评论内容评论内容评论内容");
		list.add(item1);
		
		CommentItem item2 = new CommentItem();
		item2.setUserName("赵五");
		item2.setDate("2012-9-24");
		item2.setContent("评论内容评论内容评论内容评论内容评论内容评论内容评论内容");
		list.add(item2);
		
		CommentItem item3 = new CommentItem();
		item3.setUserName("沈六");
		item3.setDate("2012-9-24");
		item3.setContent("评论内容评论内容评论内容评论内容评论内容评论内容评论内容");
		list.add(item3);
		
		CommentItem item4 = new CommentItem();
		item4.setUserName("洪七");
		item4.setDate("2012-9-24");
		item4.setContent("评论内容评论内容评论内容评论内容评论内容评论内容评论内容");
		list.add(item4);
		
		CommentItem item5 = new CommentItem();
		item5.setUserName("王八");
		item5.setDate("2012-9-24");
		item5.setContent("评论内容评论内容评论内容评论内容评论内容评论内容评论内容");
		list.add(item5);
	}
}
