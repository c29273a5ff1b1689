/*
 * Sends a request of the caller-given type and method through SoapAction and parses the reply into
 * a CommentUpload object.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.CommentUpload;

public class CollectAction extends SoapAction<CommentUpload> {

	public CollectAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected CommentUpload parseJson(String response) throws Exception {
		CommentUpload cu=new CommentUpload();
		cu.parseData(response);
		return cu;
	}

}
