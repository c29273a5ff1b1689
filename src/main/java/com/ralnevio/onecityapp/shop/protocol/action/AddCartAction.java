/*
 * Sends a request of the caller-given type and method through SoapAction and turns the server's
 * reply string into an AddCartResult via its parseData.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.AddCartResult;

public class AddCartAction extends SoapAction<AddCartResult>{

	public AddCartAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	@Override
	protected AddCartResult parseJson(String response) throws Exception {
		AddCartResult result=new AddCartResult();
		result.parseData(response);
		return result;
	}

}
