/*
 * Request action that turns the raw response text into a PayAccountResult by handing it to
 * parseData and returning the filled object.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.PayAccountResult;

public class PayAccountAction extends SoapAction<PayAccountResult> {

	 public PayAccountAction(ACTION_TYPE aCTION_TYPE, String requestUrl) {
		super(aCTION_TYPE,requestUrl);
	}

	
	@Override
	protected PayAccountResult parseJson(String response) throws Exception {
		PayAccountResult result = new PayAccountResult();
		result.parseData(response);
		return result;
	}

}
