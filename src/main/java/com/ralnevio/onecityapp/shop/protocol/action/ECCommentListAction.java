/*
 * Requests a caller-chosen page of comments for a subject. The subject id, type and page are sent
 * as "subjectid", "type" and "page", and the reply is parsed into an ECCommentListResult.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.ECCommentListResult;

public class ECCommentListAction extends SoapAction<ECCommentListResult> {

	public ECCommentListAction(ACTION_TYPE type, String method) {
		super(type, method);
	}
	
	@Override
	protected ECCommentListResult parseJson(String response) throws Exception {
		ECCommentListResult result=new ECCommentListResult();
		result.parseData(response);
		return result;
	}
	
	public void setSubjectId(String id){
		addJsonParam("subjectid", id);
	}
	
	public void setType(int type){
		addJsonParam("type", type);
	}
	
	public void setPage(int page){
		addJsonParam("page", page);
	}

}
