/*
 * Sends a request of the caller-given type and method through SoapAction and turns each reply into
 * a BusinessDetailsResult by handing the raw string to its parseData.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.BusinessDetailsResult;

public class BusinessDetailsAction extends
		SoapAction<BusinessDetailsResult> {

	public BusinessDetailsAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected BusinessDetailsResult parseJson(String response)
			throws Exception {
		BusinessDetailsResult result = new BusinessDetailsResult();
		result.parseData(response);

		return result;
	}

}
