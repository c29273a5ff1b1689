/*
 * Request action that turns the raw response text into an LbsAreaResult by handing it to
 * parseData; the action type and request URL go to the SoapAction base.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.LbsAreaResult;

public class LbsAreaAction extends SoapAction<LbsAreaResult> {

	public LbsAreaAction(ACTION_TYPE aCTION_TYPE,String requestUrl) {
		super(aCTION_TYPE,requestUrl);
	}

	@Override
	protected LbsAreaResult parseJson(String response) throws Exception {
		LbsAreaResult result = new LbsAreaResult();
		result.parseData(response);
		return result;
	}
	
}
