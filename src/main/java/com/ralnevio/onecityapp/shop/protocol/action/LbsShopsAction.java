/*
 * Request action that turns the raw response text into an LbsShopsResult through parseData; the
 * action type and request URL go to the SoapAction base.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.LbsShopsResult;

public class LbsShopsAction extends SoapAction<LbsShopsResult> {

	public LbsShopsAction(ACTION_TYPE aCTION_TYPE, String requestUrl) {
		super(aCTION_TYPE, requestUrl);
	}

	@Override
	protected LbsShopsResult parseJson(String response) throws Exception {
		LbsShopsResult result = new LbsShopsResult();
		result.parseData(response);
		return result;
	}
	

}
