/*
 * Requests one page of comments and parses the reply into a CommentItemsResult.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.CommentItemsResult;

public class CommentAction extends SoapAction<CommentItemsResult> {

	public CommentAction(ACTION_TYPE type, String method) {
		super(type, method);
	}
	
	/**
	 * No counter is kept here: the caller picks each page number, and it is sent as "page".
	 */
	public void setPage(int page){
		addJsonParam("page", page);
	}

	@Override
	protected CommentItemsResult parseJson(String response) throws Exception {
		CommentItemsResult result=new CommentItemsResult();
		result.parseData(response);
		return result;
	}

}
