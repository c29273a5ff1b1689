/*
 * Request for one news item's details: the news id is added as the "news_id" JSON parameter, and
 * the reply text is handed to NewsDetailResult.parseData, whose exceptions pass to the caller.
 */
package com.ralnevio.onecityapp.shop.activity.infoActivity.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.infoActivity.result.NewsDetailResult;

public class NewsDetailAction extends SoapAction<NewsDetailResult> {

	public NewsDetailAction(ACTION_TYPE action, String url) {
		super(action, url);
	}

	@Override
	protected NewsDetailResult parseJson(String json) throws Exception {
		NewsDetailResult ret = new NewsDetailResult();
		ret.parseData(json);
		return ret;
	}

	public void setId(String id){
		addJsonParam("news_id", id);
	}
	
}
