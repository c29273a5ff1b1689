/*
 * Sends a request of the caller-given type and method through SoapAction and converts each reply
 * string into an AddressResult via its parseData.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.AddressResult;

public class AddressAction extends SoapAction<AddressResult> {

	public AddressAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected AddressResult parseJson(String response) throws Exception {
		AddressResult result = new AddressResult();
		result.parseData(response);
		return result;
	}
}
