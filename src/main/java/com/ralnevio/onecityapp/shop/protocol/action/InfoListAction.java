/*
 * Requests pages of info items filtered by a type id ("mtype") and an LBS id ("lbsid"). parseJson
 * advances the page counter only after a non-empty list, and moveToNextPage sends the current
 * counter as "page".
 */
package com.ralnevio.onecityapp.shop.protocol.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.InfoItemsResult;

public class InfoListAction extends SoapAction<InfoItemsResult> {

	private int page = 0;

	public InfoListAction(ACTION_TYPE type, String method) {
		super(type, method);
	}

	public void setTypeId(int id) {
		addJsonParam("mtype", id);
	}

	public void setLBSId(int lbsid) {
		addJsonParam("lbsid", lbsid);
	}

	public void moveToNextPage() {

		addJsonParam("page", page);

	}

	public void moveToFristPage() {
		page = 0;
		addJsonParam("page", page);

	}

	@Override
	protected InfoItemsResult parseJson(String response) throws Exception {
		InfoItemsResult info = new InfoItemsResult();
		info.parseData(response);
		// For example, if page 1 comes back empty, the counter stays at 1 and the next
		// moveToNextPage requests page 1 again.
		if(info.list!=null&&info.list.size()>0){
			page++;
		}
		return info;
	}

}
