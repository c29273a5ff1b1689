/*
 * Sends a request of the caller-given type and method and parses the reply into a HomeResult. It
 * also publishes the string "HomeAction" as the public constant CACHE_KEY.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.HomeResult;

public class HomeAction extends SoapAction<HomeResult> {

	public static final String CACHE_KEY = "HomeAction";

	public HomeAction(ACTION_TYPE type, String method) {
		super(type, method);

	}

	@Override
	protected HomeResult parseJson(String response) throws Exception {
		HomeResult result = new HomeResult();
		result.parseData(response);
		return result;
	}
}
