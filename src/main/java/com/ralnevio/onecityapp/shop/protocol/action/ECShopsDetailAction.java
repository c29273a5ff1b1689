/*
 * Builds a paged request for shop details, with filters passed to addJsonParam under keys such as
 * "type", "keyword", "ShopId", "MemberID" and "stype". Replies are parsed into
 * ECShopsDetailResult. parseJson advances the page counter, and moveToNextPage sends its current
 * value, so the next page follows only a parsed reply.
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.ECShopsDetailResult;

public class ECShopsDetailAction extends SoapAction<ECShopsDetailResult> {

	private int page = 0;
	private int type;
	private int orderType;

	public ECShopsDetailAction(ACTION_TYPE type, String method) {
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
	 * For example, after three parsed replies this sends page 3. moveToFristPage resets the
	 * counter to 0 and sends 0.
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
		// The order type goes under "order_stype", not "ordertype".
		addJsonParam("order_stype",orderType);
	}
	
	@Override
	protected ECShopsDetailResult parseJson(String response) throws Exception {
		ECShopsDetailResult br = new ECShopsDetailResult();
		br.parseData(response);
		// The counter advances even when the reply holds no items.
		page++;
		return br;
	}

}
