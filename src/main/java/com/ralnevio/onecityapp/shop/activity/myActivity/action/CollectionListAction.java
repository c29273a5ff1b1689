/*
 * Typed SoapAction with three JSON parameters (type, userId and page), each added by its own
 * setter; parseJson fills a new CollectionListResult through parseData.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.result.CollectionListResult;

//收藏列表
public class CollectionListAction extends SoapAction<CollectionListResult>{

	public CollectionListAction(ACTION_TYPE actionType, String url) {
		super(actionType, url);
		
	}

	@Override
	protected CollectionListResult parseJson(String json) throws Exception {
		CollectionListResult result=new CollectionListResult();
		result.parseData(json);
		return result;
	}
	/**
	 * type and page are added as int values, not strings.
	 */
	public void setType(int type) {
		addJsonParam("type", type);
	}
	public void setUserId(String userId) {
		// The key here is camel-cased userId, while most actions in this package write userid.
		addJsonParam("userId", userId);
	}
	public void setPage(int page) {
		addJsonParam("page", page);
	}

}
