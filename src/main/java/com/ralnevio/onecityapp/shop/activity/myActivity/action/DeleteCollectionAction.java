/*
 * Typed SoapAction with subjectid, type and userId JSON parameters, each set separately; parseJson
 * fills a fresh DeleteCollectionResult through parseData.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.result.DeleteCollectionResult;

//删除收藏
public class DeleteCollectionAction extends SoapAction<DeleteCollectionResult>{

	public DeleteCollectionAction(ACTION_TYPE actionType, String url) {
		super(actionType, url);
		
	}

	@Override
	protected DeleteCollectionResult parseJson(String json) throws Exception {
		DeleteCollectionResult result=new DeleteCollectionResult();
		result.parseData(json);
		return result;
	}
	/**
	 * subjectid is a string, while type is added as an int.
	 */
	public void setSubjectId(String subjectid) {
		addJsonParam("subjectid", subjectid);
	}
	public void setType(int type) {
		addJsonParam("type", type);
	}
	/**
	 * Uses the camel-cased key userId, the same as CollectionListAction does.
	 */
	public void setUserId(String userId) {
		addJsonParam("userId", userId);
	}
}
