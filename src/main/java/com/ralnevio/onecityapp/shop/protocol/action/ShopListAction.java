/*
 * Paged shop list request: the setters add filter parameters, moveToNextPage or moveToFristPage
 * write the page number, and parseJson fills a ShopItemsResult and moves the counter on when a
 * page is not empty.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.ShopItemsResult;

public class ShopListAction extends SoapAction<ShopItemsResult> {

	/**
	 * Number of the next page to ask for; it starts at 0 and rises by one per non-empty reply.
	 */
	private int page = 0;

	public ShopListAction(ACTION_TYPE aCTION_TYPE,String requestUrl) {
		super(aCTION_TYPE, requestUrl);
	}

	@Override
	protected ShopItemsResult parseJson(String response) throws Exception {
		
		ShopItemsResult sr = new ShopItemsResult();
		sr.parseData(response);
		// An empty or missing list keeps page unchanged, so the next call asks for the same page
		// again. Example: page 0 returns 10 items, page becomes 1.
		if (sr.list != null && sr.list.size() > 0) {
			page++;
		}
		return sr;
	}

	/**
	 * Sends the current counter, so call it before each later request; it does not change page
	 * itself.
	 */
	public void moveToNextPage() {
		addJsonParam("page", page);
	}

	public void moveToFristPage() {
		page = 0;
		addJsonParam("page", page);
	}

	public void setType(int type) {
		addJsonParam("type", type);
	}
	
	public void setLBSId(int lbsid){
		addJsonParam("lbsid", lbsid);
	}
	
	/**
	 * Writes the same "type" key as setType.
	 */
	public void setTypeId(int id){
		addJsonParam("type", id);
	}
	public void setKeyword(String keyword){
		addJsonParam("keyword", keyword);
	}
}
