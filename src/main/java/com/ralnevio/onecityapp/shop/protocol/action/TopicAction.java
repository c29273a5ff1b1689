/*
 * Request action that fills a TopicInResult from the response through parseData; its CACHE_KEY
 * constant is public, but parseJson here does not write to any cache.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.TopicInResult;

public class TopicAction extends SoapAction<TopicInResult> {
	public static final String CACHE_KEY = "TopicResult";

	public TopicAction(ACTION_TYPE aCTION_TYPE,String requestUrl) {
		super(aCTION_TYPE,requestUrl);
	}

	@Override
	protected TopicInResult parseJson(String response) throws Exception {

		TopicInResult result = new TopicInResult();
		result.parseData(response);
		return result;
	}

}
