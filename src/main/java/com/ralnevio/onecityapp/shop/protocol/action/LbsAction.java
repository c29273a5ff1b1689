/*
 * Sends a request of the caller-given type and method through SoapAction and parses the reply into
 * an LbsResult.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.LbsResult;

public class LbsAction extends SoapAction<LbsResult>{

	public LbsAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected LbsResult parseJson(String response) throws Exception {
		LbsResult result=new LbsResult();
		result.parseData(response);
		return result;
	}

}
