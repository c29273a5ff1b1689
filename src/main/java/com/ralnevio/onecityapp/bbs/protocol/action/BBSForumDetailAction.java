/*
 * Request for one post's detail: setId adds the id JSON parameter, and parseJson hands the reply
 * text to BBSForumDetailResult.parseData and returns the filled result.
 */
package com.ralnevio.onecityapp.bbs.protocol.action;

import com.ralnevio.onecityapp.bbs.protocol.result.BBSForumDetailResult;
import com.ralnevio.onecityapp.core.protocol.SoapAction;

public class BBSForumDetailAction extends SoapAction<BBSForumDetailResult> {

	public BBSForumDetailAction(ACTION_TYPE actionType, String apiName) {
		super(actionType, apiName);
	}

	@Override
	protected BBSForumDetailResult parseJson(String jsonText) throws Exception {
		BBSForumDetailResult result = new BBSForumDetailResult();
		result.parseData(jsonText);
		return result;
	}
	
	public void setId(int id){
		addJsonParam("id", id);
	}
}
