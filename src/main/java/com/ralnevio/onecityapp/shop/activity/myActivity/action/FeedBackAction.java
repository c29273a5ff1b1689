/*
 * SoapAction typed to Integer: its setters add member_id, message and created as string
 * parameters, and parseJson keeps only the info field of the reply.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;

import org.json.JSONObject;

//意见反馈接口
public class FeedBackAction extends SoapAction<Integer>{
	public FeedBackAction(ACTION_TYPE actionType, String url) {
		super(actionType, url);
		
	}

	@Override
	protected Integer parseJson(String json) throws Exception {
		// A reply that is not a JSON object throws here. For example, {"info":1} yields 1.
		JSONObject obj=new JSONObject(json);
		// isNull is true for both a missing key and an explicit null, so {} and {"info":null} both
		// give 0.
		if (!obj.isNull("info")) {
			// getInt also accepts a numeric string such as "2", and throws if the value is not a
			// number.
			return obj.getInt("info");
		}else {
			return 0;
		}

	}
	public void setMemberId(String member_id) {
		addJsonParam("member_id", member_id);
	}
	public void setMessage(String message) {
		addJsonParam("message", message);
	}
	
	public void setCreated(String created) {
		addJsonParam("created", created);
	}
}
