/*
 * List request with no setters of its own. It parses the reply with the same BBSForumListResult as
 * the paged list request, so both replies must share one format.
 */
package com.ralnevio.onecityapp.bbs.protocol.action;

import com.ralnevio.onecityapp.bbs.protocol.result.BBSForumListResult;
import com.ralnevio.onecityapp.core.protocol.SoapAction;

/**
 * 帖子列表获取
 **/
public class HotBBSForumListAction extends SoapAction<BBSForumListResult> {

	public HotBBSForumListAction(ACTION_TYPE actionType, String apiName) {
		super(actionType, apiName);
	}

	@Override
	protected BBSForumListResult parseJson(String jsonText) throws Exception {
		BBSForumListResult result = new BBSForumListResult();
		result.parseData(jsonText);
		return result;
	}
	
}
