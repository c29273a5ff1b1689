/*
 * Request for one page of news of a given type: the type and page number go in as the "mtype" and
 * "page" JSON parameters, and the reply text is parsed into a NewsListResult.
 */
package com.ralnevio.onecityapp.shop.activity.infoActivity.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.infoActivity.result.NewsListResult;

public class NewsListAction extends SoapAction<NewsListResult> {

	public NewsListAction(ACTION_TYPE action, String url) {
		super(action, url);
	}

	@Override
	protected NewsListResult parseJson(String json) throws Exception {
		NewsListResult ret = new NewsListResult();
		ret.parseData(json);
		return ret;
	}

	public void setMtType(int mtType) {
		addJsonParam("mtype", mtType);
	}
	
	public void setPage(int page){
        addJsonParam("page", page);
	}

}
