/*
 * Search request whose reply is parsed into a SearchResult by its parseData, with parse exceptions
 * left to the caller. Each setter adds one JSON parameter, under the key keyword, type, page,
 * userid or ordertype.
 */
package com.ralnevio.onecityapp.shop.activity.homeActivity.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.homeActivity.result.SearchResult;

public class SearchAction extends SoapAction<SearchResult>{

	public SearchAction(ACTION_TYPE type, String actionName) {
		super(type, actionName);		
	}
	
	@Override
	protected SearchResult parseJson(String result) throws Exception {
		
		SearchResult searchResult = new SearchResult();
		searchResult.parseData(result);
		return searchResult;
	}
	
	public void setKeyWord(String keyWords){
		addJsonParam("keyword", keyWords);
	}
	public void setType(int type){
		addJsonParam("type", type);
	}
	
	public void setPage(int page){
		addJsonParam("page", page);
	}
	public void setUserId(String userid){
		addJsonParam("userid", userid);
	}
	public void setOrderType(int orderType){
		addJsonParam("ordertype", orderType);
	}

}
