/*
 * Requests a caller-chosen page of detail comments, sent as "page". Each reply is parsed into a
 * DetailCommentResult.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.DetailCommentResult;

public class DetailAction extends SoapAction<DetailCommentResult> {

	public DetailAction(ACTION_TYPE type, String method) {
		super(type, method);
	}
	
	public void setPage(int page){
		addJsonParam("page", page);
	}

	@Override
	protected DetailCommentResult parseJson(String response) throws Exception {
		DetailCommentResult result = new DetailCommentResult();
		result.parseData(response);
		return result;
	}

}
