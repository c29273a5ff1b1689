/*
 * Request that carries a post id, sent as bbsforumid, and a user id, sent as userid; the reply is
 * parsed into a CommonResult, which exposes only flag and msg.
 */
package com.ralnevio.onecityapp.bbs.protocol.action;

import com.ralnevio.onecityapp.bbs.protocol.result.CommonResult;
import com.ralnevio.onecityapp.core.protocol.SoapAction;

public class BBSForumSetSuccessAction extends SoapAction<CommonResult> {
	
	public BBSForumSetSuccessAction(ACTION_TYPE actionType, String apiName) {
		super(actionType, apiName);
	}

	@Override
	protected CommonResult parseJson(String jsonText) throws Exception {
		CommonResult result = new CommonResult();
		result.parseData(jsonText);
		return result;
	}
	
	/**
	 * The key here is bbsforumid, not the id key that the detail request uses.
	 */
	public void setForumId(int id){
		addJsonParam("bbsforumid", id);
	}
	
	public void setUserId(int userId){
		addJsonParam("userid", userId);
	}
}
