/*
 * Builds a paged list request whose filters are passed to addJsonParam under fixed keys, such as
 * "type", "keyword", "ShopId", "MemberID", "stype" and "ordertype". Replies are parsed into
 * BussinesItemsResult. The page counter is advanced by parseJson, not by moveToNextPage, so the
 * next page can be requested only after the previous reply has been parsed.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.BussinesItemsResult;

public class BusinessAction extends SoapAction<BussinesItemsResult> {

	private int page = 0;
	private int type;
	private int orderType;

	public BusinessAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	public void setType(int type) {
		this.type=type;
		addJsonParam("type", type);

	}


	public void setKeyword(String keyword) {
		addJsonParam("keyword", keyword);
	}

	/**
	 * Sends the current counter as "page". For example, after two parsed replies page is 2, so
	 * this requests page 2.
	 */
	public void moveToNextPage() {

		addJsonParam("page", page);

	}

	public void moveToFristPage() {
		page = 0;
		addJsonParam("page", page);

	}
	public void setShopId(int shopId){
		addJsonParam("ShopId",shopId);
	}
	public void setMemberID(int memberID){
		addJsonParam("MemberID",memberID);
	}
	public void setStype(int stype){
		addJsonParam("stype",stype);
	}
	public void setOrderType(int orderType){
		addJsonParam("ordertype",orderType);
	}
	
	@Override
	protected BussinesItemsResult parseJson(String response) throws Exception {
		BussinesItemsResult br = new BussinesItemsResult();
		br.parseData(response);
		// The counter advances even when the reply holds no items.
		page++;
		return br;
	}

}
